// Stand-in for the APICloud engine (the host program, not rebuilt here): one call from the page,
// with the call's JSON parameters and the page's callback (ret, err).
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

import java.util.function.BiConsumer;

public class UZModuleContext {
    private final JSONObject params;
    private final BiConsumer<JSONObject, JSONObject> callback;

    public UZModuleContext(JSONObject params, BiConsumer<JSONObject, JSONObject> callback) {
        this.params = params;
        this.callback = callback;
    }

    public String optString(String key) {
        return params.optString(key);
    }

    public String optString(String key, String fallback) {
        return params.optString(key, fallback);
    }

    public boolean optBoolean(String key, boolean fallback) {
        return params.optBoolean(key, fallback);
    }

    public int optInt(String key, int fallback) {
        return params.optInt(key, fallback);
    }

    public void success(JSONObject ret) {
        callback.accept(ret, null);
    }

    public void error(JSONObject err) {
        callback.accept(null, err);
    }
}
