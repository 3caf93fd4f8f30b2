// Stand-in for the APICloud engine (the host program, not rebuilt here): the engine's page view.
// It keeps, in order, each script loaded into the page, so the host can read the events that
// reached it.
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PageWebView extends WebView implements UZWebView {
    private final List<String> scripts = new ArrayList<>();

    public PageWebView(Context context) {
        super(context);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url.startsWith("javascript:")) {
            scripts.add(url.substring("javascript:".length()));
        }
        super.loadUrl(url, additionalHttpHeaders);
    }

    public List<String> getScripts() {
        return scripts;
    }
}
