/*
 * Shows one express banner ad inside a native container view that the caller names by its resource
 * id name. Each outcome goes back to the script side as JSON: errors as {error, code} and
 * lifecycle events as {event, msg}. init resolves the container, and loadAd checks its
 * preconditions, builds an ad slot and asks the SDK for one banner. The listener installed by
 * setupAdInteraction caches the rendered view, and showAd later puts that view in the container.
 * Apart from showAd, which answers on its own argument, reports go through the moduleContext
 * field, which loadAd sets and destroy clears.
 */
package com.dorrobex.csjgad.handler;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The banner flow must run in order: init finds the container, loadAd requests and renders the ad,
 * the SDK's onRenderSuccess caches the view, and then showAd attaches it. showAd fails with 604 until
 * rendering has happened.
 */
public class BannerAdHandler implements AdHandler {
    private static final String TAG = "BannerAdHandler";
    private TTAdManager adManager;
    private Context context;
    private UZModuleContext moduleContext;
    private UZWebView webView;
    /**
     * Holds a resource id name, not a numeric id; init turns it into an id through the app
     * resources, and elsewhere it only appears in log and result text.
     */
    private String containerId;
    /**
     * Set when a load returns at least one ad and cleared by destroy; showAd reports 601 while it
     * is null.
     */
    private TTNativeExpressAd bannerAd;
    /**
     * Found by init; loadAd and showAd both refuse to run with code 507 while it is null.
     */
    private FrameLayout adContainer;
    /**
     * Holds the view delivered by onRenderSuccess and stays null until rendering finishes, which
     * is what the 604 check in showAd tests; destroy resets it.
     */
    private View cachedBannerView;

    /**
     * Leaves containerId unset; init reads it from its own argument.
     */
    public BannerAdHandler(Context context) {
        this.context = context;
        if (context instanceof UZWebView) {
            this.webView = (UZWebView) context;
        }
    }

    /**
     * Reads containerId early only for the log line; init reads it again from its own argument and
     * overwrites it.
     */
    public BannerAdHandler(Context context, UZModuleContext moduleContext) {
        this.context = context;
        if (context instanceof UZWebView) {
            this.webView = (UZWebView) context;
        }
        this.containerId = moduleContext.optString("containerId");
        Log.d(TAG, "BannerAdHandler初始化，containerId: " + this.containerId);
    }

