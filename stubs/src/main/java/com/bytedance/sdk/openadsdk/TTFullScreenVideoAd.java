// Stand-in for the CSJ ad SDK (an ad service, not rebuilt here): a full-screen video ad, played on
// the main looper as by a viewer who watches it to the end.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTFullScreenVideoAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FullScreenVideoAdInteractionListener listener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes ritScene, String sceneDesc) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onAdShow();
            }
            if (listener != null) {
                listener.onVideoComplete();
            }
            if (listener != null) {
                listener.onAdClose();
            }
        });
    }
}
