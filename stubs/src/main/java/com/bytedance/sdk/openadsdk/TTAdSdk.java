// Stand-in for the CSJ ad SDK (an ad service, not rebuilt here): starts when init was given an
// all-digit appId, and keeps the config it was given.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    public static final int START_FAILED = 4000;

    private static TTAdConfig sConfig;
    private static String sData;
    private static TTAdManager sAdManager;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config) {
        sConfig = config;
        sAdManager = null;
    }

    public static void start(Callback callback) {
        String appId = sConfig == null ? null : sConfig.getAppId();
        if (appId == null || !appId.matches("\\d+")) {
            callback.fail(START_FAILED, "init needs an all-digit appId, got " + appId);
            return;
        }
        sAdManager = new TTAdManager();
        callback.success();
    }

    /** Null until a start succeeded. */
    public static TTAdManager getAdManager() {
        return sAdManager;
    }

    public static void updateAdConfig(TTAdConfig config) {
        sData = config.getData();
    }

    /** The config that init was given. */
    public static TTAdConfig getAdConfig() {
        return sConfig;
    }

    /** The data that the last updateAdConfig carried. */
    public static String getData() {
        return sData;
    }
}
