/*
 * Builds the file paths a plugin's files live under and manages a small "pathinfo" file that names
 * the plugin's current version subfolder. getPlugDir is the root for most paths: a plugin whose
 * name starts with "pluginweb", "module_" or "hotfix", or is "plugin_tts", goes under the inside
 * plugin path, and any other name goes under the plugin base dir. getPathInfo and writePathInfo
 * use that root, getAPKPath adds the pathinfo and an extension to it, and unZipPlugin extracts
 * into it. The class also picks native library folders by CPU type, caching the result in a static
 * field, builds dex cache paths, deletes files, loads plugin Resources through reflection, and
 * applies window and activity animations.
 */
package com.torbedor.iReader.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;

import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.Slide.SlideRow;
import com.torbedor.iReader.Slide.SlideRowChildren;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.fileDownload.DownloadPaths;
import com.torbedor.iReader.hotfix.PluginPath;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.ZipUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 插件
 */
public class PluginUtil {


    public static void setBookDetailWindowAnim(Window w) {
        w.setWindowAnimations(R.style.Animation_menuMore);
    }

    /**
     * Gives the plugin's folder under the inside plugin path with no version subfolder, e.g. name
     * "abc" gives "<inside path>abc/".
     */
    public static String getInsidePlugDir(String pName) {
        return AppPaths.getInsidePluginPath() + pName + "/";
    }

    public static String getAPKPath(String pluginName) {

        // Reads the pathinfo file from disk on each call, so the result follows the latest
        // writePathInfo.
        return getAPKPath(pluginName, getPathInfo(pluginName));
    }

    /**
     * An empty or null pathinfo falls back to the stored file. Web and hotfix plugins get ".apk"
     * and the rest get ".jar", e.g. "pluginweb_search" with pathinfo "v2" gives "<plugin
     * dir>v2.apk", while "plugin_x" gives "<base dir>plugin_x/v2.jar".
     */
    public static String getAPKPath(String pluginName, String pathinfo) {
        String perfix = getPlugDir(pluginName);
        if (TextUtils.isEmpty(pathinfo)) {
            pathinfo = getPathInfo(pluginName);
        }
        return isWebPlugin(pluginName) || isHotFix(pluginName) ? (perfix + pathinfo + ".apk") : perfix + pathinfo + ".jar";
    }

    public static String getFinalSoName(String pluginName, String fileName) {
        return PluginPath.getFinalSoName(pluginName, fileName);
    }

    /**
     * 获取zip包路径
     *
     * @param pName
     */
    public static String getZipPath(String pName) {
        // Web and hotfix archives sit inside the plugin's own directory, named after the plugin,
        // and all other plugins use the general download location.
        if (PluginUtil.isWebPlugin(pName) || isHotFix(pName)) {
            return getPlugDir(pName) + pName;
        } else {
            return DownloadPaths.getDownloadFullPath(pName);
        }
    }

    public static String getDiffZipPath(String pName) {
        // The diff patch sits beside the full archive, e.g. "<plugin dir>pluginweb_search" becomes
        // "<plugin dir>pluginweb_search.diff".
        return getZipPath(pName) + ".diff";

    }

    public static String getOldVersionZipPath(String pName) {
        // The ".i" file is kept in the base dir whatever the plugin type, so it is not under the
        // folder that getPlugDir returns for web, hotfix or tts plugins.
        return AppPaths.getPluginBaseDir() + pName + ".i";
    }

    public static String getLibFileInside(String pluginName) {
        String pathInfo = PluginUtil.getPathInfo(pluginName);

        return getLibFileInside(pluginName, pathInfo);
    }

    /**
     * Computed once and then served from the static cache; the value is 1 on a 32-bit process and
     * 4 on a 64-bit one, which getLibFile maps to "lib/armeabi" and "lib/arm64-v8a".
     */
    public static int getCpuArchitecture() {
        if (cpuArchType != -1) return cpuArchType;
        cpuArchType = 1;
        if (is64Cpu()) {
            cpuArchType = 4;
        }
        LogUtil.D("huangyuan", "CPUTYPE:" + cpuArchType);
        return cpuArchType;
    }

    // CPU 架构
    static int cpuArchType = -1;

