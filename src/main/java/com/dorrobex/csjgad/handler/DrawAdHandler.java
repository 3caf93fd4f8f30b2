/*
 * Loads draw-style express feed ads through the ad SDK and shows them in a centered container
 * layered over the host Activity's content view. init must run first: it stores the manager that
 * loadAd calls and builds the container that the render callbacks, showAd and destroy all share.
 * loadAd keeps the returned ad list, attaches a listener to each ad and starts rendering, and each
 * successful render swaps its view into the container. showAd re-inserts the first ad's view, and
 * destroy detaches the container and destroys every ad. Results reach the caller as JSON objects
 * with an "error" or "msg" key.
 */
package com.dorrobex.csjgad.handler;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

import org.json.JSONObject;

public class DrawAdHandler implements AdHandler {
    private TTAdManager adManager;
    private Context context;
    /**
     * Holds the list from the most recent successful load; it is replaced whole on each load and
     * set to null by destroy.
     */
    private List<TTNativeExpressAd> drawAds; // Draw广告列表
    /**
     * Created only when init receives an Activity. While it is null, showAd reports an error and
     * render successes add nothing.
     */
    private FrameLayout adContainer; // 广告容器

    /**
     * Only stores the context; adManager stays unset until init runs, and loadAd depends on it.
     */
    public DrawAdHandler(Context context) {
        this.context = context;
    }

    @Override
    public void init(TTAdManager adManager, Context context, UZModuleContext moduleContext) {
        this.adManager = adManager;
        this.context = context;
        // 创建广告容器并添加到Activity根视图
        if (context instanceof Activity) {
            // android.R.id.content is the Activity's content root, so the container is added on
            // top of the page instead of replacing it.
            ViewGroup activityRoot = ((Activity) context).findViewById(android.R.id.content);
            if (activityRoot != null) {
                adContainer = new FrameLayout(context);
                // 广告容器居中显示
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                params.gravity = Gravity.CENTER;
                activityRoot.addView(adContainer, params);
            } else {
                Log.e("DrawAd", "初始化失败：无法获取Activity根容器");
                // On this path adContainer stays null, but the manager and context are already
                // stored, so loadAd can still run.
                callbackError(moduleContext, "初始化失败：无法获取Activity根容器");
            }
        } else {
            Log.e("DrawAd", "初始化失败：上下文不是Activity");
            callbackError(moduleContext, "初始化失败：上下文不是Activity");
        }
    }

    @Override
    public void loadAd(UZModuleContext moduleContext) {
        // 1. 解析参数
        String adId = moduleContext.optString("adId");
        if (adId == null || adId.isEmpty()) {
            callbackError(moduleContext, "Draw adId不能为空");
            return;
        }
        // These defaults apply when the keys are absent: 320 by 500 and one ad. The size is passed
        // to the SDK as the accepted express view size.
        int width = moduleContext.optInt("width", 320); // 广告宽度
        int height = moduleContext.optInt("height", 500); // 广告高度
        int adCount = moduleContext.optInt("adCount", 1); // 加载数量
        // 2. 构建广告位请求
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true) // 支持深度链接
                .setExpressViewAcceptedSize(width, height) // 期望广告尺寸
                .setAdCount(adCount) // 加载广告数量
                .build();
        // 3. 发起Draw广告请求
        adManager.createAdNative(context).loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                callbackError(moduleContext, "Draw加载失败: " + message + " (code:" + code + ")");
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    callbackError(moduleContext, "Draw广告为空");
                    return;
                }
                // The list is stored before rendering starts, so showAd and destroy can reach
                // these ads while their renders are still pending.
                drawAds = ads;
                // 初始化广告交互并触发渲染
                for (TTNativeExpressAd ad : drawAds) {
                    setupAdInteraction(ad, moduleContext);
                    ad.render(); // 触发渲染
                }
                // Sent right after render() has been called on each ad. Render outcomes arrive
                // separately through the listener set above, and a render failure reports an error
                // on this same context.
                callbackSuccess(moduleContext, "Draw广告加载成功，共" + ads.size() + "条");
            }
        });
    }

    private void setupAdInteraction(TTNativeExpressAd ad, UZModuleContext moduleContext) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.d("DrawAd", "广告点击");
                // Reuses the loadAd context, so one load can produce several success callbacks:
                // the load result plus one for each click.
                callbackSuccess(moduleContext, "广告点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.d("DrawAd", "广告展示");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.d("DrawAd", "广告渲染成功");
                // 渲染成功后，将view添加到容器（替换旧广告）
                if (adContainer != null) {
                    // Only one ad view is shown at a time. With three ads rendered, each success
                    // replaces the previous view, and the last to finish stays visible.
                    adContainer.removeAllViews(); // 移除旧广告
                    adContainer.addView(view); // 新增当前广告
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.d("DrawAd", "广告渲染失败: " + msg + " (code:" + code + ")");
                callbackError(moduleContext, "广告渲染失败: " + msg);
            }
        });
    }

    @Override
    public void showAd(UZModuleContext moduleContext) {
        if (drawAds == null || drawAds.isEmpty() || adContainer == null) {
            callbackError(moduleContext, "Draw广告未加载或容器未初始化");
            return;
        }
        // 1. 取第一个广告视图
        TTNativeExpressAd ad = drawAds.get(0);
        // 检查 SDK 返回的广告视图
        View adView = ad.getExpressAdView();
        // A null view is reported as not yet rendered, and the container is left unchanged.
        if (adView != null) {
            adContainer.removeAllViews();
            adContainer.addView(adView);
        } else {
            callbackError(moduleContext, "广告视图未渲染完成");
        }
    }

    @Override
    public void destroy() {
        // 1. 清空广告容器
        if (adContainer != null) {
            adContainer.removeAllViews();
            // 从父容器中删除
            ViewGroup parent = (ViewGroup) adContainer.getParent();
            if (parent != null) {
                parent.removeView(adContainer);
            }
            adContainer = null;
        }
        // 2. 销毁广告资源
        if (drawAds != null) {
            for (TTNativeExpressAd ad : drawAds) {
                // Each ad is destroyed through the SDK before the list is dropped, so later showAd
                // calls report "not loaded".
                ad.destroy();
            }
            drawAds = null;
        }
    }

    private void callbackError(UZModuleContext moduleContext, String msg) {
        // A failure while building the JSON is printed and swallowed, so in that case the caller
        // gets no callback at all.
        try {
            JSONObject ret = new JSONObject();
            ret.put("error", msg);
            moduleContext.error(ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callbackSuccess(UZModuleContext moduleContext, String msg) {
        try {
            JSONObject ret = new JSONObject();
            ret.put("msg", msg);
            moduleContext.success(ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
