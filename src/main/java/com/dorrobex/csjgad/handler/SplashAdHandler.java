/*
 * Loads and displays a full-screen splash ad through the ad SDK and reports its progress back to
 * the calling script module. init must run first: it stores the SDK manager and, for an Activity
 * context, adds a full-size FrameLayout over the content view. loadAd then reads the request
 * parameters, requests the ad, and on render success attaches listeners and shows the ad inside
 * that container. Request results go to the module context's success or error callbacks, while
 * lifecycle events are pushed as named events through the main module. Load, render or show
 * failures, ad close and return from background each hide the container and emit forceJump.
 */
package com.dorrobex.csjgad.handler;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrobex.csjgad.csjgadModule;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashAdHandler implements AdHandler {
    private FrameLayout adContainer;
    private TTAdManager adManager;
    private Context context ;
    private UZModuleContext currentModuleContext;
    private csjgadModule mainModule; // 主模块引用（用于事件回调）
    private CSJSplashAd splashAd;
    /**
     * Set by loadAd and used to build the event name, so callbackEvent drops events while it is
     * null or empty.
     */
    private String adFunctionType;
    /**
     * Armed by onStop and consumed by the next onResume.
     */
    private boolean mForceGoMain = false; // 强制跳主页的标识

    /**
     * Left empty because the ad is shown from the render-success callback in loadAd.
     */
    @Override
    public void showAd(UZModuleContext moduleContext) {
    }

    /**
     * With this constructor mainModule stays null, so callbackEvent logs and drops every event.
     */
    public SplashAdHandler(Context context) {
        this.context = context;
    }
    // 构造函数：接收主模块引用
    public SplashAdHandler(Context context, csjgadModule mainModule) {
        this.context = context;
        this.mainModule = mainModule;
    }

    @Override
    public void init(TTAdManager adManager, Context context, UZModuleContext moduleContext) {
        this.adManager = adManager;
        this.context = context;

        // 初始化广告容器（添加到Activity的根布局）
        if (adContainer == null && context instanceof Activity) {
            Activity activity = (Activity) context;
            // Adding the container as the last child of the content frame places the ad above the
            // page's existing views.
            ViewGroup rootContainer = activity.findViewById(android.R.id.content);
            if (rootContainer == null) {
                Log.e("SplashAd", "初始化失败：rootContainer为空，无法添加广告容器");
                // Before any loadAd has saved a module context this error reaches no script, and
                // jumpToMain sends nothing because functionType is still unset.
                callbackError("广告容器初始化失败：根容器为空");
                jumpToMain();
                return;
            }
            adContainer = new FrameLayout(activity);
            adContainer.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            rootContainer.addView(adContainer);
        } else {
            Log.e("SplashAd", "初始化失败：上下文不是Activity");
        }
    }

    @Override
    public void loadAd(UZModuleContext moduleContext) {
        // 保存上下文和功能类型（必传参数）
        this.currentModuleContext = moduleContext;
        // Checked before adId so that later errors and events already carry a valid functionType.
        this.adFunctionType = moduleContext.optString("functionType", "");
        if (adFunctionType.isEmpty()) {
            callbackError("functionType 不能为空，需标识功能来源（如splash）");
            return;
        }

        String adId = moduleContext.optString("adId");
        if (adId == null || adId.isEmpty()) {
            callbackError("开屏adId不能为空");
            return;
        }

        // 从参数获取超时时间和广告尺寸（默认超时5秒，适配屏幕尺寸）
        int timeoutMs = moduleContext.optInt("timeout", 5000);
        // Defaults come from the display metrics; on a 1080x1920 screen the template size becomes
        // 360x640.
        int imageWidth = moduleContext.optInt("width", getScreenWidth());
        int imageHeight = moduleContext.optInt("height", getScreenHeight());
        // 模板尺寸为图片尺寸的三分之一（整数除法）
        float expressWidth = imageWidth / 3;
        float expressHeight = imageHeight / 3;

        // 构建广告请求
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setImageAcceptedSize(imageWidth, imageHeight)
                .setExpressViewAcceptedSize(expressWidth, expressHeight) // 模板广告尺寸
                .build();

        // 加载开屏广告（使用新版回调）
        adManager.createAdNative(context).loadSplashAd(
                adSlot,
                new TTAdNative.CSJSplashAdListener() {

                    // 广告加载成功（新版回调）
                    @Override
                    public void onSplashLoadSuccess(CSJSplashAd ad) {
                        // This fires once the ad is loaded, before rendering; the ad is shown only
                        // after onSplashRenderSuccess.
                        callbackSuccess("广告加载成功（新版回调）");
                    }

                    // 广告加载失败（新版回调）
                    @Override
                    public void onSplashLoadFail(CSJAdError error) {
                        // 通过反射读取错误码
                        String errorMsg = "加载失败";
                        try {
                            // getCode is looked up reflectively; if it is missing or throws, the
                            // message stays the plain text set above.
                            errorMsg = "加载失败 (code:" + error.getClass().getMethod("getCode").invoke(error) + ")";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callbackError(errorMsg);
                        jumpToMain();
                    }

                    // 广告渲染成功
                    @Override
                    public void onSplashRenderSuccess(CSJSplashAd ad) {
                        // Kept only as a reference; destroy clears it.
                        splashAd = ad;
                        showSplashAd(ad);
                    }

                    // 广告渲染失败
                    @Override
                    public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                        callbackError("渲染失败");
                        jumpToMain();
                    }

                },
                timeoutMs
        );
    }


    // 展示开屏广告（添加到容器+绑定监听器）
    private void showSplashAd(CSJSplashAd ad) {
        // Without a container (init not run, or not an Activity) the ad cannot be attached, so the
        // flow ends at once.
        if (ad == null || adContainer == null || !(context instanceof Activity)) {
            jumpToMain();
            return;
        }

        ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd ad) {
                callbackEvent("adShown", "广告展示");
            }

            @Override
            public void onSplashAdClick(CSJSplashAd ad) {
                callbackEvent("adClicked", "广告被点击");
            }

            @Override
            public void onSplashAdClose(CSJSplashAd ad, int type) {
                String eventType;
                String eventData;

                // 调试日志：确认回调是否被触发
                Log.d("SplashAdClose", "关闭广告被调用，类型 type = " + type);

                switch (type) {
                    case 1: // 用户点击跳过
                        eventType = "adSkip";
                        eventData = "用户点击跳过";
                        break;
                    case 2: // 倒计时结束
                        eventType = "adTimeOver";
                        eventData = "广告倒计时结束";
                        break;
                    default: // 其他关闭类型
                        eventType = "adClosed";
                        eventData = "广告关闭（类型：" + type + "）";
                }

                // 发送事件
                callbackEvent(eventType, eventData);
                Log.d("SplashAdClose", "已发送事件: " + eventType); // 日志确认发送动作

                // jumpToMain must run before destroy, because destroy clears adFunctionType and
                // the forceJump event would then be dropped.
                jumpToMain();
                destroy();
            }
        });

        // Any exception while attaching the view is reported to the script and ends the ad flow
        // like a load failure.
        try {
            // 将广告视图展示到容器中
            ad.showSplashView(adContainer);
            Log.d("SplashAd", "广告视图已添加到容器");
        } catch (Exception e) {
            Log.e("SplashAd", "展示广告时发生异常", e);
            callbackError("广告展示失败: " + e.getMessage());
            jumpToMain();
        }
    }


    public void onResume() {
        // 从后台返回时强制跳转到主页面
        if (mForceGoMain && context instanceof Activity) {
            // jumpToMain sends the forceJump event. The flag is cleared so that only the resume
            // after a stop jumps.
            mForceGoMain = false;
            // Jumps only if onStop has run since the last resume, for example after the app went
            // to the background during the ad.
            jumpToMain();
        }
    }


    public void onStop() {
        // Any stop arms the flag, including one that happens while the ad is still showing.
        mForceGoMain = true;
    }

    private void jumpToMain() {
        if (adContainer != null) {
            // Only hides the container; it stays in the layout until destroy removes it.
            adContainer.setVisibility(View.GONE);
        }
        callbackEvent("forceJump", "广告生命周期结束，强制跳转");
    }


    @Override
    public void destroy() {
        // 移除广告视图
        if (adContainer != null) {
            adContainer.removeAllViews();
            // The parent is looked up at removal time rather than stored, and may be null if the
            // container was never added.
            ViewGroup parent = (ViewGroup) adContainer.getParent();
            if (parent != null) {
                parent.removeView(adContainer);
            }
            // Clearing the field lets a later init build and attach a fresh container.
            adContainer = null;
        }
        splashAd = null;
        currentModuleContext = null;
        adFunctionType = null;
    }

    // 辅助方法：获取屏幕宽度（适配不同设备）
    private int getScreenWidth() {
        if (context instanceof Activity) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }
        // Fixed fallback used when the context is not an Activity.
        return 1080;
    }

    // 辅助方法：获取屏幕高度（适配不同设备）
    private int getScreenHeight() {
        if (context instanceof Activity) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }
        return 1920;
    }

    // 错误回调
    private void callbackError(String msg) {
        // Does nothing before loadAd has run or after destroy, since both leave the module context
        // null.
        if (currentModuleContext == null) return;
        try {
            JSONObject json = new JSONObject();
            json.put("error", msg);
            currentModuleContext.error(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 成功回调
    private void callbackSuccess(String msg) {
        // Same guard as callbackError: no module context means the message is silently skipped.
        if (currentModuleContext == null) return;
        try {
            JSONObject json = new JSONObject();
            json.put("msg", msg);
            currentModuleContext.success(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 事件回调（自动匹配功能类型，发送到前端）
    private void callbackEvent(String eventType, String eventData) {
        // 主模块引用为空或功能类型未设置时，记录日志并返回
        if (mainModule == null || adFunctionType == null || adFunctionType.isEmpty()) {
            Log.e("SplashAd", "callbackEvent失败：主模块引用为空或functionType未设置");
            return;
        }

        try {
            // 事件名称规则：on + 功能类型 + AdEvent（例：onsplashAdEvent）
            String eventName = "on" + adFunctionType + "AdEvent";

            // 构建事件数据
            JSONObject eventJson = new JSONObject();
            eventJson.put("eventType", eventType); // 原事件类型（如adShown）
            eventJson.put("eventData", eventData); // 事件描述
            // The payload carries the event type, its description and the functionType, for
            // example eventType adShown with functionType splash.
            eventJson.put("functionType", adFunctionType); // 功能类型（splash）

            // 发送事件到前端（依赖APICloud的sendEvent方法）
            // 参数1：事件名称；参数2：事件数据
            mainModule.sendEvent(eventName, eventJson);
            Log.d("SplashAd", "事件已发送到前端: " + eventName + "，事件类型: " + eventType);

        } catch (JSONException e) {
            Log.e("SplashAd", "事件构建失败", e);
        }
    }

}
