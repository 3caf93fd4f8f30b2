// Stand-in for the APICloud engine (the host program, not rebuilt here): the page a module serves.
package com.uzmap.pkg.uzcore;

import android.content.Context;

import java.util.Map;

public interface UZWebView {
    Context getContext();

    void loadUrl(String url, Map<String, String> additionalHttpHeaders);
}
