package com.torbedor.iReader.hotfix;

import android.content.Context;

import com.torbedor.iReader.app.AppState;

import java.io.File;

/**
 * Where installed plugins live inside the app's private storage, and how their native libraries
 * are named per installed version.
 */
public class PluginPath {

    public static String getInsidePluginPath() {
        return AppState.getAppContext().getDir("plugins", Context.MODE_PRIVATE).getAbsolutePath() + File.separator;
    }

    public static String getDexCacheParentDirectPath() {
        return AppState.getAppContext().getDir("plugins_dex", Context.MODE_PRIVATE).getAbsolutePath() + File.separator;
    }

    /**
     * The library file name tagged with the install's path info: "libx.so" with "123" gives
     * "libx_123.so".
     */
    public static String getFinalSoName(String fileName, String pathInfo) {
        if (fileName == null || pathInfo == null || pathInfo.length() == 0) {
            return fileName;
        }
        if (fileName.endsWith(".so")) {
            return fileName.substring(0, fileName.length() - 3) + "_" + pathInfo + ".so";
        }
        return fileName + "_" + pathInfo;
    }
}
