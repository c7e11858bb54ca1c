/*
 * Gathers device, display, telephony and network facts into static fields and turns them into a
 * query string of numbered parameters. init, under the class lock, reads build constants, display
 * metrics, the SIM operator and device identifiers, caches the app name, version code and current
 * network code, then builds the string once through ensureURL. getURL returns that string under
 * the same lock, and resetURL rebuilds it. Reads of the Android ID, IMEI and MAC address happen
 * only after the privacy dialog was agreed, and the telephony reads also need the phone-state
 * permission. Display and navigation-bar helpers compare app and real screen sizes, partly through
 * reflection, and the network helpers pack network class, telephony type and APN into one integer.
 */
package com.torbedor.iReader.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.vellelor.iReader.ui.activity.PrivacyDialogUtil;
import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.Permission.PermissionHelper;
import com.torbedor.iReader.tools.ApkUtils;
import com.torbedor.iReader.tools.DisplayConfig;
import com.torbedor.iReader.tools.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Properties;

public class DeviceInforPlugin {
    /**
     * Public build facts copied by initBuildInfo; they keep their defaults (0 or null) until init
     * runs.
     */
    public static int sdkInt;
    public static String release;
    public static String model;
    public static String brand;
    public static String manufacturer;
    /**
     * Set at the end of init even when a step threw; init skips its work only while this is true
     * and both screen sides are non-zero.
     */
    private static boolean initialized;
    /**
     * Cached query string built by setURL; ensureURL rebuilds it only while it is empty.
     */
    private static String url;
    /**
     * Network code stored by setNetType; it stays -1 until init or a caller sets it.
     */
    private static int lastNetType = -1;
    private static String deviceId = null;
    /**
     * Screen-size bucket from getLCDType ("10", "12", "16" or "19"), computed once and then kept
     * while non-null.
     */
    private static String lcdType;
    /**
     * Holds "0", "1" or "3" for recognised operator codes, "2" by default, or the raw operator
     * code otherwise.
     */
    private static String simType;
    private static String imei;
    private static String imei2;

    private static int screenWidth = 0; // 屏幕兼容后宽度
    private static int screenHeight = 0; // 屏幕兼容后高度
    private static String buildDisplay;
    private static String appName;
    private static int appVersionCode;
    private static String apkPackageName;
    private static String romId = "";
    /**
     * Screen diagonal in inches rounded to the nearest int; screenInchSize keeps the unrounded
     * value.
     */
    private static int screenInch;
    private static float screenInchSize;
    /**
     * Vertical dpi used for the diagonal: the reported ydpi when it is plausible, otherwise the
     * bucketed densityDpi.
     */
    private static float densityDpiY;
    private static String oaid;
    private static int oaidErrCode = -1;
    private static String androidId;
    private static int retryCount;

    public enum ScreenType {
        PHONE, PAD, TV;

        /**
         * Buckets a rounded diagonal: 1 to 6 is PHONE, 7 to 14 is PAD, and 15 or more is TV. Zero
         * or a negative value also lands on TV, because the first two tests need a positive value.
         */
        public static ScreenType getScreenType(int screenInch) {
            if (screenInch > 0 && screenInch <= 6) {
                return PHONE;
            } else if (screenInch > 6 && screenInch < 15) {
                return PAD;
            } else {
                return TV;
            }
        }
    }

    public enum ScreenInch {
        THREE, FOUR, FIVE, SIX, SEVEN, TEN
    }

    public static void exit() {
    }

    /**
     * Same as getNetTypeImmediately, but it maps the -1 no-network result, and a null context, to
     * 99, which is the APN code that parserNetType reads as unknown.
     */
    private static int getNetTypeCode(Context ctx) {
        if (ctx == null) {
            return 99;
        }
        int netType = getNetTypeImmediately(ctx);
        return netType == -1 ? 99 : netType;
    }

    /**
     * Looks up a framework dimen by name and returns 0 when the platform has no such resource, so
     * callers get no height instead of an exception.
     */
    private static int getDimensionPixelSizeByName(Resources resources, String name) {
        int identifier = resources.getIdentifier(name, "dimen", "android");
        return identifier > 0 ? resources.getDimensionPixelSize(identifier) : 0;
    }

