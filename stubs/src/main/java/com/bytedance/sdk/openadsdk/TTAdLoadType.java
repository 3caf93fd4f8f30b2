// Stand-in for the CSJ ad SDK (an ad service, not rebuilt here): how an ad is requested.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    PRELOAD
}
