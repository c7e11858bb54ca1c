/*
 * Installs the older dictionary plugin from its downloaded zip by unpacking it into a fresh
 * directory and pointing the dictionary layer at it.
 */
package com.torbedor.iReader.plugin;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.dict.DictFacade;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;

import java.io.File;

public class ZipPlugin extends LocalPlugin {
    public ZipPlugin(String pluginId) {
        super(pluginId);
    }

    @Override
    public boolean install() {
        // The base install's result is ignored; the steps below decide success.
        super.install();
        try {
            String dirPath = AppPaths.getInsidePluginPath() + pluginId + "/";
            File file = new File(dirPath);
            if (!file.isDirectory()) {
                PluginUtil.deleteFile(file);
            } else {
                PluginUtil.deleteDirectory(file);
            }
            String plugDir = PluginUtil.getPlugDir(pluginId);
            file = new File(plugDir);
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
        // A timestamp names this extraction. It is written with writePathInfo only after the zip,
        // the native libraries for this CPU and the assets have all been extracted, so a partial
        // install is never recorded.
        pathInfo = String.valueOf(System.currentTimeMillis());

        String srcFile = PluginUtil.getZipPath(pluginId);
        if (FileUtil.isExist(srcFile)) {
            if (!PluginUtil.unZipPlugin(pluginId, pathInfo)) {
                return false;
            }
            // 复制so
            if (!unzipSoFile(pathInfo, PluginUtil.getCpuArchitecture())) {
                return false;
            }
            if (!unzipAssets(pluginId, pathInfo)) {
                return false;
            }
            PluginUtil.writePathInfo(pluginId, pathInfo); //写下版本信息

            // Once the install check passes, the file at the plugin's APK path is deleted. Both
            // the Java dictionary facade and the native core are then pointed at the plugin
            // directory and its dict.utf8.xdb file.
            if (!isInstall(0.0, false)) {
                return false;
            }
            String dest = getAPKPath(pluginId);
            FileUtil.delete(dest);

            DictFacade.initDict(PluginUtil.getPlugDir("plugin_dict"), true);
            core.setDictPath(PluginUtil.getPlugDir("plugin_dict")
                    + "dict.utf8.xdb");
            return true;
        }

        // Reached when no downloaded zip exists.
        return false;
    }
}
