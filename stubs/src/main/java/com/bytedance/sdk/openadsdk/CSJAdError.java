// Stand-in for the CSJ ad SDK (an ad service, not rebuilt here): why a splash ad did not load.
package com.bytedance.sdk.openadsdk;

public class CSJAdError {
    private final int code;

    public CSJAdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
