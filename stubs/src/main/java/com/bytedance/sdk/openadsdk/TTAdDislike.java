// Stand-in for the CSJ ad SDK (an ad service, not rebuilt here): the dislike menu's answers. The
// stand-in's creatives have no dislike button, so nothing calls them.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value, boolean enforce);

        void onCancel();

        void onShow();
    }
}