    /**
     * Codes 511, 512 and 513 mark an empty id, an unknown id and a non-Activity context, and in
     * each case adContainer stays null, so loadAd later fails with 507. These reports use the
     * moduleContext field rather than this method's argument, and that field is assigned only by
     * loadAd.
     */
    @Override
    public void init(TTAdManager adManager, Context context, UZModuleContext moduleContext) {
        this.adManager = adManager;
        this.context = context;
        // 从参数中获取容器ID（调用方传入）
        this.containerId = moduleContext.optString("containerId");

        if (containerId == null || containerId.isEmpty()) {
            callbackErrorWithCode("containerId不能为空", 511);
            Log.e(TAG, "初始化失败：containerId为空");
            return;
        }

        // 在Activity中按ID名称查找容器
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // The name is resolved against the app's own package resources, so the caller passes
            // an id name as declared in a layout, not a number; the null check below then reports
            // 512.
            int containerResId = activity.getResources().getIdentifier(
                containerId, "id", activity.getPackageName()
            );
            adContainer = activity.findViewById(containerResId);
            if (adContainer == null) {
                callbackErrorWithCode("未找到指定容器：" + containerId, 512);
                Log.e(TAG, "初始化失败：未找到ID为" + containerId + "的容器");
                return;
            }
            Log.d(TAG, "成功找到容器：" + containerId + "，宽：" + adContainer.getWidth() + "，高：" + adContainer.getHeight());
        } else {
            callbackErrorWithCode("上下文不是Activity，无法查找容器", 513);
            Log.e(TAG, "初始化失败：上下文不是Activity");
        }
    }

    @Override
    public void loadAd(UZModuleContext moduleContext) {
        // Stored first so that every later error and every SDK callback, including events that
        // fire long after this call returns, answers through this context.
        this.moduleContext = moduleContext;
        try {
            // Checks run in order adId (502), adManager (500), container (507), and the first
            // failure returns before any SDK request is made.
            String adId = moduleContext.optString("adId");
            if (adId == null || adId.isEmpty()) {
                callbackErrorWithCode("Banner adId不能为空", 502);
                return;
            }

            if (adManager == null) {
                callbackErrorWithCode("广告SDK未初始化（adManager为空）", 500);
                return;
            }

            if (adContainer == null) {
                callbackErrorWithCode("广告容器未初始化，无法加载广告", 507);
                return;
            }

            // 从参数获取广告尺寸，默认320x50
            int width = moduleContext.optInt("width", 320);
            int height = moduleContext.optInt("height", 50);
            // 从参数获取对齐方式，默认水平居中
            int gravity = moduleContext.optInt("gravity", Gravity.CENTER_HORIZONTAL);

            // setAdCount(1) keeps the request to one ad, which matches the single bannerAd field;
            // only the first list item is used.
            AdSlot slot = new AdSlot.Builder()
                    .setCodeId(adId)
                    .setSupportDeepLink(true)
                    .setExpressViewAcceptedSize(width, height)
                    .setAdCount(1)
                    .build();

            // The listener runs later, when the SDK calls it; the surrounding try only catches
            // failures raised while building and sending the request, not inside the callbacks.
            adManager.createAdNative(context).loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String msg) {
                    // The SDK's own error code is forwarded unchanged, so codes here are not
                    // limited to the handler's 5xx and 6xx values.
                    callbackErrorWithCode("加载失败: " + msg, code);
                    Log.e(TAG, "广告加载错误，错误码：" + code + "，描述：" + msg + "，参考文档：https://www.csjplatform.com/supportcenter/5841");
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    // No fill is reported as 509 and leaves any earlier bannerAd untouched.
                    if (ads == null || ads.isEmpty()) {
                        callbackErrorWithCode("广告加载为空（无填充）", 509);
                        return;
                    }

                    // 保存广告实例
                    bannerAd = ads.get(0);
                    // 先设置回调监听（关键：提前绑定渲染回调）
                    setupAdInteraction(bannerAd);
                    // render() only starts rendering, and the view arrives later in
                    // onRenderSuccess. That is why the success below says only that loading
                    // worked, and the script must wait for the adRendered event before calling
                    // showAd.
                    bannerAd.render();

                    // 广告容器设置对齐方式
                    if (adContainer != null) {
                        // The container's layout params are cast to FrameLayout.LayoutParams, so
                        // this step expects the container to sit inside a FrameLayout parent.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adContainer.getLayoutParams();
                        params.gravity = gravity;
                        adContainer.setLayoutParams(params);
                    }

                    try {
                        JSONObject result = new JSONObject();
                        result.put("status", true);
                        result.put("msg", "广告加载成功，等待渲染");
                        // This success and the later event callbacks all go through the same
                        // module context, so one loadAd call produces several success results.
                        moduleContext.success(result);
                        Log.d(TAG, "广告加载成功，已通知前端");
                    } catch (JSONException e) {
                        callbackErrorWithCode("成功回调构建失败", 510);
                        Log.e(TAG, "加载成功回调构建失败", e);
                    }
                }
            });
        } catch (Exception e) {
            callbackErrorWithCode("loadAd执行异常：" + e.getMessage(), 508);
            Log.e(TAG, "loadAd异常：", e);
        }
    }

    /**
     * Checks run in order: loaded (601), container (507), rendered (604). The view is attached on
     * the UI thread, so the success or 606 result comes after this method returns, while 605
     * covers failures before that point, such as the cast of context to Activity.
     */
    @Override
    public void showAd(UZModuleContext moduleContext) {
        try {
            // 条件1：广告实例是否存在
            if (bannerAd == null) {
                callbackErrorWithCode(moduleContext, "请先加载广告", 601);
                return;
            }

            // 条件2：广告容器是否存在
            if (adContainer == null) {
                callbackErrorWithCode(moduleContext, "广告容器未初始化", 507);
                return;
            }

            // 条件3：是否已完成渲染（渲染成功后cachedBannerView不为null）
            if (cachedBannerView == null) {
                callbackErrorWithCode(moduleContext, "广告尚未渲染完成，请稍后调用showAd", 604);
                Log.w(TAG, "广告未渲染完成，展示失败");
                return;
            }

            Log.d(TAG, "开始展示广告，添加视图到容器：" + containerId);
            ((Activity) context).runOnUiThread(() -> {
                try {
                    // Removing existing children first means a repeated showAd replaces the banner
                    // instead of stacking a second copy.
                    adContainer.removeAllViews();
                    adContainer.addView(cachedBannerView);

                    JSONObject result = new JSONObject();
                    result.put("status", true);
                    result.put("msg", "广告已显示在容器：" + containerId);
                    // This uses showAd's own context parameter, which shadows the field, and so do
                    // showAd's error callbacks.
                    moduleContext.success(result);
                    Log.d(TAG, "广告展示成功，已通知前端");
                } catch (Exception e) {
                    String errMsg = "展示广告时添加视图失败：" + e.getMessage();
                    callbackErrorWithCode(moduleContext, errMsg, 606);
                    Log.e(TAG, errMsg, e);
                }
            });
        } catch (Exception e) {
            callbackErrorWithCode(moduleContext, "showAd执行异常：" + e.getMessage(), 605);
            Log.e(TAG, "showAd异常：", e);
        }
    }

    // 销毁广告资源的核心方法
    @Override
    public void destroy() {
        Log.d(TAG, "开始销毁广告资源，容器ID：" + containerId);
        try {
            // 1. 销毁广告实例（释放SDK内部资源）
            if (bannerAd != null) {
                bannerAd.destroy();
                bannerAd = null;
                Log.d(TAG, "bannerAd实例已销毁");
            }

            // 2. 清空容器中的所有视图（避免内存泄漏）
            if (adContainer != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                ((Activity) context).runOnUiThread(() -> {
                    adContainer.removeAllViews();
                    Log.d(TAG, "容器" + containerId + "已清空");
                });
            }

            // 3. 清空成员变量引用（防止内存泄漏）
            cachedBannerView = null;
            moduleContext = null;

            Log.d(TAG, "广告资源销毁完成");
        } catch (Exception e) {
            Log.e(TAG, "销毁广告资源时发生异常", e);
        }
    }

    /**
     * 核心交互监听：点击、展示、渲染及不喜欢回调
     */
    private void setupAdInteraction(TTNativeExpressAd ad) {
        try {
            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    Log.d(TAG, "广告被点击");
                    callbackEvent("adClicked", "点击事件");
                }

                @Override
                public void onAdShow(View view, int type) {
                    Log.d(TAG, "广告已展示（触发计费）");
                    callbackEvent("adShown", "展示事件");
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    Log.e(TAG, "广告渲染失败: " + msg + " (code:" + code + ")");
                    // The SDK's render code is forwarded as the error code, and cachedBannerView
                    // stays null, so showAd keeps answering 604.
                    callbackErrorWithCode("渲染失败: " + msg, code);
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    Log.d(TAG, "广告渲染成功，视图宽：" + width + "，高：" + height);
                    // 缓存渲染完成的视图，供showAd添加到容器
                    cachedBannerView = view;
                    callbackEvent("adRendered", "渲染成功，可调用showAd展示");
                }
            });

            // 不喜欢回调需要Activity上下文
            Activity activity;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                activity = null;
            }
            if (activity != null) {
                ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        Log.d(TAG, "用户选择不喜欢广告：" + value);
                        callbackEvent("adDisliked", value);
                        // A dislike destroys the ad, so a new loadAd is needed before showAd
                        // succeeds again. The event is sent before destroy because destroy clears
                        // moduleContext.
                        destroy();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onShow() {
                    }
                });
            } else {
                Log.e(TAG, "无法设置Dislike回调：上下文不是Activity");
                // A non-Activity context only skips the dislike hookup; the interaction listener
                // above is already set, so rendering still continues.
                callbackErrorWithCode("设置不喜欢按钮失败：上下文无效", 607);
            }
        } catch (Exception e) {
            Log.e(TAG, "设置广告交互监听器失败", e);
            callbackErrorWithCode("初始化广告交互失败：" + e.getMessage(), 608);
        }
    }

    // 错误回调工具方法
    private void callbackErrorWithCode(String msg, int code) {
        callbackErrorWithCode(moduleContext, msg, code);
    }

    private void callbackErrorWithCode(UZModuleContext moduleContext, String msg, int code) {
        // A null context turns the report into a log line only, which is what happens before the
        // first loadAd and after destroy.
        if (moduleContext == null) {
            Log.w(TAG, "回调失败：moduleContext为空");
            return;
        }

        try {
            JSONObject errorInfo = new JSONObject();
            errorInfo.put("error", msg);
            errorInfo.put("code", code);
            moduleContext.error(errorInfo);
            Log.d(TAG, "错误回调发送成功，code:" + code + "，msg:" + msg);
        } catch (JSONException e) {
            Log.e(TAG, "错误信息构建失败：" + e.getMessage(), e);
        }
    }

    // 事件回调工具方法
    private void callbackEvent(String event, String msg) {
        if (moduleContext == null) {
            Log.w(TAG, "事件回调失败：moduleContext为空");
            return;
        }

        try {
            JSONObject result = new JSONObject()
                    .put("event", event)
                    .put("msg", msg);
            moduleContext.success(result);
            Log.d(TAG, "事件回调发送成功，event:" + event);
        } catch (JSONException e) {
            Log.e(TAG, "事件信息构建失败：" + e.getMessage(), e);
        }
    }
}
