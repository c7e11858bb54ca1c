/*
 * Wraps PackageManager lookups and system intents to query installed packages, parse APK files,
 * install, uninstall and launch apps, and open URLs. The status, update and installed checks build
 * on getApkPackageInfo, which returns null for an unknown package, and then compare the returned
 * versionCode or versionName. Most failures are swallowed and turned into a fallback value (100,
 * -1, 0, empty string, false or null), and which one differs from method to method. install checks
 * the file, then picks a FileProvider or file URI by platform level before handing the APK to the
 * system installer.
 */
package com.torbedor.iReader.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.service.ScreenFilterService;

import dalvik.system.DexClassLoader;

import java.io.File;

/**
 * apk相关工具包<br>
 * 支持安装/查询apk信息等功能
 */
public class ApkUtils {

    public static final int checkAppStatusWithoutVersion(Context context, String packageName, String downloadSign) {
        // 100 means not installed, and it is also the result when the lookup throws; 300 means
        // installed; 301 means installed with a versionName that carries downloadSign as a suffix.
        int status = 100;
        try{
            PackageInfo packageInfo = getApkPackageInfo(context, packageName);
            if (packageInfo != null) {
                if (packageInfo.versionName != null) {
                    // Example: versionName "2.1_dl" with downloadSign "_dl" gives 301, while "2.1"
                    // gives 300; an empty downloadSign always falls to 300.
                    if (packageInfo.versionName.endsWith(downloadSign) && !TextUtils.isEmpty(downloadSign)) {
                        status = 301;
                    } else {
                        status = 300;
                    }
                } else {
                    status = 300;
                }
            }
        }catch (Exception e){
        }
        return status;
    }

    public static final String getApkName(Context context) {
        try {
            // Reads the label of the running app's own package, not of any other package.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            return (String) context.getPackageManager().getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
        }
        // An empty string is returned when the app's own package cannot be found.
        return "";
    }

    public static final PackageInfo getApkPackageInfo(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // Only NameNotFoundException is caught here, so callers treat null as not installed;
            // other runtime failures still propagate to the caller.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo;
    }

