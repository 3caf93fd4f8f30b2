// Stand-in for the CSJ ad SDK (an ad service, not rebuilt here): a banner or Draw ad. Its creative
// is a plain solid-colour view at the slot's express size in dp; a tap on it is a click. With no
// express size it fails to render.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class TTNativeExpressAd {
    private static final int RENDER_FAILED = 4001;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final float width;
    private final float height;
    private View creative;
    private View expressAdView;
    private ExpressAdInteractionListener listener;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd(Context context, float width, float height, int colour) {
        this.width = width;
        this.height = height;
        float density = context.getResources().getDisplayMetrics().density;
        creative = new View(context);
        creative.setBackgroundColor(colour);
        creative.setLayoutParams(new ViewGroup.LayoutParams(Math.round(width * density), Math.round(height * density)));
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
            if (width <= 0 || height <= 0) {
                if (listener != null) {
                    listener.onRenderFail(creative, "express ad has no express view size", RENDER_FAILED);
                }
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