    /**
     * getCpuArchitecture only produces 1 or 4; the other cases are reached only by direct callers,
     * and any unlisted code falls back to the armeabi folder.
     */
    public static String getLibFile(int cpuArchType) {
        switch (cpuArchType) {
            case 1:
                return "lib/armeabi";
            case 2:
                return "lib/x86/";
            case 3:
                return "lib/mips/";
            case 4:
                return "lib/arm64-v8a";
            default:
                return "lib/armeabi/";
        }
    }

    public static String getLibFileInside(String pluginName, String pathInfo) {

        // Example: plugin "p", pathinfo "v2" on a 64-bit process gives "<inside
        // path>p/v2/lib/arm64-v8a".
        return AppPaths.getInsidePluginPath() + pluginName + "/" + pathInfo + "/" + getLibFile(getCpuArchitecture());
    }

    /**
     * Moves a plugin folder from the base dir to the inside plugin path, and does nothing if the
     * old folder is missing. The delete runs after the copy call returns, whatever that call did.
     */
    public static void movePluginDir(String pluginName) {
        String oldDir = AppPaths.getPluginBaseDir() + pluginName + File.separator;
        String newDir = AppPaths.getInsidePluginPath() + pluginName + File.separator;

        File dir = new File(oldDir);
        if (!dir.exists()) {
            return;
        }
        FileUtil.copyFolder(oldDir, newDir);
        FileUtil.deleteDirectory(dir);

        if (AppState.DEBUG) {
            LogUtil.D("字节tts", "movePluginDir: \n"
                    + "pluginId:" + pluginName + "\n"
                    + "oldDir:" + oldDir + "\n"
                    + "newDir:" + newDir);
        }
    }

    /**
     * Returns the whole file decoded as UTF-8, or null when the file is missing or the read throws
     * before decoding.
     */
    public static String getPathInfo(String pName) {

        BufferedInputStream inStream = null;
        ByteArrayOutputStream outputStream = null;
        String ret = null;
        String infoPath = getPlugDir(pName) + "pathinfo";
        try {
            if (FileUtil.isExist(infoPath)) {
                inStream = new BufferedInputStream(new FileInputStream(infoPath));
                outputStream = new ByteArrayOutputStream();
                int buffersize = 4096;
                byte[] buffer = new byte[buffersize];
                int len = -1;
                // read returns -1 only at end of file, so the loop keeps every chunk of up to 4096
                // bytes until then.
                while ((len = inStream.read(buffer, 0, buffersize)) > -1) {
                    outputStream.write(buffer, 0, len);
                }
                ret = new String(outputStream.toByteArray(), "UTF-8");
                outputStream.close();
            }
        } catch (Exception e) {
            // read failure: return whatever was read so far
        } finally {
            FileUtil.close(inStream);
            FileUtil.close(outputStream);
        }
        return ret;
    }

    /**
     * Only the top 8 bits of the resource id pick the plugin, e.g. any id whose top byte is 116
     * maps to "pluginwebdiff_common". Ids with an unlisted top byte give null.
     */
    private static String getPluginNameByCode(int code) {
        switch (code >> 24) {
            case 112:
                return "pluginwebdiff_bookstore3";
            case 0x7b:
                return "pluginwebdiff_pdf";
            case 0x7c:
                return "pluginwebdiff_bookdetail";
            case 118:
                return "pluginwebdiff_bookstore";
            case 117:
                return "pluginwebdiff_bookshelfcard";
            case 116:
                return "pluginwebdiff_common";
            case 115:
                return "pluginwebdiff_mine";
            case 114:
                return "pluginwebdiff_bookstore2";
            case 119:
                return "pluginwebdiff_group";
            case 104:
                return "pluginwebdiff_bookshelf";
            case 105:
                return "pluginweb_bookbrowser";
            case 120:
                return "pluginwebdiff_config";
            case 121:
                return "pluginweb_search";
            case 111:
                return "pluginwebdiff_ad";
            default:
                return null;
        }
    }

