/*
 * Installs, loads and removes one plugin package, kept in a per-plugin directory as an apk file
 * named after a millisecond timestamp (its pathInfo). install() moves a downloaded zip into place,
 * or falls back to installAssetPlugin(), which copies the apk bundled in the app's assets. Both
 * paths read the manifest with loadMeta, extract native libraries, pre-optimize the dex below API
 * 29, persist the pathInfo and register the plugin with PluginManager before committing it through
 * setMeta. loadMainClass and loadPlugin check and, for bundled plugins, reinstall on a background
 * thread, then report through PluginCallback. clearOldPlugin deletes files whose timestamp is
 * older than both the persisted and the loaded pathInfo.
 */
package com.torbedor.iReader.plugin;

import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.crashcollect.CrashCollector;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.idea.ActionBroadcasts;
import com.torbedor.iReader.plugin.slotting.PluginSlotting;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.ZipUtils;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PluginInstance extends ZipPlugin2 {
    /**
     * Written only through setMeta, which also copies it into manifest; volatile because getMeta
     * and the install broadcast read it without taking the lock.
     */
    protected volatile Plug_Manifest meta;
    //installing 下载安装线程中
    private boolean installing = false;
    /**
     * Set for the duration of installAssetPlugin's locked section; clearOldPlugin returns without
     * deleting anything while this or installing is true.
     */
    public boolean assetInstallInProgress = false;
    // 内置插件apk对应的path 用来preload的
    private String installedAssetApkPath;
    // 已经被预加载完的插件dex
    private DexFile preLoadAssetDex;

    /**
     * loadPlugin的时候在线程中会判断当前插件是否需要异步安装
     * 为了防止loadPlugin 的redundant调用
     */
    private boolean loadingInProgress = false;

    public PluginInstance(String pluginId) {
        super(pluginId);
    }

    /**
     * Reads the assets/plugin.meta entry as text from the apk at the given pathInfo and parses it;
     * an empty or missing entry yields null.
     */
    private Plug_Manifest readMetaFromApk(String pluginId, String pathInfo) {
        String pluginApkPath = LocalPlugin.getAPKPath(pluginId, pathInfo);
        String meta = ZipUtils.unzipFileStringByRegForPlug(pluginApkPath, "assets/plugin.meta");
        if (!TextUtils.isEmpty(meta)) {
            LogUtil.D("preMeta", "Get " + this.pluginId + "'s meta form json file successfully");
            return parseManifest(meta);
        } else {
            LogUtil.D("preMeta", "Get " + this.pluginId + "'s meta form json file error, plugin.meta is null");
            return null;
        }
    }

    /**
     * On first launch, detected by an empty stored "iReader_version", the manifest is taken from
     * PluginSlotting's map and the apk is read only when that map has no entry or throws. On later
     * launches the apk is always read. The elapsed time is logged.
     */
    private Plug_Manifest loadMeta(String pluginId, String pathInfo) {
        LogUtil.D("preMeta", "----------------------------------------------------------------------------");
        Long startTime = SystemClock.elapsedRealtime();

        Plug_Manifest tmpMeta;
        boolean isFirstLaunch = TextUtils.isEmpty(SocketPreferences.getInstance().getString("iReader_version", ""));
        if (isFirstLaunch) {
            try {
                LogUtil.D("preMeta", "is first launch");
                tmpMeta = PluginSlotting.Instance().getPlug_manifestHashMap().get(this.pluginId);
                if (tmpMeta == null) {
                    LogUtil.D("preMeta", "Get " + this.pluginId + "'s meta form PluginSlottingHashMap is null");
                    tmpMeta = readMetaFromApk(pluginId, pathInfo);
                } else {
                    LogUtil.D("preMeta", "Get " + this.pluginId + "'s meta form PluginSlottingHashMap successfully");
                }
            } catch (Exception e) {
                LogUtil.D("preMeta", "PluginSlottingHashMap get " + this.pluginId + " meta has exception" + e.getMessage());
                tmpMeta = readMetaFromApk(pluginId, pathInfo);
            }

        } else {
            LogUtil.D("preMeta", "is not first launch");
            tmpMeta = readMetaFromApk(pluginId, pathInfo);
        }
        // Only a non-null result overwrites manifest; meta is left alone, so the caller decides
        // whether to commit the result with setMeta.
        if (tmpMeta != null) {
            this.manifest = tmpMeta;
        }
        LogUtil.D("preMeta", this.pluginId + " time use:" + (SystemClock.elapsedRealtime() - startTime));
        return tmpMeta;
    }

    /**
     * Any failure, including null or text such as "abc", yields 0; clearOldPlugin treats a value
     * of 0 or less as unknown and skips that comparison.
     */
    private static long parseLongSafe(String longStr) {
        long value = 0;
        try {
            value = Long.parseLong(longStr);
        } catch (Throwable e) {
            LogUtil.E("log", e.getMessage());
        }
        return value;
    }

    /**
     * Returns false without writing anything when either the plugin id or the pathInfo is empty.
     */
    private synchronized boolean savePathInfo(String pathInfo) {
        return !StringUtil.isEmpty(pluginId) && !StringUtil.isEmpty(pathInfo) && PluginUtil.writePathInfo(pluginId, pathInfo);
    }

    /**
     * Removes superseded installs: each .apk or .jar in the plugin directory, together with its
     * same-named directory and its dex cache files, unless its timestamp name matches or is not
     * older than the current ones.
     */
    public synchronized void clearOldPlugin() {
        // Nothing is cleaned for a plugin that has no pathInfo yet.
        if (getPathInfo() == null) return;
        if (this.assetInstallInProgress || this.installing ) return;
        File folder = new File(PluginUtil.getPlugDir(pluginId));
        String cachePathInfo = getPathInfoNoCache();
        long cachePathInfoLong = parseLongSafe(cachePathInfo);
        // 如果 cachePathInfo 是""  不能执行clearOldPlugin，否则会删除本来存在的插件
        if (TextUtils.isEmpty(cachePathInfo)) return;
        if (folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            // listFiles returns null on an I/O error, so the loop is skipped.
            if (files == null) {
                return;
            }
            for (File file : files) {
                String filePath = file.getName();
                if (!(filePath.endsWith(".jar") || filePath.endsWith(".apk"))) continue;
                // Strips the extension to get the timestamp, e.g. "123.apk" gives "123".
                String pathInfo = filePath.substring(0, filePath.lastIndexOf("."));
                String currPluginPathInfo = PluginManager.getLoadedDiffPluginPathinfo(pluginId);
                // A file named after either the persisted pathInfo or the loaded diff plugin's
                // pathInfo is always kept, whatever its number.
                if (!pathInfo.equalsIgnoreCase(cachePathInfo) && !pathInfo.equals(currPluginPathInfo)) {
                    long tempPathInfoLong = parseLongSafe(pathInfo);
                    long currentPathinfoLong = parseLongSafe(currPluginPathInfo);
                    // 只清理比内存中已加载的插件和当前记录的插件都旧的文件
                    if ((currentPathinfoLong <= 0 || tempPathInfoLong < currentPathinfoLong) && (cachePathInfoLong <= 0 || tempPathInfoLong < cachePathInfoLong)) {
                        // Example: persisted 300, loaded 200. File 100 is deleted; file 250 is
                        // kept because it is not below 200. If the loaded value is unknown (0),
                        // only the persisted value is compared.
                        file.delete();
                        FileUtil.deleteDirectory(new File(file.getParent() + "/" + pathInfo));
                        // Dex caches can sit under the plugin id or under an empty id, so both
                        // locations are checked.
                        File tempFile = new File(PluginUtil.getDexCacheFilePath(pluginId, pathInfo));
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        tempFile = new File(PluginUtil.getDexCacheFilePath("", pathInfo));
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String readMetaFile(String pluginId) {
        // Reads the manifest text from the apk at this plugin's current path.
        return ZipUtils.unzipFileStringByRegForPlug(getAPKPath(pluginId), "assets/plugin.meta");
    }

    public String getInstalledAssetPluginApkPath() {
        return installedAssetApkPath;
    }

    public Plug_Manifest getMeta() {
        return meta;
    }

    /**
     * Asks PluginUtil for the stored pathInfo each time instead of using the cached pathInfo
     * field.
     */
    public synchronized String getPathInfoNoCache() {
        return PluginUtil.getPathInfo(pluginId);
    }

    @Override
    public synchronized Plug_Manifest getPluginMeta() {
        // A manifest committed by setMeta wins; otherwise the superclass resolves it.
        if (meta != null) {
            return meta;
        }
        return super.getPluginMeta();
    }

    public DexFile getPreLoadAssetPluginDex() {
        return preLoadAssetDex;
    }

    @Override
    public synchronized boolean install() {
        installing = true;
        PluginUtil.createDir(PluginUtil.getPlugDir(pluginId));
        // A fresh timestamp per install gives a new file name, and clearOldPlugin relies on these
        // names comparing numerically.
        String pathInfo = String.valueOf(System.currentTimeMillis());
        // 防止路径名与当前已加载插件路径相同
        if (pathInfo.equals(PluginManager.getLoadedDiffPluginPathinfo(pluginId))) {
            // Appending "1" makes the name distinct and numerically larger, e.g. "123" becomes
            // "1231"; the collision is also reported to CrashCollector.
            pathInfo += "1";
            CrashCollector.throwCustomCrash(new Exception("pathInfo equals LoadedDiffPluginPathinfo" + pluginId));
        }
        String pathAPK = LocalPlugin.getAPKPath(pluginId, pathInfo);
        // Without a downloaded zip, pending downloads of the full and diff zips are cancelled. Web
        // plugins then fail; other plugins are installed from the bundled asset.
        if (!FileUtil.isExist(PluginUtil.getZipPath(pluginId))) {
            // 下载的全量文件不存在
            FileDownloadManager.getInstance().cancel(PluginUtil.getZipPath(pluginId), true);
            FileDownloadManager.getInstance().cancel(PluginUtil.getDiffZipPath(pluginId), true);
            if (PluginUtil.isWebPlugin(pluginId)) {
                installing = false;
                return false;
            }
            boolean assetResult = installAssetPlugin();
            installing = false;
            return assetResult;
        } else {
            // The downloaded zip is renamed to pathAPK; if the move fails, install stops before
            // any manifest is read.
            boolean result = renameApk(pathInfo, pathAPK);
            FileDownloadManager.getInstance().cancel(PluginUtil.getZipPath(pluginId), true, false);
            FileDownloadManager.getInstance().cancel(PluginUtil.getDiffZipPath(pluginId), true, false);
            if (!result) {
                installing = false;
                return false;
            }
            // Kept because loadMeta overwrites manifest; restored when the version check rejects
            // the new apk.
            Plug_Manifest previousManifest = this.manifest;
            Plug_Manifest manifest = loadMeta(pluginId, pathInfo);
            if (manifest == null) {
                FileUtil.deleteFileSafe(new File(pathAPK));
                installing = false;
                return false;
            }
            //从plugin.meta校验插件版本
            Double currentPlugVersion = manifest.getVersion();
            if (null != currentPlugVersion) {
                Double defaultVersion = PluginManager.getDefaultPlugin().get(pluginId);
                double loadedV = PluginManager.getPluginVersion(pluginId);
                // && binds tighter than ||, so the apk is rejected when its version is at or below
                // the bundled default (if there is one), or at or below the loaded version.
                // Example: default 2.0, loaded 1.5. Version 2.0 is rejected; 2.1 goes on.
                if (null != defaultVersion && currentPlugVersion <= defaultVersion || currentPlugVersion <= loadedV) {
                    FileUtil.deleteFileSafe(new File(pathAPK));
                    this.manifest = previousManifest;
                    installing = false;
                    return false;
                }
            } else if (manifest.name.startsWith("pluginweb")
                    && ("com.oppo.reader com.huawei.hwireader".contains(AppState.mainProcessName)
                    && !manifest.getPackageNames().contains(AppState.mainProcessName)
                    || !manifest.getPackageNames().isEmpty() && !manifest.getPackageNames().contains(AppState.mainProcessName))
                    || !isVersionCompatible(manifest)) {
                //plugin.meta中没有版本号，则校验插件所属的包名以及插件支持的版本号和当前主包的版本号
                FileUtil.deleteFileSafe(new File(pathAPK));
                installing = false;
                CrashCollector.getInstance().throwCustomCrash(new Throwable("Plugin configuration error, the plugin does not belong to this project!!!"));
                return false;
            }
            // Extracts the native libraries for the device's CPU architecture; on failure nothing
            // is persisted or registered.
            if (!unzipSoFile(pathInfo, PluginUtil.getCpuArchitecture())) {
                installing = false;
                return false;
            }
            // Below API 29 the dex is pre-optimized into the plugin's dex cache directory; a
            // failure here is only logged and does not stop the install.
            if (Build.VERSION.SDK_INT < 29) {
                try {
                    DexFile.loadDex(pathAPK, PluginDexClassLoader.generateOutputName(pathAPK, PluginUtil.getDexCacheParentDirectPath(pluginId)), 0);
                } catch (Exception e) {
                    LogUtil.E("intall_web", e.getMessage());
                }
            }
            // Persisting the pathInfo comes last. Only after it succeeds are the field updated,
            // the plugin registered and the manifest committed.
            if (!savePathInfo(pathInfo)) {
                installing = false;
                return false;
            } else {
                this.pathInfo = pathInfo;
                PluginManager.addInstalledPlugin(pluginId, manifest, pathInfo);
                installing = false;
                setMeta(manifest);
                return true;
            }
        }
    }

    /**
     * Copies "<pluginId>.apk" from the app's assets under the instance lock. Then it commits the
     * manifest and posts an "action_plugin_install" broadcast outside the lock. It returns true
     * early when the bundled version is already installed.
     */
    public boolean installAssetPlugin() {
        Plug_Manifest mainfest;
        synchronized (PluginInstance.this) {
            assetInstallInProgress = true;
            Double currentPlugVersion = PluginManager.getDefaultPlugin().get(pluginId);
            // isInstall also requires the plugin to be registered in PluginManager, so an
            // unregistered plugin is always recopied.
            if (currentPlugVersion != null && isInstall(currentPlugVersion, false)) {
                assetInstallInProgress = false;
                return true;
            }
            // 创建文件夹
            PluginUtil.createDir(PluginUtil.getPlugDir(pluginId));
            String pathInfo = String.valueOf(System.currentTimeMillis());
            // 防止路径名与当前已加载插件路径相同
            if (pathInfo.equals(PluginManager.getLoadedDiffPluginPathinfo(pluginId))) {
                pathInfo += "1";
                CrashCollector.throwCustomCrash(new Exception("pathInfo equals LoadedDiffPluginPathinfo" + pluginId));
            }
            String pathAPK = LocalPlugin.getAPKPath(pluginId, pathInfo);
            // 从assets中拷贝
            InputStream fis = null;
            FileOutputStream out = null;
            try {
                fis = AppState.application.getAssets().open(pluginId + ".apk");
                FileUtil.createDirWithFile(pathAPK);
                out = new FileOutputStream(pathAPK, false);
                // Copies in 2048-byte chunks until read returns 0 or less; the output is opened in
                // overwrite mode.
                byte[] buf = new byte[2048];
                int count;
                while ((count = fis.read(buf)) > 0) {
                    out.write(buf, 0, count);
                }
            } catch (Exception e) {
                LogUtil.E("log", e.getMessage());
                assetInstallInProgress = false;
                return false;
            } finally {
                Util.close(fis);
                Util.close(out);
            }
            DexFile assetPluginDex = null;
            // These five plugin ids skip native-library extraction; every other id must extract
            // successfully.
            if (!"pluginwebdiff_bookdetail".equals(pluginId) && !"pluginwebdiff_movie".equals(pluginId)
                    && !"pluginweb_search".equals(pluginId) && !"pluginwebdiff_zxing".equals(pluginId)
                    && !"pluginwebdiff_config".equals(pluginId)) {
                if (!unzipSoFile(pathInfo, PluginUtil.getCpuArchitecture())) {
                    assetInstallInProgress = false;
                    return false;
                }
            }
            if (Build.VERSION.SDK_INT < 29) {
                try {
                    // The loaded DexFile is kept for getPreLoadAssetPluginDex. It stays null on
                    // API 29 and above or when loading throws.
                    assetPluginDex = DexFile.loadDex(pathAPK, PluginDexClassLoader.generateOutputName(pathAPK, PluginUtil.getDexCacheParentDirectPath(pluginId)), 0);
                } catch (Exception e) {
                    LogUtil.E("00100_intall_asset_error", e.getMessage());
                }
            }
            // The manifest is read only after the copy, from the new file at pathInfo.
            mainfest = loadMeta(pluginId, pathInfo);
            if (mainfest == null) {
                FileUtil.deleteFileSafe(new File(pathAPK));
                assetInstallInProgress = false;
                return false;
            }
            if (!savePathInfo(pathInfo)) {
                assetInstallInProgress = false;
                return false;
            }
            assetInstallInProgress = false;
            this.pathInfo = pathInfo;
            PluginManager.addInstalledPlugin(pluginId, mainfest, pathInfo);
            this.preLoadAssetDex = assetPluginDex;
            this.installedAssetApkPath = pathAPK;
        }
        setMeta(mainfest);
        // 安装成功后，通知更新
        AppState.getHandler().postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("action_plugin_install");
                intent.putExtra("pluginId", pluginId);
                intent.putExtra("pluginVersion", meta.getVersion());
                intent.putExtra("actionSuccess", true);
                ActionBroadcasts.sendBroadcast(intent);
            }
        });
        return true;
    }

    @Override
    public boolean isInstall(double currentPlugVersion, boolean isCheckVersion) {
        return PluginManager.getInstalledPlugin().get(pluginId) != null && super.isInstall(currentPlugVersion, isCheckVersion);
    }

    @Override
    public void loadMainClass(PluginPlatform contexts, PluginCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    AppState.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPluginIsLoading();
                        }
                    });
                }
                // A bundled plugin is reinstalled from assets when it is not installed at its
                // default version. Other plugins need any installed version (0) and are never
                // installed here.
                Double currentPlugVersion = PluginManager.getDefaultPlugin().get(pluginId);
                if (currentPlugVersion != null) {
                    if (!isInstall(currentPlugVersion, false) && !installAssetPlugin()) {// 重新安装新版本的内置插件
                        if (callback != null) {
                            AppState.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onPluginLoadFinish();
                                    callback.onPluginFailed();
                                }
                            });
                        }
                        return;
                    }
                } else if (!isInstall(0, false)) {
                    if (callback != null) {
                        AppState.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onPluginLoadFinish();
                                callback.onPlugingNotInstalled();
                            }
                        });
                    }
                    return;
                }
                if (!isSupported()) {
                    if (callback != null) {
                        AppState.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onPluginLoadFinish();
                                callback.onPluginNotSupport();
                            }
                        });
                    }
                    return;
                }
                try {
                    // The main class name comes from getPluginMeta and is loaded through the
                    // application context's class loader; only ClassNotFoundException is caught.
                    final Class mainClass = contexts.getAPPContext().getClassLoader().loadClass(getPluginMeta().mainClass);
                    if (callback != null) {
                        AppState.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(mainClass);
                            }
                        });
                    }
                } catch (ClassNotFoundException e) {
                    LogUtil.E("log", e.getMessage());
                    if (callback != null) {
                        AppState.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onPluginLoadFinish();
                                callback.onPluginFailed();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /*
     * 如果插件需要异步安装则执行安装过程
     */
    public void loadPlugin(final PluginCallback callback) {
        // A call made while a previous load is still running returns at once, and its callback is
        // never invoked. The flag is cleared on each exit of the worker.
        if (loadingInProgress) {
            return;
        }
        loadingInProgress = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                //判断插件是否已经可以加载
                if (PluginPlatform.isReadyLoad(pluginId)) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                    loadingInProgress = false;
                    return;
                }
                // Same install rule as loadMainClass: bundled plugins may be reinstalled from
                // assets, while others must already be installed.
                Double currentPlugVersion = PluginManager.getDefaultPlugin().get(pluginId);
                if (currentPlugVersion != null) {
                    if (!isInstall(currentPlugVersion, false) && !installAssetPlugin()) {// 重新安装新版本的内置插件
                        if (callback != null) {
                            callback.onPluginFailed();
                        }
                        loadingInProgress = false;
                        return;
                    }
                } else if (!isInstall(0, false)) {
                    if (callback != null) {
                        callback.onPluginFailed();
                    }
                    loadingInProgress = false;
                    return;
                }
                if (!isSupported()) {
                    if (callback != null) {
                        callback.onPluginNotSupport();
                    }
                    loadingInProgress = false;
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
                loadingInProgress = false;
            }
        }).start();
    }

    /**
     * Moves the downloaded zip to pathAPK; pathInfo is unused here and is available only to
     * overriding subclasses.
     */
    protected boolean renameApk(String pathInfo, String pathAPK) {
        return FileUtil.rename(PluginUtil.getZipPath(pluginId), pathAPK);
    }

    /**
     * Keeps meta and the inherited manifest identical; a null clears both.
     */
    public synchronized void setMeta(Plug_Manifest meta) {
        this.meta = meta;
        this.manifest = meta;
    }

    @Override
    public boolean uninstall() {
        try {
            PluginManager.unInstalledPlugin(pluginId);
            PluginUtil.deleteDirectory(new File(PluginUtil.getPlugDir(pluginId)));
            setMeta(null);
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
            return false;
        } finally {
            PluginPlatform.clearPluginContext(pluginId);
        }
        return true;
    }
}