    /**
     * Returns the telephony network type plus 100 times its network class, or 0 on a null context,
     * a null service or an unknown type. The class comes from getNetworkClass through reflection
     * and is 0 if that lookup or call fails; type 13 with class 3 gives 313. Anything thrown by
     * getNetworkType itself propagates to getNetAndApnType.
     */
    private static int getNetworkClassAndType(Context ctx) {
        int netType = 0;
        if (ctx == null) {
            return netType;
        }
        // 获取TelephonyManager
        TelephonyManager telephonyManager = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return netType;
        }
        netType = telephonyManager.getNetworkType();
        if (netType == 0) {
            return netType;
        }
        // 通过反射拿到getNetworkClass方法
        Class<? extends TelephonyManager> managerClass = telephonyManager.getClass();
        Method getNetworkClass = null;
        int getNetworkClassNum = 0;
        try {
            getNetworkClass = managerClass.getDeclaredMethod("getNetworkClass", int.class);
            getNetworkClassNum = (Integer) getNetworkClass.invoke(telephonyManager, netType);
        } catch (Exception e) {
        }
        return netType + (getNetworkClassNum * 100);
    }

    /**
     * Copies build constants into the static fields, cutting DISPLAY to its first 32 characters.
     */
    private static void initBuildInfo() {
        DeviceInforPlugin.brand = android.os.Build.BRAND;
        DeviceInforPlugin.model = android.os.Build.MODEL;
        DeviceInforPlugin.manufacturer = android.os.Build.MANUFACTURER;
        DeviceInforPlugin.release = android.os.Build.VERSION.RELEASE;
        buildDisplay = android.os.Build.DISPLAY;
        if (buildDisplay != null && buildDisplay.length() > 32) {
            buildDisplay = buildDisplay.substring(0, 32);
        }

        DeviceInforPlugin.sdkInt = android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Returns the display scale factor from dp to px, or 0 for a null context; 480 dpi gives 3.0.
     */
    public static final float displayDensity(Context context) {
        if (context == null) {
            return 0;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density;
    }

    /**
     * Stores the short and long side of the current metrics as width and height, so both are
     * independent of orientation, then derives the diagonal. ydpi is used only when strictly
     * between 80% and 120% of densityDpi, with bounds from integer division; at densityDpi 480
     * that is 384 to 576. Example: 1080×1920 at ydpi 403.4 gives √(1080²+1920²) ≈ 2202.9 px, and
     * 2202.9 / 403.4 ≈ 5.46 in, which rounds to 5.
     */
    private static void initDisplayMetrics() {
        DisplayMetrics dm = AppState.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        screenWidth = width < height ? width : height;
        screenHeight = (width > height) ? width : height;
        float ydpi = dm.ydpi;
        int densityDpi = dm.densityDpi;
        if (ydpi > densityDpi * 4 / 5 && ydpi < densityDpi * 6 / 5) {
            DeviceInforPlugin.densityDpiY = ydpi;
        } else {
            DeviceInforPlugin.densityDpiY = densityDpi;
        }

        screenInchSize = (float) (Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2)) / DeviceInforPlugin.densityDpiY);
        screenInch = Math.round(screenInchSize);

        LogUtil.E("LOG", "initDisplayMetrics ScreenInch:" + screenInch + "," + screenInchSize + " mScreenWidth:" + screenWidth + " mScreenHeight:" + screenHeight);

        ScreenType.getScreenType(screenInch);

        // getLCDType computes only when lcdType is null, so a later call keeps the first bucket.
        lcdType = getLCDType();
    }

    /**
     * Fills the app name, screen metrics, SIM type, Android ID and device ID. The Android ID needs
     * only privacy agreement, while the telephony part also needs the phone-state permission. The
     * method returns early, leaving the device ID unread, when the telephony service is missing or
     * fetching it throws.
     */
    private static void initDeviceInfo(Context ctx) {
        if (ctx == null) {
            return;
        }
        // app名称
        appName = getAPPName(ctx);

        // windows 高宽
        WindowManager mgr = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        // Window sizes are read first; initDisplayMetrics below reassigns both from DisplayMetrics
        // as the short and long side.
        if (mgr != null && mgr.getDefaultDisplay() != null) {
            screenWidth = mgr.getDefaultDisplay().getWidth();
            screenHeight = mgr.getDefaultDisplay().getHeight();
        }

        initDisplayMetrics();


        // sim卡类型
        DeviceInforPlugin.simType = "2";

        if (PrivacyDialogUtil.isAgreePrivacyDialog()) {
            try {
                androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Throwable e) {
            }
        }
        if (PermissionHelper.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            if (PrivacyDialogUtil.isAgreePrivacyDialog()) {
                TelephonyManager tm = null;
                try {
                    tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm == null)
                        return;
                } catch (Exception ex) {
                    return;
                }
                final int state = tm.getSimState();
                if (state == TelephonyManager.SIM_STATE_READY) {
                    String imsi = tm.getSimOperator();
                    if (imsi.length() > 0) {
                        // Operator codes are grouped into three fixed values, and any other
                        // non-empty code is stored unchanged, so simType may hold either a
                        // one-digit group or a raw code.
                        if (imsi.equals("46000") || imsi.equals("46002") || imsi.equals("46007")) {
                            DeviceInforPlugin.simType = "0";
                        } else if (imsi.equals("46001")) {
                            DeviceInforPlugin.simType = "1";
                        } else if (imsi.equals("46003") || imsi.equals("46005") || imsi.equals("46011")) {
                            DeviceInforPlugin.simType = "3";
                        } else {
                            DeviceInforPlugin.simType = imsi; // 原生的
                        }
                    }
                }

                LogUtil.I("encryptP7", "initTelepone ");
                // Tries the slot-less getDeviceId first, then slot 1 if that gave nothing; each
                // call has its own try so that a throw from the first still lets the second run.
                try {
                    deviceId = tm.getDeviceId();
                } catch (Throwable e) {
                }
                try {
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = tm.getDeviceId(1);
                    }
                } catch (Throwable e) {
                }
                if (deviceId != null) {
                    deviceId = deviceId.trim();
                }
                // imei mirrors deviceId here, and on SDK 29 and above getIMEIOrNull returns only
                // this cached value.
                imei = deviceId;

                tm.getNetworkType();
            }
        }
    }

    /**
     * Lazily builds the query string: an empty or null url triggers setURL, otherwise the cached
     * string is returned unchanged.
     */
    private static String ensureURL(Context aContext) {
        if (TextUtils.isEmpty(url)) {
            setURL(aContext);
        }
        return url;
    }

    /**
     * Cached after the first non-empty result; the name is "ireader_" followed by the version name
     * from ApkUtils.
     */
    public static String getAPPName(Context ctx) {
        if (!TextUtils.isEmpty(appName)) {
            return appName;
        }
        appName = "ireader_" + ApkUtils.getApkVersionName(ctx);

        return appName;
    }

    /**
     * Reads the Android ID lazily and only after privacy agreement. It stays null if agreement is
     * missing or the read throws, and later calls try again.
     */
    @Nullable
    public static String getAndroidId() {
        if (TextUtils.isEmpty(androidId)) {
            if (PrivacyDialogUtil.isAgreePrivacyDialog()) {
                try {
                    androidId = Settings.Secure.getString(AppState.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Throwable e) {
                }
            }
        }
        return androidId;
    }

    public static String getApkPackageName() {
        return apkPackageName;
    }

    /**
     * Cached only when positive, so a result of 0 or below is queried again on the next call.
     */
    public static int getAppVersionCode(Context ctx) {
        if (appVersionCode > 0) {
            return appVersionCode;
        }
        // 获取VersionCode
        appVersionCode = ApkUtils.getAppVersionCode(ctx, ApkUtils.getPackageName(ctx));

        return appVersionCode;
    }

    public static float getDensityDpiY() {
        return DeviceInforPlugin.densityDpiY;
    }

    /**
     * Fallback chain: device ID, then OAID, then Android ID. When all three are empty it returns
     * "" if both the phone-state permission and agreement are present, and the fixed run of f
     * characters otherwise, so the result is never null.
     */
    public static String getDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        } else if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        } else if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        } else {
            if (PermissionHelper.checkPermission(Manifest.permission.READ_PHONE_STATE) && PrivacyDialogUtil.isAgreePrivacyDialog()) {
                return "";
            } else {
                return "ffffffffffffffffffffffff";
            }
        }
    }


    /**
     * Returns the settings key that holds the navigation-gesture flag for the current brand,
     * matched case-insensitively; an empty or unlisted brand gets the default key.
     * navigationGestureEnabled reads this key from three settings tables.
     */
    public static String getDeviceInfo() {
        String key = "navigationbar_is_min";
        String manufacturer = Build.BRAND;
        if (TextUtils.isEmpty(manufacturer)) {
            return key;
        }
        if (manufacturer.equalsIgnoreCase("HUAWEI")) {
            key = "navigationbar_is_min";
        } else if (manufacturer.equalsIgnoreCase("XIAOMI")) {
            key = "force_fsg_nav_bar";
        } else if (manufacturer.equalsIgnoreCase("Redmi")) {
            key = "force_fsg_nav_bar";
        } else if (manufacturer.equalsIgnoreCase("Meitu")) {
            key = "force_fsg_nav_bar";
        } else if (manufacturer.equalsIgnoreCase("VIVO")) {
            key = "navigation_gesture_on";
        } else if (manufacturer.equalsIgnoreCase("OPPO")) {
            key = "navigation_gesture_on";
        } else if (manufacturer.equalsIgnoreCase("GIONEE")) {
            key = "gesture_replace_navigation_bar";
        } else if (manufacturer.equalsIgnoreCase("OnePlus")) {
            key = "oneplus_fullscreen_gesture_type";
        } else {
            key = "navigationbar_is_min";
        }
        return key;
    }

    /**
     * Encrypted form of getDeviceId, so the same fallback chain applies; setURL sends the same
     * value as p7.
     */
    public static String getIMEI() {
        return EncryptUtil.encryptP7(getDeviceId());
    }

    /**
     * Returns the slot 0 IMEI with slot 1 as fallback, and fills imei2 as a side effect. From SDK
     * 29 it returns only what initDeviceInfo cached; below that it queries again while imei is
     * empty, and only with the permission and agreement.
     */
    public static String getIMEIOrNull() {
        if (Build.VERSION.SDK_INT >= 29) {
            return imei;
        }
        if (TextUtils.isEmpty(imei)) {
            try {
                if (PermissionHelper.checkPermission(Manifest.permission.READ_PHONE_STATE) && PrivacyDialogUtil.isAgreePrivacyDialog()) {
                    TelephonyManager tm = (TelephonyManager) AppState.appContext.getSystemService(Context.TELEPHONY_SERVICE);
                    int sdkInt = Build.VERSION.SDK_INT;
                    // getImei exists from API 26, so older platforms go straight to getDeviceId,
                    // called with and without a slot index.
                    if (sdkInt >= 26) {
                        try {
                            imei = tm.getImei(0);
                            imei2 = tm.getImei(1);
                        } catch (Throwable e) {
                        }
                    }

                    // Each lookup runs only while its target is still empty and sits in its own
                    // try, so a throw for one slot does not stop the others.
                    try {
                        if (TextUtils.isEmpty(imei2)) {
                            imei2 = tm.getDeviceId(1);
                        }
                    } catch (Throwable e) {
                    }
                    try {
                        if (TextUtils.isEmpty(imei)) {
                            imei = tm.getDeviceId(0);
                        }
                    } catch (Throwable e) {
                    }
                    try {
                        if (TextUtils.isEmpty(imei)) {
                            imei = tm.getDeviceId();
                        }
                    } catch (Throwable e) {
                    }

                    // 支持双卡的，如果有一张手机无法获取imei，会缺少一张卡的imei；有的手机第一张是空，第二张有下fix了
                    if (TextUtils.isEmpty(imei) && !TextUtils.isEmpty(imei2)) {
                        imei = imei2;
                    }
                    if (!TextUtils.isEmpty(imei)) {
                        imei = imei.trim();
                    }
                    if (!TextUtils.isEmpty(imei2)) {
                        imei2 = imei2.trim();
                    }
                }
            } catch (Exception e) {
                Log.e("DeviceInfor", "Error:" + e.getMessage());
            }
        }
        // Null when nothing could be read or the permission or agreement check failed.
        return imei;
    }

    /**
     * Runs the IMEI lookup only for its side effect on imei2. On SDK 29 and above that lookup
     * returns early, so imei2 keeps whatever it last held.
     */
    public static String getIMEI_2() {
        getIMEIOrNull();

        return imei2;
    }

    /**
     * Buckets the screen's pixel count, first taking the sides from DisplayMetrics if they are not
     * known yet. Example: 720×1280 = 921,600, which is at most 1,024,000, gives "16"; 1080×1920 =
     * 2,073,600 gives "19".
     */
    public static String getLCDType() {
        if (lcdType == null) {
            if (screenWidth == 0 || screenHeight == 0) {
                DisplayMetrics dm = AppState.getResources().getDisplayMetrics();
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                screenWidth = width < height ? width : height;
                screenHeight = width > height ? width : height;
            }
            int lcdValue = screenWidth * screenHeight;
            if (lcdValue <= 640 * 480) {
                lcdType = "10";
            } else if (lcdValue <= 720 * 720) {
                lcdType = "12";
            } else if (lcdValue <= 1280 * 800) {
                lcdType = "16";
            } else {
                lcdType = "19";
            }
        }
        return lcdType;
    }

    /**
     * Returns the code stored by init or setNetType without querying the system; the context is
     * only checked for null.
     */
    public static int getLastNetType(Context ctx) {
        if (ctx == null) {
            return -1;
        }
        return lastNetType;
    }

    /**
     * Scans interfaces in order and returns the first non-loopback address whose text has no ':',
     * which is an IPv4 address. It returns null when there is none or enumeration fails. The inner
     * break keeps a match; otherwise address is cleared so a rejected address is never returned.
     */
    public static InetAddress getLocalInetAddress() {
        InetAddress address = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    address = enumIpAddr.nextElement();
                    if (!address.isLoopbackAddress() && address.getHostAddress().indexOf(":") == -1) {
                        break;
                    }
                    address = null;
                }
                if (address != null) {
                    break;
                }
            }
        } catch (SocketException ex) {
            LogUtil.E("log", ex.getMessage());
        }
        return address;
    }

    /**
     * Returns the hardware address of the interface that holds the local IPv4 address, as
     * colon-separated uppercase hex; bytes 0x0A and 0xFF give "0A:FF". A fresh non-empty value is
     * saved in SocketPreferences. Any failure, including no address found, falls back to the saved
     * value or "".
     */
    public static String getLocalMacAddress() {

        if (!PrivacyDialogUtil.isAgreePrivacyDialog()) {
            return "";
        }

        String mac = "";
        try {
            InetAddress address = getLocalInetAddress();
            NetworkInterface netWork = NetworkInterface.getByInetAddress(address);
            // 如果存在硬件地址并可以使用给定的当前权限访问，则返回该硬件地址（通常是 MAC）。
            byte[] by = netWork.getHardwareAddress();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < by.length; i++) {
                if (i != 0) {
                    buffer.append(':');
                }
                String str = Integer.toHexString(by[i] & 0xFF);
                // 0 + str is string concatenation, which pads single hex digits, so 0x5 becomes
                // "05".
                buffer.append(str.length() == 1 ? 0 + str : str);
            }
            mac = buffer.toString().toUpperCase();
            if (!TextUtils.isEmpty(mac)) {
                SocketPreferences.getInstance().setString("wlan_mac_address", mac);
            }
        } catch (Throwable e) {
        }
        if (TextUtils.isEmpty(mac)) {
            mac = SocketPreferences.getInstance().getString("wlan_mac_address", "");
        }
        return mac;
    }

    /**
     * Takes one of three paths. The new method is used when AppState.useNewNavigationBar is set.
     * The vendor-ROM path returns the framework bar height only when the global setting says the
     * bar is shown. Otherwise it returns the real display size minus the app display size along
     * the long axis, or 0 while gestures are on; a real height of 2340 and an app height of 2208
     * in portrait give 132.
     */
    public static int getNavigationBarHeight(Activity aty) {
        if (aty == null) {
            return 0;
        }

        if (AppState.useNewNavigationBar) {
            return getNavigationBarHeightNew(aty);
        } else {
            // On this path a hidden bar falls through to the final return 0.
            if ((isEMUI() || DisplayConfig.isDiffScreenHuaWei()) && Build.VERSION.SDK_INT >= 17) {
                Resources res = aty.getResources();
                boolean hasNavigationBar = hasHWNavigationBar(aty);
                if (hasNavigationBar) {
                    return getDimensionPixelSizeByName(res, "navigation_bar_height");
                }
            } else {
                // 是否开启手势支持
                if (navigationGestureEnabled(aty)) {
                    return 0;
                }
                Display sDisplay = aty.getWindowManager().getDefaultDisplay();
                if (sDisplay == null) {
                    return 0;
                }
                int heightPixels = sDisplay.getHeight();
                int widthPixels = sDisplay.getWidth();
                int usableHeight = 0;
                int realHeightPixels = 0;
                int realWidthPixels = 0;
                DisplayMetrics dm = new DisplayMetrics();
                try {
                    // getRealMetrics is reached through reflection, and if that fails the height
                    // is reported as 0.
                    Class disp = Class.forName("android.view.Display");
                    Method method = disp.getMethod("getRealMetrics", new Class[]{DisplayMetrics.class});
                    method.invoke(sDisplay, dm);
                    realHeightPixels = dm.heightPixels;
                    realWidthPixels = dm.widthPixels;
                } catch (Exception e) {
                    LogUtil.E("log", e.getMessage());
                    return 0;
                }

                // Portrait compares heights; landscape compares widths.
                if (heightPixels > widthPixels) {
                    usableHeight = realHeightPixels - heightPixels;
                } else {
                    usableHeight = realWidthPixels - widthPixels;
                }
                return usableHeight;
            }
        }

        return 0;
    }

    /**
     * Reads the bar size from framework dimens: navigation_bar_height in portrait and
     * navigation_bar_width in landscape.
     */
    public static int getNavigationBarHeightNew(Activity aty) {
        Display sDisplay = aty.getWindowManager().getDefaultDisplay();
        int heightPixels = sDisplay.getHeight();
        int widthPixels = sDisplay.getWidth();
        if (heightPixels > widthPixels) {
            int id = aty.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            return aty.getResources().getDimensionPixelSize(id);
        }
        int widthId = aty.getResources().getIdentifier("navigation_bar_width", "dimen", "android");
        return aty.getResources().getDimensionPixelSize(widthId);
    }

    /**
     * Decodes getNetAndApnType: the last two digits are the APN code, the next two the telephony
     * type, and the two above those the network class. It returns 1 for WiFi, 2, 3 or 4 for class
     * 1, 2 or 3, and -1 when the APN code is 99; otherwise it falls back to the telephony type,
     * then the APN code. Example: 31301 gives APN 1, type 13 and class 3, so the result is 4.
     */
    public static int parserNetType() {
        int netType = getNetAndApnType(AppState.getAppContext());
        int apnType = netType % 100;
        int netWorkType = (netType / 100) % 100;
        int dataType = (netType / 10000) % 100;

        if (apnType == 99) {
            // APN网络无法获取
            return -1; // NET_WORK_UNKNOWN
        } else if (apnType == 3) {
            // WIFI网络
            return 1;
        } else if (dataType == 3) {
            return 4;
        } else if (dataType == 2) {
            return 3;
        } else if (dataType == 1) {
            return 2;
        } else {
            // With no known class, the telephony type is mapped by generation: GPRS-like types
            // give 2, UMTS, EVDO and HSPA-like types give 3, and LTE gives 4.
            switch (netWorkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return 2;

                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    break;

                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return 3;

                case TelephonyManager.NETWORK_TYPE_LTE:
                    return 4;

                default:
                    break;
            }

            // If the type is still unknown, the APN code is mapped: 0 to 2 and 8 to 10 give 2, and
            // 4 or 5 give 3. Any other code, such as 11, falls to the final test.
            switch (apnType) {
                case 0:
                case 1:
                case 2:
                    return 2;

                case 8:
                case 9:
                case 10:
                    return 2;

                case 4:
                case 5:
                    return 3;

                default:
                    break;
            }

            // Reached only with a class outside 1 to 3; a non-zero class together with a non-zero
            // type gives 3, and anything else gives -1.
            if (dataType != 0 && netWorkType != 0) {
                return 3;
            } else {
                return -1;
            }
        }
    }

    /**
     * Rebuilds the string unconditionally with the application context, unlike ensureURL, which
     * keeps a non-empty string.
     */
    public static String resetURL() {
        setURL(AppState.getAppContext());
        return url;
    }

    public static void setNetType(int type) {
        lastNetType = type;
    }

    /**
     * Builds the query string in a fixed parameter order and stores it in the url field only at
     * the end. Only model and release are URL-encoded, and the identifiers go through
     * EncryptUtil.encryptP7. A null oaid is appended as the text "null" by string concatenation.
     * The call also fills androidId, imei and appVersionCode through their lazy getters.
     */
    public static void setURL(Context aContext) {
        // Debug logging only; the p4 line prints AppConfig.p1, which is the value sent as p4.
        if (AppState.debugToastEnabled) {
            String p3State = "DeviceInfor p3 is ";
            String p4State = "DeviceInfor p4 is ";
            Log.e("params verify", p3State + AppConfig.p3);
            Log.e("params verify", p4State + AppConfig.p1);
        }
        String url = "";
        url += "pc=" + 10;
        url += "&p2=" + AppConfig.p2;
        url += "&p3=" + AppConfig.p3;
        url += "&p4=" + AppConfig.p1;
        // Computes the LCD bucket on demand when init has not set it yet.
        url += "&p5=" + (TextUtils.isEmpty(lcdType) ? getLCDType() : lcdType);
        url += "&p7=" + EncryptUtil.encryptP7(getDeviceId());
        url += "&p9=" + DeviceInforPlugin.simType;
        url += "&p16=" + urlEncode(DeviceInforPlugin.model); // 设备类型
        // p21 is the packed network code that parserNetType decodes.
        url += "&p21=" + getNetAndApnType(aContext); // 网络类型 + APN
        url += "&p22=" + urlEncode(DeviceInforPlugin.release); // OS
        url += "&p25=" + getAppVersionCode(aContext);
        // p28-OAID：匿名设备标识符
        url += "&p28=" + oaid;
        // p29-secret
        url += "&p29=" + AppConfig.appSecret;
        // P30 - 真实IMEI
        url += "&p30=" + EncryptUtil.encryptP7(getIMEIOrNull());

        url += "&p31=" + EncryptUtil.encryptP7(getAndroidId());
        // 主进程名
        url += "&p33=" + AppState.mainProcessName;
        // 获取设备厂商
        url += "&p34=" + Build.BRAND;
        // The local url shadows the field, and only this assignment publishes the finished string.
        DeviceInforPlugin.url = url;
    }

    /**
     * Looks up a static setGestureNavMode by reflection in two vendor class locations and returns
     * true when either exists. Lookup failures are only printed.
     */
    public static boolean hasGestureNavMode() {

        Method setGestureNavModeMethod = null;
        try {
            Class HwWindowManagerClass = Class.forName("com.huawei.android.view.HwWindowManager");
            setGestureNavModeMethod = HwWindowManagerClass.getMethod("setGestureNavMode", Context.class, int.class, int.class, int.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (setGestureNavModeMethod == null) {
            try {
                Class WindowManagerExClass = Class.forName("com.huawei.android.app.WindowManagerEx");
                setGestureNavModeMethod = WindowManagerExClass.getMethod("setGestureNavMode", Context.class, int.class, int.class, int.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (setGestureNavModeMethod == null) {
            return false;
        }

        return true;
    }

    /**
     * Repeats the lookup and invokes the static method with one fixed argument triple to enable
     * and another to disable. Returns false when the method is unsupported or the call throws, and
     * true otherwise.
     */
    public static boolean setGestureNavMode(boolean enableGestureNav) {
        if (hasGestureNavMode()) {
            Method setGestureNavModeMethod = null;
            try {
                Class HwWindowManagerClass = Class.forName("com.huawei.android.view.HwWindowManager");
                setGestureNavModeMethod = HwWindowManagerClass.getMethod("setGestureNavMode", Context.class, int.class, int.class, int.class);
            } catch (Exception e) {
            }

            if (setGestureNavModeMethod == null) {
                try {
                    Class WindowManagerExClass = Class.forName("com.huawei.android.app.WindowManagerEx");
                    setGestureNavModeMethod = WindowManagerExClass.getMethod("setGestureNavMode", Context.class, int.class, int.class, int.class);
                } catch (Exception e) {
                }
            }

            if (setGestureNavModeMethod != null) {
                try {
                    if (enableGestureNav) {
                        setGestureNavModeMethod.invoke(null, AppState.getAppContext(), 1, 1, 1);
                    } else {
                        setGestureNavModeMethod.invoke(null, AppState.getAppContext(), 2, 2, 1);
                    }
                } catch (Exception e) {
                    LogUtil.e("setGestureNavMode fail", e);
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true for a null context or below API 17. Otherwise the bar counts as present unless
     * the global navigationbar_is_min setting is non-zero.
     */
    public static boolean hasHWNavigationBar(Context context) {
        if (context == null || Build.VERSION.SDK_INT < 17) {
            return true;
        }
        return Settings.Global.getInt(context.getContentResolver(), "navigationbar_is_min", 0) == 0;
    }

    /**
     * Compares the real display size, fetched through getRealSize by reflection, with the app
     * display size. In portrait only the heights are compared, while in landscape both sides must
     * match for a false result. A reflective failure counts as a bar being present.
     */
    public static boolean hasNavigationBar(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d == null) {
            return false;
        }
        int realHeight = d.getHeight();
        int realWidth = d.getWidth();
        try {
            Method method = Display.class.getMethod("getRealSize", Point.class);
            Point point = new Point();
            method.setAccessible(true);
            method.invoke(d, point);
            int screenHeight = 0;
            if (realHeight > realWidth) {
                screenHeight = point.y;
                if (screenHeight == realHeight) {
                    return false;
                }
                return true;
            }
            screenHeight = point.x;
            if (screenHeight == realWidth && point.y == realHeight) {
                return false;
            }
            return true;
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
        }
        return true;
    }

    /**
     * Long side of the screen regardless of orientation, computed on first use; DisplayWidth gives
     * the short side.
     */
    public static int DisplayHeight() {
        if (screenHeight == 0) {
            initDisplayMetrics();
        }
        return screenHeight;
    }

    /**
     * Height in the current orientation, read from the default display each time, unlike
     * DisplayHeight().
     */
    public static int DisplayHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int Height = dm.heightPixels;
        return Height;

    }

    public static int DisplayWidth() {
        if (screenWidth == 0) {
            initDisplayMetrics();
        }
        return screenWidth;
    }

    public static int DisplayWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int Width = dm.widthPixels;
        return Width;

    }

    /**
     * Redoes its work on later calls only while a screen side is still 0. Build info must be read
     * before ensureURL, because setURL reads model and release. Any exception is logged and
     * initialized is still set, so fields after the failing step keep their defaults.
     */
    public static synchronized void init(Context ctx) {
        try {
            if (initialized && screenWidth != 0 && screenHeight != 0) {
                return;
            }
            apkPackageName = ctx.getPackageName();
            if (TextUtils.isEmpty(apkPackageName)) {
                apkPackageName = "";
            }

            initBuildInfo();

            initDeviceInfo(ctx);

            // app名称
            getAPPName(ctx);

            // 获取VersionCode
            getAppVersionCode(ctx);

            // Seeds lastNetType with the raw code so that getLastNetType has a value before any
            // caller sets it.
            setNetType(getNetTypeImmediately(ctx));

            ensureURL(ctx);
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
        }
        initialized = true;
    }

    public static int getNetTypeImmediately(Context ctx) {
        return getNetTypeImmediately(ctx, null);
    }

    /**
     * Returns an APN-style code: 3 for WiFi, a fixed number for each known mobile APN name, 1 for
     * an empty or unknown APN or another connected type, and -1 with no network. A NetworkInfo
     * passed in is used as is; otherwise the active one is fetched, and a throw during that fetch
     * returns 1.
     */
    public static int getNetTypeImmediately(Context ctx, NetworkInfo activeNetInfo) {
        if (ctx == null) {
            return -1;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = activeNetInfo;

        if (netInfo == null) {
            // 有些手机千奇百怪
            try {
                netInfo = cm.getActiveNetworkInfo();
            } catch (Throwable e) {
                LogUtil.E("log", e.getMessage());
                return 1;
            }

        }
        if (netInfo == null) {
            return -1;
        }
        if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return 3;
            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String apn = netInfo.getExtraInfo();
                if (TextUtils.isEmpty(apn)) {
                    return 1;
                }
                apn = apn.toLowerCase();
                if (apn.equals("cmwap")) {
                    return 0;
                } else if (apn.equals("cmnet")) {
                    return 1;
                } else if (apn.equals("3gwap")) {
                    return 4;
                } else if (apn.equals("3gnet")) {
                    return 5;
                } else if (apn.equals("uniwap")) {
                    return 2;
                } else if (apn.equals("uninet")) {
                    return 8;
                } else if (apn.equals("ctwap")) {
                    return 9;
                } else if (apn.equals("ctnet") || apn.equals("#777")) {
                    return 10;
                } else if (apn.equals("ctlte")) {
                    return 11;
                }
            }
            return 1;
        }

        // When the network is not connected, all networks are scanned for a connected mobile one,
        // and its APN is mapped the same way.
        final NetworkInfo[] netInfos = cm.getAllNetworkInfo();
        if (netInfos == null)
            return -1;
        for (int i = 0, size = netInfos.length; i < size; ++i) {
            if (netInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                if (netInfos[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                    String apn = netInfos[i].getExtraInfo();
                    if (TextUtils.isEmpty(apn)) {
                        return 1;
                    }
                    apn = apn.toLowerCase();
                    if (apn.equals("cmwap")) {
                        return 0;
                    } else if (apn.equals("cmnet")) {
                        return 1;
                    } else if (apn.equals("3gwap")) {
                        return 4;
                    } else if (apn.equals("3gnet")) {
                        return 5;
                    } else if (apn.equals("uniwap")) {
                        return 2;
                    } else if (apn.equals("uninet")) {
                        return 8;
                    } else if (apn.equals("ctwap")) {
                        return 9;
                    } else if (apn.equals("ctnet") || apn.equals("#777")) {
                        return 10;
                    }
                    return 1;
                }
            }
        }
        return -1;
    }

    /**
     * Null-safe wrapper that queries fresh on each call, unlike getLastNetType.
     */
    public static int getNetType(Context ctx) {
        if (ctx == null) {
            return -1;
        }
        return (getNetTypeImmediately(ctx));
    }

    public static int getOAIDErrCode() {
        return oaidErrCode;
    }

    public static String getOaid() {
        return oaid;
    }

    /**
     * Fills deviceId from telephony if it is empty, trying slot 1 after the slot-less call. If it
     * is still empty, it falls back to the getDeviceId chain, so the result is never null.
     */
    public static String getOriginIMEI() {
        Log.i("DeviceInfor", "getOriginIMEI ");
        if (TextUtils.isEmpty(deviceId)) {
            try {
                if (PermissionHelper.checkPermission(Manifest.permission.READ_PHONE_STATE) && PrivacyDialogUtil.isAgreePrivacyDialog()) {
                    TelephonyManager tm = (TelephonyManager) AppState.appContext.getSystemService(Context.TELEPHONY_SERVICE);
                    deviceId = tm.getDeviceId();
                    try {
                        if (TextUtils.isEmpty(deviceId)) {
                            deviceId = tm.getDeviceId(1);
                        }
                    } catch (Throwable e) {
                    }
                }
            } catch (Exception e) {
                Log.e("DeviceInfor", "Error:" + e.getMessage());
            }
        }

        if (TextUtils.isEmpty(deviceId)) {
            return getDeviceId();
        }
        return deviceId;
    }

    /**
     * Packs both codes as APN code + 100 × (telephony type + 100 × class). Example: WiFi code 3
     * with type 13 and class 3 gives 3 + 31300 = 31303. Any throw returns 99, which parserNetType
     * treats as unknown.
     */
    public static int getNetAndApnType(Context ctx) {
        int netType;// NetWork Type + APN Type
        try {
            // NetWorkType
            int netWorkType = getNetworkClassAndType(ctx);
            // APN
            int apnType = getNetTypeCode(ctx);
            netType = apnType + (netWorkType * 100);
        } catch (Throwable e) {
            return 99;
        }
        return netType;
    }

    /**
     * Returns false below API 19. Otherwise it returns false in landscape, or when the real height
     * equals the app height and no bar was detected. It returns true when the display is missing,
     * reflection fails, or a bar is known. A detected bar is remembered in SocketPreferences, and
     * this code only ever sets that flag to true.
     */
    public static boolean isCanImmersive(Context context) {
        if (Build.VERSION.SDK_INT >= 19) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay();
            if (d == null) {
                return true;
            }

            int realHeight = d.getHeight();
            int realWidth = d.getWidth();
            int screenHeight = 0;
            try {
                Method method = Display.class.getMethod("getRealSize", Point.class);
                Point point = new Point();
                method.setAccessible(true);
                method.invoke(d, point);
                screenHeight = point.y;
                if (realHeight <= realWidth) {
                    return false;
                }
            } catch (Exception e) {
                LogUtil.E("log", e.getMessage());
                return true;
            }
            // 通过缓存或导航栏背景视图判断是否存在导航栏
            boolean def = false;
            try {
                def = SocketPreferences.getInstance().getBoolean("HAS_NAVIGATIONBAR", false);
                if (!def) {
                    // Probes the current activity's decor view; an exception here leaves def as it
                    // was read from preferences.
                    def = AppState.getCurrActivity().getWindow().getDecorView()
                            .findViewById(android.R.id.navigationBarBackground) != null;
                    if (def) {
                        SocketPreferences.getInstance().setBoolean("HAS_NAVIGATIONBAR", true);
                    }
                }
            } catch (Exception e) {
                LogUtil.E("log", e.getMessage());
            }
            if (screenHeight == realHeight && !def) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Parses build.prop under the system root directory. Returns true when the vendor API level
     * key exists, and false when the key is absent or the file cannot be read.
     */
    public static boolean isEMUI() {
        boolean flag = false;
        try {
            Properties prop = new Properties();
            try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
                prop.load(in);
            }
            String hwv = prop.getProperty("ro.build.hw_emui_api_level", null);
            if (hwv != null) {
                flag = true;
            }
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Estimates a need of 28 bytes per screen pixel (7 × 4) and calls memory low when that exceeds
     * half the maximum heap. Example: 1080×1920 × 28 = 58,060,800 bytes against a 256 MB heap,
     * half of which is 134,217,728, is not low.
     */
    public static boolean isLowMemory(Context ctx) {
        long memorySize = Runtime.getRuntime().maxMemory();
        WindowManager manager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        final int memoryNeedKB = manager.getDefaultDisplay().getWidth() * manager.getDefaultDisplay().getHeight() * 7 * 4; // count in byte
        boolean lowMemory = memoryNeedKB > memorySize / 2;
        return lowMemory;
    }

    /**
     * True when the active network is connected or connecting; false for a null context, a missing
     * service, or a throw.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            return false;
        }
        ConnectivityManager mgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr == null) {
            return false;
        }
        try {

            NetworkInfo ni = mgr.getActiveNetworkInfo();
            boolean result = ni != null && ni.isConnectedOrConnecting();
            return result;

        } catch (Throwable e) {
            LogUtil.E("isNetworkAvailable", e.getMessage());
        }
        return false;
    }

    /**
     * True only when the SIM state is READY; the context must not be null.
     */
    public static boolean isSimReady(Context ctx) {
        boolean result = false;
        TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null) {
            if (telManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True for the large and xlarge screen-size classes, read from the resource configuration
     * rather than the cached diagonal.
     */
    public static boolean isTabletDevice() {
        int screenLayout = AppState.getResources().getConfiguration().screenLayout;
        return ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * Reads the brand key from Global, then System, then Secure settings, taking the first
     * non-zero value; below API 17 the result is always false.
     */
    public static boolean navigationGestureEnabled(Context context) {
        int val = 0;
        if (Build.VERSION.SDK_INT >= 17) {
            val = Settings.Global.getInt(context.getContentResolver(), getDeviceInfo(), 0);
            if (val == 0) {
                val = Settings.System.getInt(context.getContentResolver(), getDeviceInfo(), 0);
            }
            if (val == 0) {
                val = Settings.Secure.getInt(context.getContentResolver(), getDeviceInfo(), 0);
            }
        }
        boolean result = val != 0;
        return result;
    }

    /**
     * Holds the class lock, the same one that static synchronized init uses, so the string is not
     * built while init runs.
     */
    public static String getURL(Context aContext) {
        synchronized (DeviceInforPlugin.class) {
            return ensureURL(aContext);
        }
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static String getRomId() {
        return romId;
    }

    /**
     * The first two tests use the rounded diagonal and the rest use the unrounded one. Example:
     * 6.5 in rounds to 7, so it passes the first two tests, and it is SIX because 6.5 < 7.
     */
    public static ScreenInch getScreenInch() {
        if (screenInch < 4) {
            return ScreenInch.THREE;
        } else if (screenInch < 5) {
            return ScreenInch.FOUR;
        } else if (screenInchSize < 6) {
            return ScreenInch.FIVE;
        } else if (screenInchSize < 7) {
            return ScreenInch.SIX;
        } else if (screenInchSize < 8) {
            return ScreenInch.SEVEN;
        } else {
            return ScreenInch.TEN;
        }
    }

    public static float getScreenInchF() {
        return screenInchSize;
    }

    public static String getSimType() {
        return simType;
    }

    /**
     * Formats the current thread's frames as "class.method() line", joined by " <- " and a line
     * break; the frames include this method itself.
     */
    public static String getStackTrace() {

        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        if (elements == null) {
            return "no stack...";
        }

        StringBuffer buf = new StringBuffer();

        for (StackTraceElement e : elements) {
            if (buf.length() > 0) {
                buf.append(" <- ");
                buf.append(System.getProperty("line.separator"));
            }
            buf.append(MessageFormat.format("{0}.{1}() {2}", e.getClassName(),
                    e.getMethodName(), e.getLineNumber()));
        }
        return buf.toString();
    }

    /**
     * Applies UTF-8 form encoding, so spaces become '+'; "Model X 2" gives "Model+X+2". A null
     * input comes back as null through the caught NullPointerException.
     */
    public static String urlEncode(String original) {
        String ret = original;
        try {
            ret = URLEncoder.encode(original, "utf-8");
        } catch (UnsupportedEncodingException | NullPointerException e) {
        }
        return ret;
    }

}
