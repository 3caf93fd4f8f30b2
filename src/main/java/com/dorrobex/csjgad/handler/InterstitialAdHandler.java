/*
 * Loads one full-screen video ad, waits until its media is cached, then plays it on an Activity
 * and forwards playback events to the main module as named front-end events. loadAd records the
 * calling context and a functionType and sets isLoading; the SDK callbacks clear that flag and set
 * isAdCached once the media is cached. showAd runs only when that flag and the ad are both set: it
 * attaches an interaction listener, maps the ritScene ordinal to a scene and starts playback. Load
 * results go to the loading context, while playback events go through callbackEvent, which needs
 * the two-argument constructor and a functionType.
 */
package com.dorrobex.csjgad.handler;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dorrobex.csjgad.csjgadModule;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAdHandler implements AdHandler {
    private TTAdManager adManager;
    private Context context;
    private TTFullScreenVideoAd fullScreenAd; // 插全屏广告对象
    /**
     * Set only in onFullScreenVideoCached. It is cleared on close, on skip and by destroy.
     */
    private boolean isAdCached = false;      // 广告是否已缓存（可直接展示）
    /**
     * Set after the parameters pass validation and cleared by either load callback that ends
     * loading.
     */
    private boolean isLoading = false;       // 加载中标记（防止重复加载）
    private UZModuleContext currentModuleContext;
    /**
     * Null when the one-argument constructor is used, in which case callbackEvent logs and sends
     * nothing.
     */
    private csjgadModule mainModule; // 主模块引用

    /**
     * Used to build the event name in callbackEvent. destroy resets it to null, so any event fired
     * afterwards is dropped.
     */
    private String adFunctionType; // 标识该广告来自哪个功能模块（如“boot”“interstitial”）

    public InterstitialAdHandler(Context context) {
        this.context = context;
    }

    public InterstitialAdHandler(Context context, csjgadModule mainModule) {
        this.context = context;
        this.mainModule = mainModule;
    }

    @Override
    public void init(TTAdManager adManager, Context context, UZModuleContext moduleContext) {
        this.adManager = adManager;
        this.context = context;
    }

    @Override
    public void loadAd(UZModuleContext moduleContext) {
        // 1. 避免重复加载/缓存
        if (isLoading || isAdCached) {
            // Returns silently: the new caller gets neither success nor error, and the earlier
            // caller keeps receiving the load results.
            Log.d("Interstitial", "广告正在加载或已缓存，无需重复请求");
            return;
        }
        // Stored before validation so that the validation errors below reach this caller through
        // callbackError(String).
        this.currentModuleContext = moduleContext;

        // 2. 解析前端传参（从 moduleContext 中获取 functionType、adId 等）
        this.adFunctionType = moduleContext.optString("functionType", ""); // 读取功能标识
        if (adFunctionType.isEmpty()) {
            callbackError("functionType 不能为空，需标识功能来源（如interstitial）");
            return;
        }

        String adId = moduleContext.optString("adId");
        if (adId == null || adId.isEmpty()) {
            callbackError("插全屏adId不能为空");
            return;
        }

        // Set only after validation passes, so a rejected call does not block later loads.
        isLoading = true;

        // 3. 构建广告请求
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setAdCount(1)
                .setOrientation(moduleContext.optInt("orientation", 1))
                .setSupportDeepLink(true)
                .setAdLoadType(TTAdLoadType.PRELOAD) // 预加载模式
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(moduleContext.optBoolean("muted", false)) // 静音配置
                        .build())
                .build();

        // 4. 发起广告加载请求
        adManager.createAdNative(context).loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                isLoading = false;
                callbackError("加载失败: " + message + " (code:" + code + ")");
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // 广告数据加载完成，开始素材下载（缓存）
                fullScreenAd = ad;
                // The ad is kept but not yet playable. showAd still refuses it until the cached
                // callback sets isAdCached.
                Log.d("Interstitial", "广告加载成功，等待缓存");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                // 素材下载完成，广告可展示
                isLoading = false;
                fullScreenAd = ad;
                isAdCached = true;
                // The load success callback is sent only here, once the media is cached, and not
                // when the ad data first arrives.
                callbackSuccess("广告缓存完成，可展示");
            }

            @Override
            public void onFullScreenVideoCached() {

            }
        });
    }

    @Override
    public void showAd(UZModuleContext moduleContext) {
        // 1. 校验广告状态（必须是缓存完成的状态，否则无法展示）
        if (!isAdCached || fullScreenAd == null) {
            callbackError(moduleContext, "广告未缓存完成或已失效，请重新加载");
            return;
        }

        // 2. 获取可用的Activity（用于展示广告，必须传Activity）
        Activity activity = null;
        if (this.context instanceof Activity) {
            activity = (Activity) this.context;
        } else if (this.context instanceof UZWebView) { // 若上下文是页面容器，取其Activity
            // For a page container, its own context is cast to Activity.
            activity = (Activity) ((UZWebView) this.context).getContext();
        }
        if (activity == null) {
            callbackError(moduleContext, "无法获取Activity，无法展示广告");
            return;
        }
        // 3. 设置广告交互监听（关闭、点击等回调）
        fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.d("Interstitial", "广告展示");
                // 广告展示（透传中立事件类型 + 功能标识）
                callbackEvent("adShow", "广告已展示");
            }

            @Override
            public void onAdVideoBarClick() {
                Log.d("Interstitial", "广告点击");
                // 广告点击
                callbackEvent("adClicked", "广告被点击");
            }

            @Override
            public void onAdClose() {
                Log.d("Interstitial", "广告关闭");
                // 关闭广告：重置缓存标记并销毁资源
                callbackEvent("adClosed", "广告已关闭");
                // This runs after the adClosed event because destroy nulls adFunctionType, and
                // callbackEvent would then drop the event. Clearing the cache flag and the ad lets
                // the next loadAd start a new request.
                isAdCached = false;
                destroy();
            }

            @Override
            public void onVideoComplete() {
                Log.d("Interstitial", "视频播放完成");
                // 视频播放完成
                callbackEvent("videoComplete", "视频播放完成");
            }

            @Override
            public void onSkippedVideo() {
                Log.d("Interstitial", "视频被跳过");
                // 视频被跳过
                callbackEvent("videoSkipped", "用户跳过视频");
                // Only the cache flag is cleared here; the ad object and functionType stay until
                // the ad is closed.
                isAdCached = false;
            }
        });

        // 先获取int类型的枚举序号，若未传参则用默认值
        int ritSceneOrdinal = moduleContext.optInt("ritScene", TTAdConstant.RitScenes.CUSTOMIZE_SCENES.ordinal());
        // 再转换为枚举类型
        TTAdConstant.RitScenes ritScene;
        // ritScene is read as an index into the RitScenes values. An out-of-range number, such as
        // -1 or one past the last constant, throws and falls back to CUSTOMIZE_SCENES, which is
        // also the default when the key is absent.
        try {
            // 读取传入的序号，转换为枚举
            ritScene = TTAdConstant.RitScenes.values()[ritSceneOrdinal];
        } catch (ArrayIndexOutOfBoundsException e) {
            // 序号无效时使用默认值
            ritScene = TTAdConstant.RitScenes.CUSTOMIZE_SCENES;
            Log.w("Interstitial", "无效的场景参数，使用自定义场景替代");
        }
        String sceneDesc = moduleContext.optString("sceneDesc", "interstitial_ad");
        fullScreenAd.showFullScreenVideoAd(activity, ritScene, sceneDesc);
    }

    @Override
    public void destroy() {
        // 1. 释放广告资源
        if (fullScreenAd != null) {
            // Dropping the reference makes showAd's null check fail until a new ad is cached.
            fullScreenAd = null;
        }
        // 2. 重置缓存标记
        isAdCached = false;
        // With the context null, callbackError(String) and callbackSuccess return without sending
        // anything.
        currentModuleContext = null;
        adFunctionType = null; // 重置功能标识
    }

    /**
     * Load results go only to the moduleContext of the last accepted load. After destroy() nothing
     * is sent. showAd's own errors go to showAd's caller.
     */
    private void callbackError(String msg) {
        callbackError(currentModuleContext, msg);
    }

    private void callbackError(UZModuleContext moduleContext, String msg) {
        // Null means no load has been accepted or destroy has run, so the message is dropped.
        if (moduleContext == null) return;
        try {
            JSONObject ret = new JSONObject();
            ret.put("error", msg);
            moduleContext.error(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void callbackSuccess(String msg) {
        if (currentModuleContext == null) return;
        try {
            JSONObject ret = new JSONObject();
            ret.put("msg", msg);
            currentModuleContext.success(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void callbackEvent(String eventType, String eventData) {
        // 校验主模块和功能标识
        if (mainModule == null || adFunctionType == null || adFunctionType.isEmpty()) {
            Log.e("InterstitialAd", "callbackEvent失败：主模块引用为空或functionType未设置");
            return;
        }

        try {
            // 事件名：on + 功能标识 + AdEvent（前端需注册该事件名）
            String eventName = "on" + adFunctionType + "AdEvent";
            // 事件数据：必含eventType/eventData/functionType
            JSONObject eventParams = new JSONObject()
                    .put("eventType", eventType)
                    .put("eventData", eventData)
                    .put("functionType", adFunctionType);

            // 调用主模块sendEvent方法下发事件
            mainModule.sendEvent(eventName, eventParams);
            Log.d("InterstitialAd", "事件已发送到前端: " + eventName + "，事件类型: " + eventType);
        } catch (JSONException e) {
            Log.e("InterstitialAd", "事件构建失败", e);
        }
    }

}
