package com.dorrobex.csjgad.handler;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * 所有广告处理类需实现的接口
 */
public interface AdHandler {
    // 初始化：绑定AdManager、上下文、容器
    void init(TTAdManager adManager, Context context, UZModuleContext moduleContext);

    // 加载广告
    void loadAd(UZModuleContext moduleContext);

    // 展示广告
    void showAd(UZModuleContext moduleContext);

    // 销毁广告资源，清理容器
    void destroy();
}