    public static final int getApkVersionCode(Context context) {
        String packageName = getPackageName(context);
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
        }
        // -1 marks a failed lookup, unlike getAppVersionCode, which falls back to 0.
        return -1;
    }

    public static final String getApkVersionName(Context context) {
        String packageName = getPackageName(context);
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
        }
        return "";
    }

    public static final int getAppVersionCode(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        int verCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            verCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // 0 is returned when the package is not installed.
        return verCode;
    }

    public static final String getAppVersionName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        String verName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            verName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The empty string stays only when the package is missing; an installed package may still
        // report a null versionName.
        return verName;
    }

    public static final String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static final boolean hasDefaultBrowser(Context context) {
        try {
            // Probes one fixed browser component; a device whose browser lives under another
            // package reports false.
            ComponentName name = new ComponentName("com.android.browser"
                    , "com.android.browser.BrowserActivity");
            ActivityInfo info = context.getPackageManager().getActivityInfo(name, 0);
            if (info != null) {
                return true;
            }
        } catch (Throwable e) {

        }
        return false;
    }

    /**
     * 是否需要更新
     */
    public static final boolean hasUpdate(Context context, String src, int vCode) {
        boolean update = false;
        PackageInfo pkgInfo = getApkPackageInfo(context, src);
        // A missing package never counts as needing an update. Example: installed versionCode 5
        // with vCode 6 gives true; 6 with 6 gives false.
        if (pkgInfo != null && pkgInfo.versionCode < vCode) {
            update = true;
        } else {
            update = false;
        }
        return update;
    }

    public static final void install(Context context, String apkPath) {
        install(context, apkPath, true);
    }

    public static final boolean isApkUpdate(Context context, String packageName, int versionCode) {
        if (StringUtil.isEmptyNull(packageName)) {
            return false;
        }
        try {
            // For a package that is not installed this dereferences null; the catch below turns
            // that into false.
            int currentVerCode = getApkPackageInfo(context, packageName).versionCode;
            return currentVerCode < versionCode;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isInstalled(Context context, String packageName, int versionCode) {
        boolean installed = false;
        try {
            // Uses the exact-version overload, so the package counts as installed only when its
            // versionCode equals versionCode, not when it is newer.
            PackageInfo info = getApkPackageInfo(context, packageName, versionCode);
            if (null != info) {
                installed = true;
            }
        } catch (Exception e) {
            return false;
        }
        return installed;
    }

    public static final boolean isInstalledVersion(Context context, String packageName,
                                                   int versionCode) {
        try {
            PackageInfo info = getApkPackageInfo(context, packageName);
            if (info == null) {
                return false;
            } else {
                // Accepts the requested version or anything newer. Example: requested 10,
                // installed 12 gives true; installed 9 gives false.
                return versionCode <= info.versionCode;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static final PackageInfo loadApkPackageInfo(Context context, String pkgPath) {
        if (StringUtil.isEmptyNull(pkgPath)) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            // Parses an APK file on disk rather than an installed package; GET_ACTIVITIES also
            // fills in the activity list. A file that cannot be parsed gives null.
            PackageInfo pkgInfo = pm.getPackageArchiveInfo(pkgPath
                    , PackageManager.GET_ACTIVITIES);
            return pkgInfo;
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return null;
    }

    public static final Class<?> loadPackageClass(Context context, String path, String className)
            throws Exception {
        String libPath = context.getApplicationInfo().dataDir;
        // The app data directory serves as the optimized-output directory, no native library path
        // is given, and the parent is the system class loader rather than the app's own, so the
        // loaded class resolves against that parent, not this app's classes.
        DexClassLoader classloader = new DexClassLoader(path, libPath,
                null, ClassLoader.getSystemClassLoader());

        return classloader.loadClass(className);
    }

    public static final boolean onVerifyApk(Context mContext, String pkgPath) {
        if (StringUtil.isEmptyNull(pkgPath)) {
            return false;
        }
        PackageInfo pkgInfo = loadApkPackageInfo(mContext, pkgPath);
        // An APK passes only when PackageManager can parse it; no signature or version is
        // compared.
        if (pkgInfo != null) {
            return true;
        }
        return false;
    }

    public static final void openApk(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent it = packageManager.getLaunchIntentForPackage(packageName);
            // A package with no launch activity yields a null intent, and the failure this causes
            // is caught and logged.
            context.startActivity(it);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public static final void openBrower(Context context, String url) {
        if (StringUtil.isEmptyNull(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets a non-Activity context start the viewer; a URL no app can handle still
        // throws out of this method.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    public static final void uninstall(Context context, String packageName) {
        // ACTION_DELETE with a "package:" URI opens the system uninstall prompt; removal happens
        // only if the user confirms it.
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(uninstallIntent);
    }

    public static final PackageInfo getApkPackageInfo(Context context, String packageName, int versionCode) {
        try {
            PackageInfo info = getApkPackageInfo(context, packageName);
            // A missing package makes info null, and the caught exception turns that into null, as
            // does any version mismatch.
            if (info.versionCode == versionCode) {
                return info;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static final void install(Context context, String apkPath, boolean needVerify) {
        // The screen filter service is stopped before any check, so even an empty path stops it.
        ScreenFilterService.stopService(context);
        if (StringUtil.isEmptyNull(apkPath)) {
            return;
        }
        // Opens the file's permissions to 755, presumably so the separate installer process can
        // read it.
        FileUtil.chmod("755", apkPath);
        // Lowercased only for the extension check; the original path is still used to open the
        // file.
        String terminalFileName = apkPath.toLowerCase();
        //更新，安装的是排除非apk
        if (needVerify) {

            // With needVerify false, any readable file is handed to the installer whatever its
            // name.
            if (!FileUtil.isApk(terminalFileName)) return;
        }

        File file = new File(apkPath);
        if (!file.exists() || !file.canRead()) return;

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= 24) {
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is mainProcessName plus ".provider" and must match the provider
            // declared in the manifest, or getUriForFile throws.
            i.setDataAndType(FileProvider.getUriForFile(context, AppState.mainProcessName + ".provider", file), "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(
                    Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        }
        context.startActivity(i);
    }

    /**
     * 判断某个app 是否已安装
     */
    public static final boolean isInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            // Any package version counts; only a failed lookup gives false.
            if (null != getApkPackageInfo(context, packageName))
                installed = true;
        } catch (Exception e) {
        }
        return installed;
    }

    public static void openApk(Context context, String packageName, String params) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            // A null launch intent makes putExtra throw, and the catch below drops it silently
            // with nothing logged, unlike the two-argument openApk.
            intent.putExtra("LaunchParam", params);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
