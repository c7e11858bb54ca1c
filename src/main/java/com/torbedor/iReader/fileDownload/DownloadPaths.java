/*
 * Builds the file system paths used for downloads, plugin diffs, fonts, skins and cached icons,
 * all rooted in AppPaths directories. Every name-based method returns "" for a null or empty name
 * instead of a path.
 */
package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Md5Util;
import com.torbedor.iReader.tools.Util;

import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadPaths {

    public static final AtomicInteger idSequence = new AtomicInteger();

    /**
     * Read once when the class loads, so icon paths keep that directory even if AppPaths later
     * reports another one.
     */
    public static final String cacheDir;

    static {
        AppPaths.getMarketDir();
        cacheDir = AppPaths.getCacheDir();
        new StringBuilder().append(AppPaths.getMarketDir()).append("DB_FileDownload_1119.db");
        new DecimalFormat("0.0");
    }

    /**
     * Does no null or empty check, so a null name becomes the market directory followed by "null".
     */
    public static final String getDownloadFullPathFix(String fileName) {
        return AppPaths.getMarketDir() + fileName;
    }

    /**
     * The name "pluginwebdiff_pdf" (any case) goes to the plugin's zip path after its plugin
     * folder is created, and a failure there is logged before the general rule applies. Other
     * names go into the market directory after Util.getLegalFileName. Names that FileUtil.isApk
     * accepts get an "i" appended unless they already end in "apki", so "reader.apk" becomes
     * "<market>reader.apki".
     */
    public static final String getDownloadFullPath(String fileName) {
        if (fileName == null || fileName.equals("")) {
            return "";
        }
        try {
            if (fileName.equalsIgnoreCase("pluginwebdiff_pdf")) {
                FileUtil.createDir(PluginUtil.getPlugDir("pluginwebdiff_pdf"));
                return PluginUtil.getZipPath("pluginwebdiff_pdf");
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        boolean isApk = FileUtil.isApk(fileName);
        String file = AppPaths.getMarketDir() + Util.getLegalFileName(fileName);
        if (!isApk) {
            return file;
        }
        if (file.endsWith("apki")) {
            return file;
        }
        file += "i";
        return file;
    }

    /**
     * 获得字体路径
     */
    public static final String getFontUnzipDstPath(String fileName) {
        if (fileName == null || fileName.equals("")) {
            return "";
        }
        // For example, "song" maps to <fontDir>song.ttf.
        return AppPaths.getFontDir() + fileName + ".ttf";
    }

    /**
     * 获得皮肤解压路径
     */
    public static final String getSkinUnzipDstPath(String fileName) {
        if (fileName == null || fileName.equals("")) {
            return "";
        }
        // Returns no trailing separator, so callers such as moveSkinFile add File.separator before
        // the file name.
        return AppPaths.getSkinDir() + fileName;
    }

    /**
     * 缓存目录下以 MD5 命名的路径
     */
    public static final String getDownloadFullIconPath(String fileName) {
        if (fileName == null || fileName.equals("")) {
            return "";
        }
        // Names the cache file by Md5Util.getMD5 of the name, so the same name always maps to the
        // same file.
        return cacheDir + Md5Util.getMD5(fileName);
    }


    public static final String getDownloadFullIconPathHashCode(String fileName) {
        if (fileName == null || fileName.equals("")) {
            return "";
        }
        // String.hashCode can be negative, which gives names such as "<cache>-12345", and
        // different names can map to the same file.
        int hashCode = fileName.hashCode();
        return cacheDir + hashCode;
    }

    public static final String getDownloadFullIconByUrlPath(String fileName) {
        if (fileName == null || fileName.equals("")) {
            return "";
        }
        // Gives the same result as getDownloadFullIconPathHashCode for the same input.
        int hashCode = fileName.hashCode();
        return cacheDir + hashCode;
    }
}
