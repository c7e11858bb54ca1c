/*
 * Holds a few fixed parameters and thin wrappers that pass device, network-type and URL-parameter
 * queries to DeviceInforPlugin. Some wrappers take the caller's Context and others use the
 * application context from AppState. AppInitializer.initAPP calls init() early in startup, and
 * init() hands the application context to DeviceInforPlugin.
 */
package com.torbedor.iReader.app;

import android.content.Context;
import android.content.pm.PackageManager;

import com.torbedor.iReader.tools.LogUtil;

/**
 * - Description: app配置参数
 *
 */
public class AppConfig {

    public static String p2 = "108694";
    public static String p3 = "17900003";
    public static String p1 = "501603";
    public static String appSecret = "YOUR_APP_SECRET";

    public static String getApkPackage() {
        return DeviceInforPlugin.getApkPackageName();
    }

    public static int getNetType(Context context) {
        return DeviceInforPlugin.getNetTypeImmediately(context);
    }

    public static String getP2() {
        return p2;
    }

    public static String getP3() {
        return p3;
    }

    public static String getUrlParam() {
        return DeviceInforPlugin.getURL(AppState.getAppContext());
    }

    /**
     * Only the package-manager lookup is inside the try, so its failures are logged and swallowed.
     * The DeviceInforPlugin.init call before it is not guarded and can still throw out of this
     * method.
     */
    public static void init() {
        DeviceInforPlugin.init(AppState.getAppContext());
        try {
            final PackageManager mPackageManager = AppState.getAppContext().getPackageManager();
            mPackageManager
                    .getApplicationInfo(AppState.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    /**
     * 使用应用 Context 获取网络类型
     *
     * @return
     */
    public static int getNetType() {
        // Reads AppState.application directly, while getUrlParam() and the other no-argument
        // wrappers go through AppState.getAppContext().
        return DeviceInforPlugin.getNetTypeImmediately(AppState.application);
    }

    /**
     * 使用指定 Context 获取 URL 参数
     *
     * @param context
     * @return
     */
    public static String getUrlParam(Context context) {
        return DeviceInforPlugin.getURL(context);
    }

}
