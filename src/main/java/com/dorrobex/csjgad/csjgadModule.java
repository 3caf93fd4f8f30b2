/*
 * Bridges a web page's script calls to the TTAdSdk advertising library: each jsmethod_ entry posts
 * its work to the main thread and answers through its UZModuleContext with either success or an
 * error object carrying a numeric code. The expected order is updatePrivacyConfig (optional),
 * initAd, loadAd, showAd and then destroyAd. initAd sets ttAdManager only after the SDK's start
 * callback succeeds, and loadAd refuses to run until then. A single currentAdHandler holds the one
 * live ad: loadAd replaces it, showAd and destroyAd act on it, and the Activity lifecycle listener
 * forwards stop and resume to it when it is a splash handler. sendEvent pushes ad events back to
 * the page as script.
 */
package com.dorrobex.csjgad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorrobex.csjgad.handler.AdHandler;
import com.dorrobex.csjgad.handler.BannerAdHandler;
import com.dorrobex.csjgad.handler.DrawAdHandler;
import com.dorrobex.csjgad.handler.InterstitialAdHandler;
import com.dorrobex.csjgad.handler.PrivacyController;
import com.dorrobex.csjgad.handler.RewardVideoAdHandler;
import com.dorrobex.csjgad.handler.SplashAdHandler;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every script method posts its body to mMainHandler, so the fields below are read and written on
 * the main thread. sendEvent is the exception: it runs on whatever thread calls it.
 */
public class csjgadModule extends UZModule {
    private static final String TAG = "CSJGAD_Module";
    /**
     * Application context rather than the Activity, so it outlives the page; it is the context
     * given to PrivacyController and TTAdSdk.init.
     */
    private Context mContext;
    /**
     * Null when the WebView's context is not an Activity; loadAd and showAd then refuse with codes
     * 501 and 600, and createAdHandler returns null.
     */
    private Activity mActivity;
    /**
     * Stays null until the start callback succeeds and getAdManager returns a value; loadAd treats
     * null as "SDK not ready" and replies with code 500.
     */
    TTAdManager ttAdManager;
    private UZWebView mWebView;
    /**
     * Bound to the main Looper whatever thread builds the module, so script calls run one after
     * another on a single thread in the order they arrived.
     */
    Handler mMainHandler;
    /**
     * Context of the latest initAd call; the asynchronous start callbacks reply through this
     * field, not through a captured argument.
     */
    UZModuleContext mInitContext;
    /**
     * Created lazily by whichever of updatePrivacyConfig or initAd runs first, then shared.
     * Settings made before initAd are the ones handed to the SDK config, and later updates go to
     * that same instance.
     */
    private PrivacyController privacyController;
    /**
     * 当前广告处理器实例，管理广告加载与展示
     */
    private AdHandler currentAdHandler;

