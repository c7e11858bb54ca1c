/*
 * Handles the office plugin as a separate Android app rather than as loaded code. Install clears
 * the plugin directory, records a timestamp as path info and passes the downloaded package to the
 * system installer through ApkUtils. Installed state means the office app's package is present on
 * the device, and uninstall removes that package along with the local files. Update checks, name
 * and version are fixed at false, null and 0.
 */
package com.torbedor.iReader.plugin;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.office.WpsHelper;
import com.torbedor.iReader.tools.ApkUtils;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;

import java.io.File;

public class OfficePlugin extends BasePlugin {
    public OfficePlugin(String pluginId) {
        super(pluginId);
    }

    /**
     * Checks for an APK named after the plugin id inside its plugin directory.
     */
    public boolean hasApk() {
        final String pathApk = PluginUtil.getPlugDir(pluginId) + pluginId + ".apk";
        File file = new File(pathApk);
        return file.exists();
    }

    @Override
    protected boolean install() {
        // Clears leftovers from an earlier install before the directory is recreated; the plugin
        // context is cleared even if deletion throws.
        try {
            File file = new File(PluginUtil.getPlugDir(pluginId));
            if (!file.isDirectory()) {
                PluginUtil.deleteFile(file);
            } else {
                PluginUtil.deleteDirectory(file);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            PluginPlatform.clearPluginContext(pluginId);
        }
        PluginUtil.createDir(PluginUtil.getPlugDir(pluginId));
        pathInfo = String.valueOf(System.currentTimeMillis());

        String srcFile = PluginUtil.getZipPath(pluginId);
        // Returns true as soon as the package is handed to ApkUtils.install, and false when no
        // downloaded file exists.
        if (FileUtil.isExist(srcFile)) {
            PluginUtil.writePathInfo(pluginId, pathInfo); //写下版本信息
            ApkUtils.install(AppState.getAppContext(), srcFile, false);
            return true;
        }

        return false;
    }

    @Override
    public boolean isInstall(double oldVersion, boolean isLoad) {
        // Ignores both arguments and asks the package manager about the office app's package name.
        return ApkUtils.isInstalled(AppState.getAppContext(), WpsHelper.getWpsPackageName());
    }

    @Override
    public boolean hasUpdate(double oldV) {
        return false;
    }

    @Override
    public String getPluginName() {
        return null;
    }


    @Override
    public double getCurrVersion() {
        return 0;
    }

    @Override
    public boolean uninstall() {
        try {
            File file;
            ApkUtils.uninstall(AppState.getAppContext(), WpsHelper.getWpsPackageName());
            FileUtil.delete(PluginUtil.getZipPath(pluginId));
            file = new File(PluginUtil.getPlugDir(pluginId));
            PluginUtil.deleteDirectory(file);
            PluginPlatform.clearPluginContext(pluginId);
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        } finally {
            PluginPlatform.clearPluginContext(pluginId);
        }
        return true;
    }

}
