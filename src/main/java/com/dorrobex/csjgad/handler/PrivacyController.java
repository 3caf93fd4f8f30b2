/*
 * Supplies the ad SDK's privacy switches through TTCustomController overrides, each returning a
 * value the host sets through the matching setter. Location, phone state and app list all start
 * false, and the install-uninstall listen value starts as "0", so nothing is allowed until a
 * setter runs. Each getter logs and returns the current value, and userPrivacyConfig wraps the
 * listen value in a new map on every call.
 */
package com.dorrobex.csjgad.handler;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTCustomController;

import java.util.HashMap;
import java.util.Map;

public class PrivacyController extends TTCustomController {
    private static final String TAG = "CSJ_Privacy";
    private Context mContext;

    // 权限状态缓存（默认全部禁止）
    private boolean allowLocation = false;
    private boolean allowPhoneState = false;
    private boolean allowAppList = false;
    /**
     * Passed through as text under the installUninstallListen key; the setter accepts any string
     * without checking it.
     */
    private String installUninstallListen = "0";

    public PrivacyController(Context context) {
        this.mContext = context;
        Log.d(TAG, "隐私控制器初始化完成（默认禁止所有敏感权限）");
    }

    // 更新权限状态
    public void setAllowLocation(boolean allow) {
        allowLocation = allow;
        Log.d(TAG, "更新位置权限：" + allow);
    }

    public void setAllowPhoneState(boolean allow) {
        allowPhoneState = allow;
        Log.d(TAG, "更新手机状态权限：" + allow);
    }

    public void setAllowAppList(boolean allow) {
        allowAppList = allow;
        Log.d(TAG, "更新安装应用列表权限：" + allow);
    }

    public void setInstallUninstallListen(String allow) {
        installUninstallListen = allow;
        Log.d(TAG, "更新安装卸载监听：" + allow);
    }

    // 核心方法：根据权限状态返回
    @Override
    public boolean isCanUseLocation() {
        Log.d(TAG, "位置权限：" + allowLocation);
        return allowLocation;
    }

    @Override
    public boolean isCanUsePhoneState() {
        Log.d(TAG, "手机状态权限：" + allowPhoneState);
        return allowPhoneState;
    }

    @Override
    public boolean alist() {
        Log.d(TAG, "应用列表权限：" + allowAppList);
        return allowAppList;
    }

    @Override
    public Map<String, Object> userPrivacyConfig() {
        Map<String, Object> privacyConfig = new HashMap<>();
        privacyConfig.put("installUninstallListen", installUninstallListen);
        Log.d(TAG, "安装卸载监听：" + installUninstallListen);
        return privacyConfig;
    }

    // 权限检查辅助方法
    private boolean checkPermission(String permission) {
        // Returns false when no context was given. Otherwise it returns true only if the app
        // currently holds the named permission.
        if (mContext == null) {
            Log.e(TAG, "权限检查失败：上下文为空");
            return false;
        }
        return ContextCompat.checkSelfPermission(mContext, permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
