// Stand-in for the CSJ ad SDK (an ad service, not rebuilt here): what a successful start hands out.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
