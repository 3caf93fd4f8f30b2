// Stand-in for the APICloud engine (the host program, not rebuilt here): the base of a module.
package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {
    public UZModule(UZWebView webView) {
    }
}