    /**
     * Scans the slide manager's plugin list for the first entry whose name matches regardless of
     * case and has a version. That version is parsed as a double ("3.5" gives 3.5), and 0 comes
     * back for an empty name, no match or text that can't be parsed.
     */
    public static double getPluginNewestVersion(String pName) {
        if (TextUtils.isEmpty(pName)) return 0d;
        double ret = 0d;
        SlideRow sliderow = SlideManager.getInstance().getPluginList();

        if (sliderow != null && !sliderow.isEmpty()) {
            for (SlideRowChildren src : sliderow.mArrayList) {
                if (src != null && pName.equalsIgnoreCase(src.mName) && src.mVersion != null) {
                    try {
                        ret = Double.parseDouble(src.mVersion);
                        return ret;
                    } catch (NumberFormatException e) {
                        return ret;
                    }
                }
            }

        }
        return ret;
    }

    /**
     * 获取插件中的Resource
     */
    public static Resources getPluginResource(int resId) {
        try {
            // Resolves which plugin owns the id. The APK path uses the pathinfo of the diff plugin
            // already loaded, not the stored file, so resources match the running code.
            String pName = getPluginNameByCode(resId);
            if (!TextUtils.isEmpty(pName)) {
                // A fresh AssetManager is filled through the reflected addAssetPath. The new
                // Resources borrows the app's display metrics and configuration, and each call
                // builds a separate instance.
                AssetManager assetMag = AssetManager.class.newInstance();
                Method m = assetMag.getClass().getMethod("addAssetPath", new Class[]{String.class});
                m.invoke(assetMag, new Object[]{getAPKPath(pName, PluginManager.getLoadedDiffPluginPathinfo(pName))});
                Resources self = AppState.getResources();

                return new Resources(assetMag, self.getDisplayMetrics(), self.getConfiguration());
            }
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
        }
        // Reached when the id maps to no plugin or any step above throws.
        return null;
    }

    /**
     * Holds plugins marked by setBooklistAdded. It is public and static, so every caller shares
     * one map.
     */
    public static Map<String, Boolean> booklistAddedMap = new HashMap<String, Boolean>();

    public static void setBooklistAdded(String plugin) {
        booklistAddedMap.put(plugin, true);
    }

    public static boolean isBooklistAdded(String plugin) {
        // The containsKey check stops a missing key from unboxing null; an absent plugin reads as
        // false.
        return (booklistAddedMap.containsKey(plugin) && booklistAddedMap.get(plugin));
    }

    public static boolean isTtsPlugin(String pName) {

        return "plugin_tts".equals(pName);
    }

    /**
     * An empty key gives the dex cache root itself, otherwise a subfolder named by the key, and
     * the folder is created when it is missing.
     */
    public static String getDexCacheParentDirectPath(String key) {

        String path;
        if (TextUtils.isEmpty(key)) {
            path = AppPaths.getDexCacheParentDirectPath();
        } else {
            path = AppPaths.getDexCacheParentDirectPath() + key + "/";
        }
        if (!FileUtil.isDirExist(path)) {
            FileUtil.createDirWithFile(path);
        }
        return path;
    }

    public static String getDexCacheFilePath(String key, String fileName) {

        // Example: key "k" and fileName "main" give "<dex cache root>k/main.dex", with the folder
        // made first as a side effect.
        return getDexCacheParentDirectPath(key) + fileName + ".dex";
    }

