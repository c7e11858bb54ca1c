/*
 * Manages the dictionary plugin. Install wipes old extracted files, runs the base install,
 * extracts assets, then loads and initializes a dictionary engine class named by the plugin
 * manifest and removes the older "plugin_dict" package. The engine is loaded through the plugin
 * context's class loader and cached in mDictEngine. Install and uninstall reset that cache, so the
 * next getDictEngine call reloads it. isInstall combines registry membership, the base check and
 * the presence of the meta file, dictionary data and APK, and a static helper builds a web
 * dictionary search URL for a word.
 */
package com.torbedor.iReader.plugin;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.fileDownload.DownloadPaths;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dictionary plugin.
 */
public class DictPlugin extends PluginInstance {

    /**
     * Cached engine instance; null until getDictEngine succeeds, and reset by clearDictEngine,
     * install and uninstall.
     */
    private PluginBridge.DictProvider mDictEngine;

    public DictPlugin(String pluginId) {
        super(pluginId);
    }

    /**
     * Builds a web dictionary query for the key. Any character in the common CJK ideograph range
     * selects the Chinese template, otherwise the English one is used, and the trimmed,
     * URI-encoded key replaces %s. For "  apple " no CJK character is found, so the English
     * template is filled with "apple". An empty or null key returns the bare site root.
     */
    public static String generateYdaoSearchUrl(String key) {
        String searchUrl = "https://m.youdao.com/";
        if (TextUtils.isEmpty(key)) {
            return searchUrl;
        }

        String usedUrl;
        try {
            Pattern p = Pattern.compile("[\u4e00-\u9fa5]");

            Matcher m = p.matcher(key);
            if (m.find()) {
                usedUrl = searchUrl + "dict?le=chn&q=%s";
            } else {
                usedUrl = searchUrl + "dict?le=eng&q=%s";
            }
        } catch (NullPointerException e) {
            usedUrl = searchUrl;
        }

        String word = key.trim();
        String enCodeWord = Uri.encode(word);
        return String.format(usedUrl, enCodeWord);
    }

    public void clearDictEngine() {
        if (mDictEngine != null) {
            mDictEngine = null;
        }
    }

    /**
     * Returns the cached engine, or loads the manifest's mainClass through the class loader of the
     * "plugin_dict2" platform context and creates it with its no-argument constructor. Reflection
     * failures are logged and yield null without caching, so a later call retries. A null manifest
     * also yields null.
     */
    public PluginBridge.DictProvider getDictEngine() {
        if (mDictEngine != null) {
            return mDictEngine;
        }
        PluginBridge.DictProvider engine = null;
        try {
            PluginPlatform platForm = new PluginPlatform("plugin_dict2");
            Plug_Manifest manifest = getPluginMeta();
            if (manifest != null) {
                Class<?> dictClass = platForm.getAPPContext().getClassLoader().loadClass(manifest.mainClass);
                engine = (PluginBridge.DictProvider) dictClass.newInstance();
                mDictEngine = engine;
            }
        } catch (ClassNotFoundException e) {
            LogUtil.E("log", e.getMessage());
        } catch (IllegalAccessException e) {
            LogUtil.E("log", e.getMessage());
        } catch (InstantiationException e) {
            LogUtil.E("log", e.getMessage());
        }
        return engine;
    }

    @Override
    public synchronized Plug_Manifest getPluginMeta() {
        if (meta != null) {
            return meta;
        }
        return meta = super.getPluginMeta();
    }

    /**
     * Loads the engine if needed, initializes it with the plugin directory, and points the native
     * core at the dict.utf8.xdb file in that same directory. When no engine could be loaded it
     * returns null and does nothing else.
     */
    public PluginBridge.DictProvider initDict() {
        PluginBridge.DictProvider dictEngine = getDictEngine();
        if (dictEngine != null) {
            dictEngine.initDict(AppState.getAppContext(), PluginUtil.getPlugDir("plugin_dict2"));
            core.setDictPath(PluginUtil.getPlugDir("plugin_dict2")
                    + "dict.utf8.xdb");
        }
        return dictEngine;
    }

    @Override
    public boolean install() {
        // Removes any earlier extraction in both the inside plugin path and the plugin directory,
        // whether it is a stray file or a directory, so the new install starts empty. The cached
        // plugin context is cleared in finally even if deletion fails, so later loads build a
        // fresh one.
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
            LogUtil.E("log", e.getMessage());
        } finally {
            PluginPlatform.clearPluginContext(pluginId);
        }

        if (!super.install()) {
            return false;
        }

        // unzip file
        if (!unzipAssets(pluginId, pathInfo)) {
            return false;
        }

        // Drops the engine loaded from the previous APK so initDict loads the class from the newly
        // installed files.
        mDictEngine = null;
        initDict();

        // 删除老版字典
        BasePlugin oldPlugin = PluginFactory.createPlugin("plugin_dict");
        // The older dictionary plugin is removed when it reports itself installed or its
        // downloaded file still exists, so only the new dictionary remains.
        String fullPath = DownloadPaths.getDownloadFullPath("plugin_dict");
        if (oldPlugin.isInstall(0.0, false) || FileUtil.isExist(fullPath)) {
            oldPlugin.uninstall();
        }
		
        return true;
    }

    /**
     * True only when the meta file, the dictionary data file and the plugin APK all exist.
     */
    public boolean isDirtFileIntact() {
        String dictPath = PluginUtil.getPlugDir("plugin_dict2")
                + "dict.utf8.xdb";
        String iniPath = PluginUtil.getPlugDir("plugin_dict2")
                + "plugin.meta";
        new PluginPlatform("plugin_dict2");
        return FileUtil.isExist(iniPath) && FileUtil.isExist(dictPath)
                && FileUtil.isExist(PluginUtil.getAPKPath("plugin_dict2"));
    }

    @Override
    public boolean isInstall(double oldVersion, boolean isLoad) {
        // All three checks must pass: the plugin is registered as installed, the base check
        // passes, and its files are on disk.
        return PluginManager.getInstalledPlugin().get(pluginId) != null
                && super.isInstall(oldVersion, isLoad) && isDirtFileIntact();
    }

    @Override
    protected boolean renameApk(String oldVersion, String newVersion) {
        String apkPath = PluginUtil.getZipPath(pluginId);
        String installPath = LocalPlugin.getAPKPath(pluginId, oldVersion);
        return FileUtil.copy(apkPath, installPath) != -1;
    }

    @Override
    public boolean uninstall() {
        // Deletes the downloaded zip, unregisters the plugin, removes both extracted directories
        // and clears the manifest and engine caches. Any exception returns false, and the plugin
        // context is cleared in either case.
        try {
            String apk = PluginUtil.getZipPath(pluginId);
            FileUtil.delete(apk);
            PluginManager.unInstalledPlugin(pluginId);

            String dirPath = AppPaths.getInsidePluginPath() + pluginId + "/";
            File file = new File(dirPath);
            PluginUtil.deleteDirectory(file);
            setMeta(null);

            mDictEngine = null;

            String plugDir = PluginUtil.getPlugDir(pluginId);
            file = new File(plugDir);
            PluginUtil.deleteDirectory(file);

        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
            return false;
        } finally {
            PluginPlatform.clearPluginContext(pluginId);
        }
        return true;
    }
}
