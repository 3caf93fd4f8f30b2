// Stand-in for the CSJ ad SDK (an ad service, not rebuilt here): what init and updateAdConfig are
// given. The settings the stand-in has no use for are taken and dropped.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private String appId;
    private String data;
    private TTCustomController customController;

    public String getAppId() {
        return appId;
    }

    public String getData() {
        return data;
    }

    public TTCustomController getCustomController() {
        return customController;
    }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder useMediation(boolean useMediation) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder themeStatus(int themeStatus) {
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            return this;
        }

        public Builder customController(TTCustomController customController) {
            config.customController = customController;
            return this;
        }

        public Builder data(String data) {
            config.data = data;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
