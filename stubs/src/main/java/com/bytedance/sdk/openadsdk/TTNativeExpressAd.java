// Stand-in for the CSJ ad SDK (an ad service, not rebuilt here): a banner or Draw ad. Its creative
// is a plain solid-colour view at the slot's accepted size; a tap on it is a click.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class TTNativeExpressAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int width;
    private final int height;
    private View creative;
    private View expressAdView;
    private ExpressAdInteractionListener listener;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd(Context context, int width, int height, int colour) {
        this.width = width;
        this.height = height;
        creative = new View(context);
        creative.setBackgroundColor(colour);
        creative.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        creative.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, 0);
            }
        });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    public void render() {
        mainHandler.post(() -> {
            if (creative == null) {
                return;
            }
            expressAdView = creative;
            if (listener != null) {
                listener.onRenderSuccess(expressAdView, width, height);
            }
        });
    }

    /** Null until rendered, and after destroy. */
    public View getExpressAdView() {
        return expressAdView;
    }

    public void destroy() {
        creative = null;
        expressAdView = null;
    }
}
