// Stand-in for the CSJ ad SDK (an ad service, not rebuilt here): a reward video ad, played on the
// main looper as by a viewer who watches it to the end and so earns the reward.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Bundle rewardExtras;
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraData);

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String message);

        void onSkippedVideo();
    }

    TTRewardVideoAd(Bundle rewardExtras) {
        this.rewardExtras = rewardExtras;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void showRewardVideoAd(Activity activity) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onAdShow();
            }
            if (listener != null) {
                listener.onVideoComplete();
            }
            if (listener != null) {
                listener.onRewardArrived(true, 0, rewardExtras);
            }
            if (listener != null) {
                listener.onAdClose();
            }
        });
    }
}
