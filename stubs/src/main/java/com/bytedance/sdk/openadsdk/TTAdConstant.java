// Stand-in for the CSJ ad SDK (an ad service, not rebuilt here): the scenes a full-screen ad can be
// shown in.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public enum RitScenes {
        APP_START, LEVEL_END, BONUS, CUSTOMIZE_SCENES
    }
}