    /**
     * The only constructor that sets the contexts and mMainHandler and registers the lifecycle
     * listener.
     */
    public csjgadModule(UZWebView webView) {
        super(webView);
        this.mWebView = webView;
        mContext = webView.getContext().getApplicationContext();
        mActivity = webView.getContext() instanceof Activity ? (Activity) webView.getContext() : null;
        // Without this handler every jsmethod_ call would fail at its post, so script methods need
        // this constructor.
        mMainHandler = new Handler(Looper.getMainLooper());
        if (mActivity != null) {
            // A loaded splash ad learns of the Activity's stop and resume, so it can send forceJump.
            mActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStopped(Activity activity) {
                    // Events from other Activities are ignored, and nothing is forwarded unless
                    // the live handler is a splash one; once destroyAd clears currentAdHandler
                    // these callbacks do nothing.
                    if (activity == mActivity && currentAdHandler instanceof SplashAdHandler) {
                        ((SplashAdHandler) currentAdHandler).onStop();
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (activity == mActivity && currentAdHandler instanceof SplashAdHandler) {
                        ((SplashAdHandler) currentAdHandler).onResume();
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
        Log.d(TAG, "csjgadModule带参构造方法被调用");
    }

    /**
     * Passes a null WebView to the superclass and sets no fields, so mMainHandler, mContext,
     * mActivity and mWebView all stay null.
     */
    public csjgadModule(){
        super(null);
        Log.d(TAG, "csjgadModule无参构造方法被调用");
    }

    /**
     * Returns the WebView given to the constructor, or null after the no-argument constructor.
     */
    public UZWebView getWebView(){
        return this.mWebView;
    }
    /**
     * 更新隐私控制器配置：接收前端传递的隐私状态并同步到Module
     */
    @UzJavascriptMethod
    public void jsmethod_updatePrivacyConfig(UZModuleContext moduleContext) {
        // Posting keeps the privacyController writes on the main thread, the same thread initAd
        // reads the controller on.
        mMainHandler.post(() -> {
            try {
                // 1. 解析前端传递的隐私参数
                boolean locationAllowed = moduleContext.optBoolean("allowLocation", false);
                boolean phoneStateAllowed = moduleContext.optBoolean("allowPhoneState", false);
                boolean appListAllowed = moduleContext.optBoolean("allowAppList", false);
                // Missing flags default to false and the listen setting to "0", so a call with no
                // parameters turns every permission off instead of keeping earlier values.
                String installUninstallListen = moduleContext.optString("installUninstallListen", "0"); // 默认禁止

                // 2. 确保隐私控制器已初始化（若未初始化则新建）
                if (privacyController == null) {
                    // Only reached when updatePrivacyConfig runs before initAd; initAd then reuses
                    // this instance instead of making its own.
                    privacyController = new PrivacyController(this.mContext);
                    Log.d(TAG, "隐私控制器首次创建，初始化为默认禁止状态");
                }

                // 3. 同步前端传递的配置到隐私控制器
                privacyController.setAllowLocation(locationAllowed);
                privacyController.setAllowPhoneState(phoneStateAllowed);
                privacyController.setAllowAppList(appListAllowed);
                privacyController.setInstallUninstallListen(installUninstallListen);

                // 4. 构建响应数据
                JSONObject responseData = new JSONObject();
                responseData.put("msg", "隐私配置更新成功");
                responseData.put("config", new JSONObject()
                        .put("allowLocation", locationAllowed)
                        .put("allowPhoneState", phoneStateAllowed)
                        .put("allowAppList", appListAllowed)
                        .put("installUninstallListen", installUninstallListen));
                // Echoes the applied values. For a call passing only allowLocation=true the config
                // is {allowLocation:true, allowPhoneState:false, allowAppList:false,
                // installUninstallListen:"0"}.
                moduleContext.success(responseData);

                Log.d(TAG, "隐私配置已更新：" + responseData.getString("config"));
            } catch (Exception e) {
                // Any exception above, including one from a setter, is reported with code 201. If
                // building that reply also fails, the failure is only logged and the script gets
                // no answer.
                try {
                    JSONObject errorData = new JSONObject();
                    errorData.put("error", "隐私配置更新失败");
                    errorData.put("code", 201);
                    errorData.put("message", e.getMessage());
                    moduleContext.error(errorData);
                    Log.e(TAG, "更新隐私配置异常", e);
                } catch (Exception ex) {
                    Log.e(TAG, "隐私配置更新失败的错误处理异常", ex);
                }
            }
        });
    }

    @UzJavascriptMethod
    public void jsmethod_initAd(UZModuleContext moduleContext) {
        Log.d(TAG, "开始调用jsmethod_initAd初始化广告SDK");
        // Bad input is answered inside this posted task; a valid call is answered later from a
        // start callback.
        mMainHandler.post(() -> {
            try {
                // 1. 解析appId并做基础校验
                String appId = moduleContext.optString("appId");
                // A missing or empty appId is rejected with code 100 before the digit check. That
                // check rejects values such as "12a4" or "-5" with code 101, while "5001121"
                // passes both.
                Log.d(TAG, "获取到的appId: " + (appId == null ? "null" : appId));

                // 空值校验
                if (appId == null || appId.isEmpty()) {
                    JSONObject errorData = new JSONObject();
                    errorData.put("error", "appId不能为空");
                    errorData.put("code", 100);
                    errorData.put("message", "缺少必要的appId参数");
                    moduleContext.error(errorData);
                    Log.e(TAG, "初始化失败：appId为空");
                    return;
                }

                // 格式校验：必须是纯数字字符串
                if (!appId.matches("\\d+")) {
                    JSONObject errorData = new JSONObject();
                    errorData.put("error", "appId格式错误（必须为纯数字）");
                    errorData.put("code", 101);
                    errorData.put("message", "appId应为纯数字格式，当前值：" + appId);
                    moduleContext.error(errorData);
                    Log.e(TAG, "初始化失败：appId格式错误");
                    return;
                }

                // 2. 初始化隐私控制器
                TTCustomController privacyController;
                // Reuses a controller made by updatePrivacyConfig. The local variable of type
                // TTCustomController shadows the field and is what the config receives. A failure
                // here replies with code 200 and returns without touching the SDK.
                try {
                    if(this.privacyController == null){
                        this.privacyController = new PrivacyController(this.mContext);
                    }
                    privacyController = this.privacyController;
                    Log.d(TAG, "隐私控制器初始化成功：" +
                            "isCanUseLocation=" + privacyController.isCanUseLocation() +
                            ", isCanUsePhoneState=" + privacyController.isCanUsePhoneState());
                } catch (Exception e) {
                    String errorMsg = "隐私控制器初始化失败：" + e.getMessage();
                    JSONObject errorData = new JSONObject();
                    errorData.put("error", errorMsg);
                    errorData.put("code", 200);
                    errorData.put("message", e.getMessage());
                    moduleContext.error(errorData);
                    Log.e(TAG, errorMsg, e);
                    return;
                }

                // 3. 构建TTAdConfig配置
                TTAdConfig ttAdConfig = new TTAdConfig.Builder()
                        .appId(appId) // 纯数字字符串（必须非空）
                        .appName(moduleContext.optString("appName", "未命名应用"))
                        .useMediation(true)
                        .debug(moduleContext.optBoolean("debug", false))
                        .themeStatus(moduleContext.optInt("themeStatus", 0))
                        .supportMultiProcess(moduleContext.optBoolean("supportMultiProcess", false))
                        .customController(privacyController) // 绑定隐私控制器
                        .build();

                // 4. 先init（参数已包含appId），再start（启动SDK服务）
                Log.d(TAG, "开始初始化穿山甲SDK，appId=" + appId);

                // Must be stored before start is called, because both callbacks below reply
                // through this field.
                mInitContext = moduleContext;

                // 步骤1：调用init并传入配置（配置中已包含appId）
                TTAdSdk.init(mContext, ttAdConfig);

                // 步骤2：调用start(callback)启动SDK服务
                TTAdSdk.start(new TTAdSdk.Callback() {
                    @Override
                    public void success() {
                        // 回调线程适配：在主线程中处理成功逻辑
                        mMainHandler.post(() -> {
                            // Re-posting puts the write to ttAdManager and the reply on the thread
                            // where loadAd reads that field.
                            try {
                                // SDK启动成功后获取TTAdManager
                                ttAdManager = TTAdSdk.getAdManager();

                                // 校验TTAdManager有效性
                                if (ttAdManager != null) {
                                    // 构建成功响应
                                    JSONObject successData = new JSONObject();
                                    successData.put("msg", "SDK初始化成功（官方流程）");
                                    successData.put("sdkReady", true); // 标识SDK已就绪
                                    mInitContext.success(successData);
                                    Log.d(TAG, "TTAdSdk.start()成功，SDK已就绪");

                                } else {
                                    // 异常情况：TTAdManager为空
                                    JSONObject errorData = new JSONObject();
                                    // A success callback with a null manager leaves ttAdManager
                                    // null, so the script gets code 300 and a later loadAd still
                                    // fails with 500.
                                    errorData.put("error", "SDK初始化成功但管理器为空");
                                    errorData.put("code", 300);
                                    errorData.put("message", "TTAdSdk.getAdManager()返回null");
                                    mInitContext.error(errorData);
                                }
                            } catch (Exception e) {
                                // Errors while replying are only logged. ttAdManager may already
                                // be set by then, so loadAd works even though the script never
                                // heard back.
                                Log.e(TAG, "start()成功回调处理异常", e);
                            }
                        });
                    }

                    @Override
                    public void fail(int errorCode, String errorMsg) {
                        mMainHandler.post(() -> {
                            try {
                                // 返回错误信息（code + message）
                                JSONObject errorData = new JSONObject();
                                // The SDK's own error code and message are passed through
                                // unchanged as code and message.
                                errorData.put("error", "SDK初始化失败（start()回调）");
                                errorData.put("code", errorCode);
                                errorData.put("message", errorMsg);
                                mInitContext.error(errorData);
                                Log.e(TAG, "TTAdSdk.start()失败：code=" + errorCode + ", message=" + errorMsg);
                            } catch (Exception e) {
                                Log.e(TAG, "start()失败回调处理异常", e);
                            }
                        });
                    }
                });

            } catch (Exception e) {
                // Anything thrown before start, such as from init or the config builder, is
                // reported with code 400. If that reply cannot be built, a second attempt uses
                // code 401; after that the failure is only logged.
                try {
                    // 全局异常捕获：所有步骤的异常统一处理
                    String errorMsg = "初始化方法异常：" + e.getMessage();
                    JSONObject errorData = new JSONObject();
                    errorData.put("error", errorMsg);
                    errorData.put("code", 400);
                    errorData.put("message", e.getMessage());
                    moduleContext.error(errorData);
                    Log.e(TAG, errorMsg, e);
                } catch (Exception ex) {
                    // 捕获JSON构造异常（极端情况）
                    try {
                        JSONObject fallbackError = new JSONObject();
                        fallbackError.put("error", "初始化异常信息构建失败");
                        fallbackError.put("code", 401);
                        fallbackError.put("message", ex.getMessage());
                        moduleContext.error(fallbackError);
                    } catch (Exception finalEx) {
                        Log.e(TAG, "最终异常处理失败", finalEx);
                    }
                    Log.e(TAG, "异常处理过程中发生错误", ex);
                }
            }
        });
    }

    @UzJavascriptMethod
    public void jsmethod_loadAd(UZModuleContext moduleContext) {
        Log.d(TAG, "开始调用jsmethod_loadAd加载广告");
        // The checks run in a fixed order, so a call with no adType made before initAd gets 500,
        // not 502.
        mMainHandler.post(() -> {
            try {
                // 基础校验：确保SDK已初始化且Activity有效
                if (ttAdManager == null) {
                    JSONObject errorData = new JSONObject();
                    errorData.put("error", "请先调用initAd初始化SDK");
                    errorData.put("code", 500);
                    errorData.put("message", "ttAdManager为空，需先初始化SDK");
                    moduleContext.error(errorData);
                    Log.e(TAG, "加载广告失败：SDK未初始化");
                    return;
                }

                // Same Activity test as createAdHandler, made here first so the script receives
                // 501 instead of the 503 that a null handler would produce.
                if (this.mActivity == null || this.mActivity.isFinishing()) {
                    JSONObject errorData = new JSONObject();
                    errorData.put("error", "页面上下文无效，无法加载广告");
                    errorData.put("code", 501);
                    errorData.put("message", "Activity为空或已销毁");
                    moduleContext.error(errorData);
                    Log.e(TAG, "加载广告失败：页面上下文无效");
                    return;
                }

                // Accepted values are splash, reward, interstitial, banner and draw, matched by
                // createAdHandler.
                String adType = moduleContext.optString("adType");
                Log.d(TAG, "尝试加载的广告类型：" + adType);
                if (adType == null || adType.isEmpty()) {
                    JSONObject errorData = new JSONObject();
                    errorData.put("error", "adType不能为空");
                    errorData.put("code", 502);
                    errorData.put("message", "缺少必要的adType参数");
                    moduleContext.error(errorData);
                    Log.e(TAG, "加载广告失败：adType为空");
                    return;
                }

                // 1. 创建对应的广告处理器（隐藏加载逻辑）
                currentAdHandler = createAdHandler(adType, moduleContext);
                // createAdHandler has already destroyed any previous handler, so on this path no
                // ad stays loaded and a later showAd gets 601.
                if (currentAdHandler == null) {
                    JSONObject errorData = new JSONObject();
                    errorData.put("error", "不支持的广告类型：" + adType);
                    errorData.put("code", 503);
                    errorData.put("message", "当前广告类型未实现：" + adType);
                    moduleContext.error(errorData);
                    Log.e(TAG, "加载广告失败：不支持的广告类型");
                    return;
                }

                // 2. 初始化并加载广告
                currentAdHandler.init(ttAdManager, this.mActivity, moduleContext);
                currentAdHandler.loadAd(moduleContext); // 传递参数到处理器
                Log.d(TAG, "广告处理器初始化完成，开始加载广告");

            } catch (Exception e) {
                // Code 504 covers exceptions thrown synchronously by init or loadAd;
                // currentAdHandler stays assigned even then.
                try {
                    String errorMsg = "加载广告异常：" + e.getMessage();
                    JSONObject errorData = new JSONObject();
                    errorData.put("error", errorMsg);
                    errorData.put("code", 504);
                    errorData.put("message", e.getMessage());
                    moduleContext.error(errorData);
                    Log.e(TAG, errorMsg, e);
                } catch (Exception ex) {
                    Log.e(TAG, "加载广告异常处理失败", ex);
                }
            }
        });
    }

    @UzJavascriptMethod
    public void jsmethod_showAd(UZModuleContext moduleContext) {
        Log.d(TAG, "开始调用jsmethod_showAd展示广告");
        mMainHandler.post(() -> {
            try {
                // 校验前端页面上下文是否存活
                if (mWebView == null || mWebView.getContext() == null || mActivity == null || mActivity.isFinishing()) {
                    JSONObject errorData = new JSONObject();
                    errorData.put("error", "页面已销毁，无法展示广告");
                    errorData.put("code", 600);
                    errorData.put("message", "WebView或Activity已销毁");
                    moduleContext.error(errorData);
                    Log.e(TAG, "展示广告失败：页面已销毁");
                    return;
                }

                // No ttAdManager check is needed here, because a handler only exists after a
                // loadAd that passed its own SDK check. After destroyAd, or a loadAd with an
                // unsupported type, the field is null and code 601 is returned.
                if (currentAdHandler == null) {
                    JSONObject errorData = new JSONObject();
                    errorData.put("error", "请先调用loadAd加载广告");
                    errorData.put("code", 601);
                    errorData.put("message", "currentAdHandler为空，需先加载广告");
                    moduleContext.error(errorData);
                    Log.e(TAG, "展示广告失败：未加载广告");
                    return;
                }

                // 调用处理器展示广告（隐藏流程细节）
                currentAdHandler.showAd(moduleContext); // 传递参数到处理器
                // currentAdHandler is kept after showing; only destroyAd or the next loadAd
                // releases it.
                Log.d(TAG, "开始展示广告");

            } catch (Exception e) {
                try {
                    String errorMsg = "展示广告异常：" + e.getMessage();
                    JSONObject errorData = new JSONObject();
                    errorData.put("error", errorMsg);
                    errorData.put("code", 602);
                    errorData.put("message", e.getMessage());
                    moduleContext.error(errorData);
                    Log.e(TAG, errorMsg, e);
                } catch (Exception ex) {
                    Log.e(TAG, "展示广告异常处理失败", ex);
                }
            }
        });
    }

    @UzJavascriptMethod
    public void jsmethod_destroyAd(UZModuleContext moduleContext) {
        Log.d(TAG, "开始调用jsmethod_destroyAd释放广告资源");
        mMainHandler.post(() -> {
            // The handler is destroyed before the field is cleared. Clearing it also stops the
            // lifecycle listener from forwarding stop and resume. A second destroyAd in a row is
            // answered with code 700.
            if (currentAdHandler != null) {
                currentAdHandler.destroy(); // 释放广告资源
                currentAdHandler = null;
                try {
                    moduleContext.success(new JSONObject().put("msg", "广告资源已释放"));
                    Log.d(TAG, "广告资源释放成功");
                } catch (Exception e) {
                    Log.e(TAG, "释放广告资源回调异常", e);
                }
            } else {
                try {
                    JSONObject errorData = new JSONObject();
                    errorData.put("error", "没有可释放的广告资源");
                    errorData.put("code", 700);
                    errorData.put("message", "currentAdHandler为空，无需释放");
                    moduleContext.error(errorData);
                    Log.w(TAG, "释放广告资源失败：没有可释放的广告资源");
                } catch (Exception e) {
                    Log.e(TAG, "释放广告资源错误处理异常", e);
                }
            }
        });
    }

    /**
     * 发送事件到前端
     *
     * @param eventName 事件名称
     * @param json      事件数据
     */
    public void sendEvent(String eventName, JSONObject json) {
        // Nothing is sent when the module came from the no-argument constructor.
        if (mWebView == null) {
            return;
        }
        // A null json throws inside this try and is only logged. For example, sendEvent("adEvent",
        // {"eventType":"onAdShow"}) runs
        // api.sendEvent({"name":"adEvent","extra":{"event":"onAdShow","data":"","functionType":""}}),
        // because absent keys become empty strings through optString.
        try {
            JSONObject event = new JSONObject();
            event.put("name", eventName);
            JSONObject extra = new JSONObject();
            // optString turns a nested object in eventData into its JSON text, so the page
            // receives data as a string rather than an object.
            extra.put("event", json.optString("eventType"));
            extra.put("data", json.optString("eventData"));
            extra.put("functionType", json.optString("functionType"));
            event.put("extra", extra);

            // 通过 WebView 发送到前端（适配 UZ 框架）
            String js = "api.sendEvent(" + event.toString() + ");";
            Map<String, String> jsHeader = new HashMap<>();
            // Unlike the script methods, this is not posted to mMainHandler, so it runs on the
            // caller's thread, while WebView methods are expected to be called on the main thread.
            mWebView.loadUrl("javascript:" + js, jsHeader);

            Log.d(TAG, "已发送事件到前端: " + eventName);
        } catch (Exception e) {
            Log.e(TAG, "发送事件失败", e);
        }
    }

    /**
     * 更新个性化广告设置，支持0/1两种模式
     */
    @UzJavascriptMethod
    public void jsmethod_updatePersonalAdSetting(UZModuleContext moduleContext) {
        Log.d(TAG, "开始更新个性化广告设置");
        mMainHandler.post(() -> {
            try {
                // 解析personalAdsType参数，固定为字符串0/1，默认1
                String personalAdsType = moduleContext.optString("personalAdsType", "1");
                Log.d(TAG, "接收到的个性化广告设置（默认1）：" + personalAdsType);

                // 校验参数：仅允许0/1
                if (!"0".equals(personalAdsType) && !"1".equals(personalAdsType)) {
                    // Any other value, such as "2" or "", is rejected with code 800 and the SDK is
                    // not called.
                    JSONObject errorMap = new JSONObject();
                    errorMap.put("error", "参数无效");
                    errorMap.put("code", 800);
                    errorMap.put("message", "personalAdsType必须为字符串'0'或'1'");
                    moduleContext.error(errorMap);
                    return;
                }

                // 更新穿山甲SDK的个性化广告配置
                updateAdConfig(personalAdsType);

                // 构建返回结果
                JSONObject successMap = new JSONObject();
                // Reached only when updateAdConfig returns normally; its exceptions land in the
                // catch below and are reported with code 801.
                successMap.put("msg", "个性化广告设置已更新");
                successMap.put("personalAdsType", personalAdsType);
                moduleContext.success(successMap);

            } catch (Exception e) {
                try {
                    JSONObject errorMap = new JSONObject();
                    errorMap.put("error", "更新个性化广告设置失败");
                    errorMap.put("code", 801);
                    errorMap.put("message", e.getMessage());
                    moduleContext.error(errorMap);
                    Log.e(TAG, "更新个性化广告设置异常", e);
                } catch (Exception ex) {
                    Log.e(TAG, "异常处理失败", ex);
                }
            }
        });
    }

    /**
     * 更新穿山甲SDK的广告配置
     */
    private void updateAdConfig(String personalAdsType) throws JSONException {
        try {
            // Builds a one-element array such as [{"name":"personal_ads_type","value":"0"}] and
            // passes its text to the SDK in a TTAdConfig that carries only this data.
            JSONArray array = new JSONArray();
            JSONObject personalAdsConfig = new JSONObject();
            personalAdsConfig.put("name", "personal_ads_type");
            personalAdsConfig.put("value", personalAdsType);
            array.put(personalAdsConfig);

            String adConfig = array.toString();
            Log.d(TAG, "构建的个性化广告配置数据：" + adConfig);

            // 调用穿山甲 SDK 更新配置
            TTAdConfig config = new TTAdConfig.Builder()
                    .data(adConfig)
                    .build();
            // ttAdManager is not checked, so this runs whether or not initAd has completed.
            TTAdSdk.updateAdConfig(config);
            Log.d(TAG, "个性化广告配置更新成功");
        } catch (Exception e) {
            Log.e(TAG, "更新穿山甲SDK配置失败", e);
            // Rethrown after logging so the caller replies with code 801 instead of reporting
            // success.
            throw e;
        }
    }

    /**
     * 根据广告类型创建对应的处理器
     */
    private AdHandler createAdHandler(String adType, UZModuleContext moduleContext) {
        // The current handler is destroyed before the type is checked, so an unsupported adType
        // also unloads the previous ad.
        Log.d(TAG, "创建广告处理器，广告类型：" + adType);
        // 先销毁旧的处理器（避免资源占用）
        if (currentAdHandler != null) {
            currentAdHandler.destroy();
            currentAdHandler = null;
            Log.d(TAG, "已销毁旧的广告处理器");
        }

        // 根据广告类型创建新的处理器
        if (this.mActivity == null || this.mActivity.isFinishing()) {
            // loadAd reports this null return as code 503, the same as for an unknown type.
            Log.e(TAG, "创建广告处理器失败：Activity上下文无效");
            return null;
        }

        // The string switch is exact and case-sensitive, so "Splash" falls to default. The caller
        // has already ruled out null, which would throw here.
        switch (adType) {
            case "splash":
                // The splash, reward and interstitial handlers receive this module. The banner
                // handler receives the call's moduleContext instead, and the draw handler receives
                // only the Activity.
                return new SplashAdHandler(this.mActivity, this);
            case "reward":
                return new RewardVideoAdHandler(this.mActivity, this);
            case "interstitial":
                return new InterstitialAdHandler(this.mActivity, this);
            case "banner":
                return new BannerAdHandler(this.mActivity, moduleContext);
            case "draw":
                return new DrawAdHandler(this.mActivity);
            default:
                Log.e(TAG, "不支持的广告类型：" + adType);
                return null;
        }
    }

}