    /**
     * Deletes only the regular files directly inside; subdirectories and their contents stay. A
     * missing path or non-directory makes listFiles return null and ends the call.
     */
    public static void deleteFilesInDirectory(String path) {
        File f = new File(path);
        File[] files = f.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                deleteFile(file);
            }
        }
    }

    /**
     * Depth-first: children are removed before their parent, so the directory itself is empty when
     * deleteFile runs on it.
     */
    public static void deleteDirectory(File f) {
        if (!f.isDirectory()) {
            return;
        }
        File[] files = f.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                deleteDirectory(file);
            } else {
                deleteFile(file);
            }
        }
        deleteFile(f);
    }

    // rename before deleting so the old path is freed at once
    public static void deleteFile(File file) {
        // The current time in milliseconds is appended to the full path, e.g. "/a/b.txt" becomes
        // "/a/b.txt1700000000000" before deletion.
        File dest = new File(file.getAbsolutePath() + System.currentTimeMillis());
        file.renameTo(dest);
        dest.delete();
    }

    public static void createDir(String path) {
        FileUtil.createDir(path);
    }

    /**
     * On API 23 and up the process reports its own bitness. On API 21 and 22 the last segment of
     * nativeLibraryDir decides ("…/lib/arm64" is true, "…/lib/arm" is false). If that dir is
     * empty, the first supported ABI must be arm64-v8a, and older APIs always give false.
     */
    public static boolean is64Cpu() {


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return android.os.Process.is64Bit();
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            String lib = AppState.appContext.getApplicationInfo().nativeLibraryDir;
            if (!TextUtils.isEmpty(lib)) {
                String[] debug_path = lib.split("/");
                String lastStr = null;
                if (debug_path != null && debug_path.length >= 1) {
                    lastStr = debug_path[debug_path.length - 1];
                    return lastStr != null && (!TextUtils.isEmpty(lastStr)) && lastStr.contains("64") ? true : false;
                }
            } else {
                try {
                    String[] abis = Build.SUPPORTED_ABIS;
                    return abis != null && abis.length > 0 && "arm64-v8a".equals(abis[0]);
                } catch (Throwable e) {

                }
            }

        }
        return false;
    }

    @SuppressLint("SdCardPath")
    public static String getCrashTimeFilePath(Context context) {
        String crashTimeFilePath;
        try {
            File externalCacheDir = context.getExternalCacheDir();
            crashTimeFilePath = externalCacheDir.getAbsolutePath() + File.separator + "hotfix_crash_time";
        } catch (Throwable e) {
            crashTimeFilePath = "/sdcard/Android/data/" + context.getPackageName() + "/cache/hotfix_crash_time";
        }
        return crashTimeFilePath;
    }

    /**
     * Returns true only after the bytes are written; a missing parent folder makes createNewFile
     * throw, giving false. The text is encoded with the platform default charset.
     */
    public static boolean writePathInfo(String pName, String pathinfo) {

        String infoPath = getPlugDir(pName) + "pathinfo";

        File f = new File(infoPath);
        boolean ret = false;
        OutputStream os = null;
        try {

            if (!f.exists()) {
                f.createNewFile();
            }
            os = new FileOutputStream(f);
            os.write(pathinfo.getBytes());
            ret = true;
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
        } finally {
            try {
                if (os != null)
                    os.close();
            } catch (IOException e) {
                LogUtil.E("log", e.getMessage());
            }
        }

        return ret;
    }

    /**
     * Web, hotfix and tts plugins live under the inside plugin path and all others under the base
     * dir, so paths built from this folder follow the same split.
     */
    public static String getPlugDir(String pName) {
        if (isWebPlugin(pName) || isHotFix(pName) || isTtsPlugin(pName)) {
            return AppPaths.getInsidePluginPath() + pName + "/";
        }
        return AppPaths.getPluginBaseDir() + pName + "/";
    }

    public static boolean isHotFix(String pName) {
        return !TextUtils.isEmpty(pName) && pName.startsWith("hotfix");
    }

    public static boolean isWebPlugin(String pName) {
        // An empty or null name counts as not a web plugin, and the "module_" prefix also counts
        // as web.
        return !TextUtils.isEmpty(pName) && (pName.startsWith("pluginweb") || pName.startsWith("module_"));
    }

    public static boolean isAutoUpdatePlugin(String pName) {
        return "pluginwebdiff_bookstore".equals(pName);
    }

    public static void setBottomInWindowAnim(Window w) {
        w.setWindowAnimations(R.style.Animation_bottomIn);
    }


    public static void activityLeftInLeftOut(Activity activity) {
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void activityRightInRightOut(Activity activity) {
        Util.overridePendingTransition(activity, R.anim.push_right_in, R.anim.push_right_out);
    }

    public static void activityBottomIn(Activity activity) {
        Util.overridePendingTransition(activity, R.anim.options_panel_enter, R.anim.options_panel_out);
    }

    public static boolean unZipPlugin(String pName, String zipname) {
        // Reads the archive from getZipPath and extracts it into getPlugDir, so both follow the
        // same web or hotfix split.
        return new ZipUtils().unzipForPlugin(pName, zipname, getZipPath(pName), PluginUtil.getPlugDir(pName), true);
    }

    /**
     * Version number appended to the download database file name in the static block below.
     */
    public static int downloadDbVersion = 1;

    static {
        // the download db path is built here but not kept
        new StringBuilder().append(AppPaths.getBackupDir()).append("ireader_download").append(downloadDbVersion)
                .append(".db");
    }

}
