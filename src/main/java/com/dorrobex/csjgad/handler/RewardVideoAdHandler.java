/*
 * Loads and shows one rewarded video ad through the ad SDK's native loader, and reports the
 * results to the script-side caller. loadAd checks userId, functionType and adId from the caller's
 * parameters, then builds a slot for a single ad with mediation options. It answers success only
 * once the SDK reports the video cached. showAd needs that cached ad and an Activity; it attaches
 * the interaction and download listeners and plays the ad, and those listeners send each event
 * through the main module under a name built from functionType. destroy runs on close or video
 * error and clears the ad, the cached flag and the per-load fields, so every show needs a fresh
 * load.
 */
package com.dorrobex.csjgad.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dorrobex.csjgad.csjgadModule;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardVideoAdHandler implements AdHandler {
    private TTAdManager adManager;
    private Context context;
    private TTRewardVideoAd rewardAd;
    /**
     * Set true only in the cached callback and reset by destroy; showAd refuses to play while it
     * is false, even if the load callback has already stored rewardAd.
     */
    private boolean isAdCached = false;
    /**
     * Context of the latest loadAd call; load errors, load success and the video-error report go
     * here, and destroy clears it, so later reports for that load have no receiver.
     */
    private UZModuleContext currentModuleContext;
    private String currentUserId;
    private String adFunctionType; // 当前广告功能类型（如imagesize），用于事件命名
    private csjgadModule mainModule; // 主模块引用，用于发送事件

    /**
     * adManager stays null until init runs, and loadAd reports an error until then.
     */
    public RewardVideoAdHandler(Context context, csjgadModule mainModule) {
        this.context = context;  // 必须初始化有效Context
        this.mainModule = mainModule;
    }

    @Override
    public void init(TTAdManager adManager, Context context, UZModuleContext moduleContext) {
        // On a null argument the earlier values are kept and only a log line is written; the
        // caller learns of it later, when loadAd reports that initialization is unfinished.
        if (adManager == null || context == null) {
            Log.e("RewardVideo", "初始化失败：adManager或context为空");
            return;
        }
        this.adManager = adManager;
        this.context = context;
    }

    @Override
    public void loadAd(UZModuleContext moduleContext) {
        // Stored before validation so the errors below can go through callbackError(String), which
        // reads this field.
        this.currentModuleContext = moduleContext;
        // 校验上下文
        if (context == null || adManager == null) {
            callbackError("上下文或广告管理器为空，初始化未完成");
            return;
        }
        // 解析参数
        currentUserId = moduleContext.optString("userId", "");
        // Needed for every event, because callbackEvent and callbackDownloadEvent drop events
        // while it is empty; for example "imagesize" gives the names onimagesizeAdEvent and
        // onimagesizeAdDownloadEvent.
        adFunctionType =  moduleContext.optString("functionType", "");
        if(adFunctionType.isEmpty()) {
            callbackError("functionType 不能为空，需标识功能来源（如imagesize）");
            return;
        }
        int rewardType = moduleContext.optInt("reward_type", 0);
        String extra = moduleContext.optString("extra", "");
        // 读取广告参数
        String adId = moduleContext.optString("adId");  // 从前端获取adId
        // 校验必要参数
        if (currentUserId.isEmpty()) {
            callbackError("userId 不能为空！服务端回调需依赖该参数识别用户");
            return;
        }
        if (adId == null || adId.isEmpty()) {
            callbackError("激励视频 adId 不能为空");
            return;
        }
        // 构建AdSlot参数
        MediationAdSlot mediationAdSlot = new MediationAdSlot.Builder()
                .setMuted(moduleContext.optBoolean("muted", false))
                .setRewardName(moduleContext.optString("rewardName", "金币"))
                .setRewardAmount(moduleContext.optInt("rewardAmount", 1))
                .setExtraObject("gromoreExtra", extra)
                .build();
        // The slot asks for one ad with the caller's adId and userId, and carries the mediation
        // slot: mute flag, reward name (default 金币), reward amount (default 1) and the caller's
        // extra string under the key shown.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(adId)  // 使用前端传入的adId
                .setAdCount(1) // 设置单次请求广告数量为1
                .setOrientation(1) // 屏幕方向
                .setUserID(currentUserId)//用户id,必传参数
                .setMediationAdSlot(mediationAdSlot) // GroMore聚合配置
                .build();
        // 加载广告
        TTAdNative adNative = adManager.createAdNative(context);
        // loadAd returns before any result; the caller is answered from this listener, with an
        // error from onError or with success once the ad is cached.
        adNative.loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                callbackError("加载失败: " + message + " (code:" + code + ")");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                // Holding the ad here is not enough for showAd, which also needs isAdCached.
                rewardAd = ttRewardVideoAd;
                Log.d("RewardVideo", "广告加载成功，等待缓存");
            }

            @Override
            public void onRewardVideoCached() {
                // 无参缓存回调，不处理
            }


            // Only this variant marks the ad ready and answers the load caller; the no-argument
            // variant above does nothing.
            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                rewardAd = ttRewardVideoAd;
                isAdCached = true;
                callbackSuccess("广告缓存完成，可展示");
            }
        });
    }


    @Override
    public void showAd(UZModuleContext moduleContext) {
        // The ad must be cached and not destroyed. After a close or a video error, destroy resets
        // both, so loadAd must run again. showAd's own errors answer showAd's caller.
        if (!isAdCached || rewardAd == null) {
            callbackError(moduleContext, "广告未缓存完成或已失效，请重新加载");
            return;
        }
        // 确保使用正确的Activity
        Activity activity = null;
        // The stored context may be an Activity itself or the web view, whose own context is cast
        // to Activity; any other kind leaves activity null and showAd fails.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof UZWebView) {
            // 从UZWebView中获取Activity
            activity = (Activity) ((UZWebView) context).getContext();
        }
        if (activity == null) {
            callbackError(moduleContext, "无法获取Activity，无法展示广告");
            return;
        }
        // 广告交互回调
        rewardAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.d("RewardVideo", "广告展示");
                // 发送广告展示事件
                callbackEvent("adShow", "广告已展示");
            }

            @Override
            public void onAdVideoBarClick() {
                // 发送广告点击事件
                callbackEvent("adClicked", "广告被点击");
            }
            @Override
            public void onAdClose() {
                // 发送广告关闭事件
                callbackEvent("adClosed", "广告已关闭");
                // Runs after the close event is sent, because destroy nulls adFunctionType and any
                // event sent afterwards would be dropped.
                destroy();
            }

            @Override
            public void onVideoComplete() {
                // 发送视频播放完成事件
                callbackEvent("videoComplete", "视频播放完成");
            }
            @Override
            public void onVideoError() {
                // The order is kept: first the error to the load caller's context if it is still
                // held, then both events, and destroy last for the same reason as in onAdClose.
                try {
                    if (currentModuleContext != null) {
                        callbackError("视频播放错误");
                    }
                    // 发送视频播放错误事件
                    callbackEvent("videoError", "视频播放错误");
                    // 同时发送广告关闭事件，因为错误后广告会自动关闭
                    callbackEvent("adClosed", "视频播放错误，广告已自动关闭");
                    destroy();
                } catch (Exception e) {
                    Log.e("RewardVideo", "处理videoError时发生异常", e);
                }
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraData) {
                try {
                    // For example a valid reward of type 0 for user u1 with extras {k=5} becomes
                    // {"isValid":true,"rewardType":0,"userId":"u1","k":"5"}. Extra values are
                    // turned into strings, null values are skipped, and an extra key named
                    // isValid, rewardType or userId overwrites the earlier entry.
                    JSONObject arrivedJson = new JSONObject()
                            .put("isValid", isRewardValid)
                            .put("rewardType", rewardType)
                            .put("userId", currentUserId); // 携带用户ID
                    // 将extraData转换为JSONObject并合并到arrivedJson中
                    if (extraData != null) {
                        for (String key : extraData.keySet()) {
                            Object value = extraData.get(key);
                            if (value != null) {
                                arrivedJson.put(key, value.toString());
                            }
                        }
                    }
                    // 发送事件到前端，包含extraData中的信息
                    callbackEvent("onRewardArrived", arrivedJson.toString());
                    Log.d("RewardVideo", "奖励事件已发送: " + arrivedJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String message) {
            }

            @Override
            public void onSkippedVideo() {
                // 用户跳过视频，不发放奖励
                callbackEvent("videoSkipped", "用户跳过视频，无奖励");
            }
        });
        // 设置下载监听器
        rewardAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                // 下载空闲状态
                callbackDownloadEvent("onDownloadIdle", "下载未开始");
            }
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                try {
                    // Progress is a whole percent computed in long arithmetic, multiplying before
                    // dividing: 2500 of 10000 bytes gives 250000/10000 = 25. It is 0 when the
                    // total is zero or negative.
                    JSONObject json = new JSONObject()
                            .put("totalBytes", totalBytes)
                            .put("currBytes", currBytes)
                            .put("fileName", fileName)
                            .put("appName", appName)
                            .put("progress", totalBytes > 0 ? (int)((currBytes * 100) / totalBytes) : 0); // 计算下载进度百分比
                    callbackDownloadEvent("onDownloadActive", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                try {
                    JSONObject json = new JSONObject()
                            .put("totalBytes", totalBytes)
                            .put("currBytes", currBytes)
                            .put("fileName", fileName)
                            .put("appName", appName);
                    callbackDownloadEvent("onDownloadPaused", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                try {
                    JSONObject json = new JSONObject()
                            .put("totalBytes", totalBytes)
                            .put("currBytes", currBytes)
                            .put("fileName", fileName)
                            .put("appName", appName);
                    callbackDownloadEvent("onDownloadFailed", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                try {
                    JSONObject json = new JSONObject()
                            .put("totalBytes", totalBytes)
                            .put("fileName", fileName)
                            .put("appName", appName);
                    callbackDownloadEvent("onDownloadFinished", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onInstalled(String fileName, String appName) {
                try {
                    JSONObject json = new JSONObject()
                            .put("fileName", fileName)
                            .put("appName", appName);
                    callbackDownloadEvent("onInstalled", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // 展示广告
        rewardAd.showRewardVideoAd(activity);
    }

    @Override
    public void destroy() {
        try {
            // 清理广告资源
            if (rewardAd != null) {
                // Detaching the listeners keeps later SDK callbacks on this ad object from
                // reaching the reset handler.
                rewardAd.setRewardAdInteractionListener(null);
                rewardAd.setDownloadListener(null);
                rewardAd = null;
            }
            // These are reset outside the null check, so destroy without an ad still ends the last
            // load; showAd then fails until loadAd runs again.
            isAdCached = false;
            currentModuleContext = null;
            currentUserId = null;
            adFunctionType = null;
        } catch (Exception e) {
            Log.e("RewardVideo", "销毁资源异常", e);
        }
    }

    /**
     * Answers the caller of the latest loadAd; once destroy has cleared that context, the message
     * is dropped.
     */
    private void callbackError(String error) {
        callbackError(currentModuleContext, error);
    }

    /**
     * This overload lets showAd answer its own caller instead of the stored load context; a null
     * context drops the message.
     */
    private void callbackError(UZModuleContext moduleContext, String error) {
        if (moduleContext == null) return;
        try {
            moduleContext.error(new JSONObject().put("error", error));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only from the cached callback, so success always answers the load caller.
     */
    private void callbackSuccess(String msg) {
        if (currentModuleContext == null) return;
        try {
            currentModuleContext.success(new JSONObject().put("msg", msg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * 发送事件到前端
     * @param eventType 事件类型
     * @param eventData 事件数据
     */
    private void callbackEvent(String eventType, String eventData) {
        // Events need both the main module and a functionType; before a load or after destroy they
        // are logged and dropped.
        if (mainModule == null || adFunctionType == null || adFunctionType.isEmpty()) {
            Log.e("RewardVideo", "callbackEvent失败：主模块引用为空或functionType未设置");
            return;
        }
        try {
            String eventName = "on" + adFunctionType + "AdEvent"; // 如 onimagesizeAdEvent
            JSONObject json = new JSONObject();
            json.put("eventType", eventType);
            json.put("eventData", eventData);
            json.put("functionType", adFunctionType);
            // Sends {"eventType":…, "eventData":…, "functionType":…}; eventData is a string even
            // when it holds JSON, as with the reward payload.
            mainModule.sendEvent(eventName, json);
            Log.d("RewardVideo", "事件已发送到前端: " + eventName + "，类型: " + eventType);
        } catch (JSONException e) {
            Log.e("RewardVideo", "事件构建失败", e);
        }
    }

    /**
     * 发送下载事件到前端
     * @param eventType 事件类型
     * @param eventData 事件数据
     */
    private void callbackDownloadEvent(String eventType, String eventData) {
        if (mainModule == null || adFunctionType == null || adFunctionType.isEmpty()) {
            Log.e("RewardVideo", "下载事件发送失败：主模块引用为空或functionType未设置");
            return;
        }
        try {
            // Download events get their own name, so the front end can listen to them apart from
            // ad events; the payload has the same shape as in callbackEvent.
            String downloadEventName = "on" + adFunctionType + "AdDownloadEvent"; // 如 onimagesizeAdDownloadEvent
            JSONObject json = new JSONObject();
            json.put("eventType", eventType);
            json.put("eventData", eventData);
            json.put("functionType", adFunctionType);
            // 调用主模块的方法发送事件给前端
            mainModule.sendEvent(downloadEventName, json);
            Log.d("RewardVideo", "下载事件已发送: " + downloadEventName + "，类型: " + eventType);
        } catch (JSONException e) {
            Log.e("RewardVideo", "下载事件构建失败", e);
        }
    }
}
