// Stand-in for the CSJ ad SDK (an ad service, not rebuilt here): the mediation part of a request.
// The reward settings become the extras of onRewardArrived.
package com.bytedance.sdk.openadsdk.mediation.ad;

import android.os.Bundle;

public class MediationAdSlot {
    private final Bundle rewardExtras = new Bundle();

    public Bundle getRewardExtras() {
        return rewardExtras;
    }

    public static class Builder {
        private final MediationAdSlot slot = new MediationAdSlot();

        /** The stand-in's ads play no sound. */
        public Builder setMuted(boolean muted) {
            return this;
        }

        public Builder setRewardName(String rewardName) {
            slot.rewardExtras.putString("rewardName", rewardName);
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            slot.rewardExtras.putInt("rewardAmount", rewardAmount);
            return this;
        }

        public Builder setExtraObject(String key, Object value) {
            slot.rewardExtras.putString(key, String.valueOf(value));
            return this;
        }

        public MediationAdSlot build() {
            return slot;
        }
    }
}
