// Stand-in for the CSJ ad SDK (an ad service, not rebuilt here): the privacy questions the SDK asks
// the app.
package com.bytedance.sdk.openadsdk;

import java.util.Map;

public abstract class TTCustomController {
    public abstract boolean isCanUseLocation();

    public abstract boolean isCanUsePhoneState();

    public abstract boolean alist();

    public abstract Map<String, Object> userPrivacyConfig();
}
