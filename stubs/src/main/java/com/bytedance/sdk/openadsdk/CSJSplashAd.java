// Stand-in for the CSJ ad SDK (an ad service, not rebuilt here): a splash ad. Its creative is a plain
// solid-colour view filling the container; a tap on it is a click, and its countdown ends with a
// close of type 2.
package com.bytedance.sdk.openadsdk;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class CSJSplashAd {
    public static final long COUNTDOWN_MS = 5000;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SplashAdListener listener;

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int type);
    }

    CSJSplashAd() {
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void showSplashView(ViewGroup container) {
        View creative = new View(container.getContext());
        creative.setBackgroundColor(Color.rgb(255, 140, 0));
        creative.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSplashAdClick(this);
            }
        });
        container.addView(creative, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onSplashAdShow(this);
        }
        mainHandler.postDelayed(() -> {
            if (listener != null) {
                listener.onSplashAdClose(this, 2);
            }
        }, COUNTDOWN_MS);
    }
}
