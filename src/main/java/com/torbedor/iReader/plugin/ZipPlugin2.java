/*
 * Installs a plugin from its zip archive into a fresh timestamp-named folder and loads the
 * plugin's main class on a background thread. It reports each outcome through a PluginCallback
 * posted to the AppState handler. install() wipes earlier extracted files, detaches the TTS plugin
 * from the class loader and context, then unzips, extracts native libraries, records the folder,
 * and applies TTS settings from the manifest. loadMainClass() runs one load at a time per
 * instance, checks a pending config download, the install state and the version range, then hands
 * off to loadClassAndNotify(). The shared loading flag tells that method whether a load-start
 * event was posted.
 */
package com.torbedor.iReader.plugin;

import android.text.TextUtils;

import com.torbedor.ReadComponent.CommonLayer.Download.download.DOWNLOAD_INFO;
import com.torbedor.ReadComponent.TtsModule.Tts.TtsController;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.TTSSilentDownloadManager;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.fileDownload.DownloadPaths;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ZipPlugin2 extends LocalPlugin {

    /**
     * Set inside loadMainClass while holding the instance lock: true once onPluginIsLoading has
     * been posted for the current load, otherwise false.
     */
    private boolean loading = false;

    public ZipPlugin2(String id) {
        super(id);
    }

    /**
     * True for null, an empty array, or when every non-empty part parses to 0; for example
     * {"0","","0"} gives true and {"7","0"} gives false. A non-numeric part throws
     * NumberFormatException, which isVersionCompatible catches.
     */
    private boolean isAllZero(String[] version) {
        boolean flag = true;
        if (version == null || version.length == 0) {
            return flag;
        } else {
            String[] values = version;
            int count = version.length;

            for(int index = 0; index < count; ++index) {
                String s = values[index];
                if (!TextUtils.isEmpty(s) && Integer.valueOf(s) != 0) {
                    flag = false;
                    break;
                }
            }

            return flag;
        }
    }

    /**
     * Resolves the manifest's mainClass through the app context's class loader and posts the
     * result to the handler. It returns true only when the class was found.
     */
    private boolean loadClassAndNotify(final PluginPlatform platform, final PluginCallback callback) {
        boolean isSuccess = false;
        // The flag is read now rather than inside the posted Runnable, because a later
        // loadMainClass thread may reset it before the handler runs.
        final boolean wasLoading = loading;
        try {

            final Class<?> clazz = platform.getAPPContext().getClassLoader().loadClass(getPluginMeta().mainClass);
            if (callback != null) {
                AppState.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // wasLoading is true only when onPluginIsLoading was posted earlier, so
                        // finish is reported only to a callback that saw the start.
                        if (wasLoading) {
                            callback.onPluginLoadFinish();
                        }
                        callback.onSuccess(clazz);
                    }
                });
            }
            isSuccess = true;
        } catch (Throwable e) {
            LogUtil.E("log", e.getMessage());
            if (callback != null) {
                AppState.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (wasLoading)
                            callback.onPluginLoadFinish();
                        callback.onPluginFailed();
                    }
                });
            }
        }
        return isSuccess;
    }

    @Override
    public boolean install() {
        // This value is overwritten when the zip exists; if it is absent, false is returned
        // anyway.
        boolean result = super.install();
        try {
            String pluginPath = null;
            try {
                // Both the inside-plugin path and the plug dir are removed before the new
                // extraction, so files from an earlier install cannot mix with the new ones; a
                // path that is a plain file is deleted as a file.
                pluginPath = AppPaths.getInsidePluginPath() + pluginId + "/";

                File oldFilePath = new File(pluginPath);
                if (!oldFilePath.isDirectory()) {
                    PluginUtil.deleteFile(oldFilePath);
                } else {
                    PluginUtil.deleteDirectory(oldFilePath);
                }

                File unFolderFile = new File(PluginUtil.getPlugDir(pluginId));
                if (!unFolderFile.isDirectory()) {
                    PluginUtil.deleteFile(unFolderFile);
                } else {
                    PluginUtil.deleteDirectory(unFolderFile);
                }
            } catch (Exception e) {
                LogUtil.E("log", e.getMessage());
            }
        } finally {
            // It sits in finally, so the TTS class loader entry is dropped even if deletion throws
            // something other than an Exception.
            if ("plugin_tts".equals(pluginId)) {
                ClassLoader classLoader = AppState.getClassLoader();
                if (classLoader instanceof PluginClassLoader) {
                    PluginClassLoader pluginClassLoader = (PluginClassLoader) classLoader;
                    pluginClassLoader.removePlugin(pluginId);
                    if (AppState.debugToastEnabled) {
                        LogUtil.D("字节tts", "remove plugin tts");
                    }
                }
            }
            // 安装新的插件时, 清除之前的插件资源引用
            PluginPlatform.clearPluginContext(pluginId);
        }

        // The plug dir was just deleted above, so it must be recreated before unzipping into it.
        PluginUtil.createDir(PluginUtil.getPlugDir(pluginId));

        // The current time in milliseconds becomes the subfolder name for this install and is
        // written out as the path info.
        pathInfo = String.valueOf(System.currentTimeMillis());

        if (FileUtil.isExist(PluginUtil.getZipPath(pluginId))) {
            // Unzipping happens before the native libraries are extracted for the device CPU; a
            // failure at either step returns false without writing path info.
            if (!PluginUtil.unZipPlugin(pluginId, pathInfo)) {
                return false;
            }

            if (!unzipSoFile(pathInfo, PluginUtil.getCpuArchitecture())) {
                return false;
            }

            String path = pathInfo;
            PluginUtil.writePathInfo(pluginId, path);

            // Path info is written before this check, so isInstall is given the new folder to
            // examine.
            result = isInstall(0.0, true);
            if (manifest != null && "plugin_tts".equals(pluginId)) {
                String otherInfo = manifest.otherInfo;
                try {
                    JSONObject jsonObject = new JSONObject(otherInfo);
                    // optInt and optString do not throw on missing keys; a missing key yields 0 or
                    // empty and fails the check below.
                    int engineType = jsonObject.optInt("KEY_TTS_ENGINE");
                    TtsController.setTtsType(TtsController.getSupplierEventDesc(engineType));
                    String ttsDatUrl = jsonObject.optString("KEY_TTS_DATURL");
                    int ttsDatVersion = jsonObject.optInt("KEY_TTS_DAT_VERSION");
                    String ttsResource = jsonObject.optString("KEY_TTS_SLIENT_RESOURCE");

                    // The silent-download settings are applied only when URL, a positive version
                    // and a resource are all present. Otherwise they are reset to null/-1, so
                    // values from a previous install do not linger.
                    if (!TextUtils.isEmpty(ttsDatUrl) && ttsDatVersion > 0 && !TextUtils.isEmpty(ttsResource)) {
                        TTSSilentDownloadManager.Companion.getInstance().setTTSDatUrl(ttsDatUrl);
                        TTSSilentDownloadManager.Companion.getInstance().setTTSDatVersion(ttsDatVersion);
                        TTSSilentDownloadManager.Companion.getInstance().setTTSResource(ttsResource);
                    } else {
                        TTSSilentDownloadManager.Companion.getInstance().setTTSDatUrl(null);
                        TTSSilentDownloadManager.Companion.getInstance().setTTSDatVersion(-1);
                        TTSSilentDownloadManager.Companion.getInstance().setTTSResource(null);
                    }
                } catch (JSONException e) {
                    // Malformed otherInfo falls back to engine code 1 and clears the
                    // silent-download settings.
                    TtsController.setTtsType(TtsController.getSupplierEventDesc(1));
                    TTSSilentDownloadManager.Companion.getInstance().setTTSDatUrl(null);
                    TTSSilentDownloadManager.Companion.getInstance().setTTSDatVersion(-1);
                    TTSSilentDownloadManager.Companion.getInstance().setTTSResource(null);
                }
                // The version is recorded even when the JSON could not be parsed.
                TtsController.setTtsPluginVersion(manifest.version);
            }
            // The flag is raised only while something is watching plugin installs.
            if (AppState.pluginInstallWatched) {
                AppState.pluginInstalledWhileWatched = true;
            }
            return result;
        } else {
            return false;
        }

    }

    /**
     * Delegates to the version-range check on the current manifest.
     */
    protected boolean isSupported() {
        return isVersionCompatible(getPluginMeta());
    }

    /**
     * Work runs on a new thread. Every callback is posted to the AppState handler, so the callback
     * receives events on the handler's thread rather than on the loader thread.
     */
    public void loadMainClass(final PluginPlatform platform, final PluginCallback callback) {
        Thread loadClassTask = new Thread(new Runnable() {
            @Override
            public void run() {
                // Locking on the instance means two concurrent loads run one after the other. Each
                // early return releases the lock.
                synchronized (ZipPlugin2.this) {
                // Reset at the start of each load, so a previous run's value is not reused.
                loading = false;

                Plug_Manifest manifest = getPluginMeta();
                if (manifest != null && manifest.cfgName != null) {
                    // A download task for the manifest's config file blocks the load unless its
                    // status is 4, 0 or 3.
                    FileDownload fileDownload = FileDownloadManager.getInstance().getTask(DownloadPaths.getDownloadFullPath(manifest.cfgName));
                    if (fileDownload != null) {
                        DOWNLOAD_INFO info = fileDownload.mFileProperty.mDownload_INFO;
                        if (info != null) {
                            int status = info.downloadStatus;
                            if (status != 4 && status != 0 && status != 3) {
                                if (callback != null) {
                                    AppState.getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onPlugingNotInstalled();
                                        }
                                    });
                                }
                                return;
                            }

                        }

                    }
                }

                // The install and version checks run only when the platform is not ready to load.
                // When it is ready, the class is loaded directly and no start or finish events are
                // sent.
                if (!platform.isReadyLoad()) {
                    loading = true;
                    if (callback != null) {
                        AppState.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onPluginIsLoading();
                            }
                        });
                    }

                    // Each failure after onPluginIsLoading first posts onPluginLoadFinish, so
                    // start and finish stay paired.
                    if (!isInstall(0, true)) {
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
                }

                // Runs with loading true only on the not-ready path that passed both checks.
                loadClassAndNotify(platform, callback);
                }
            }
        });
        loadClassTask.start();
    }

    /**
     * Checks the hard-coded current version "7.90.0" against the manifest's min and max. An
     * all-zero bound means no limit on that side.
     */
    protected boolean isVersionCompatible(Plug_Manifest pluginMeta) {
        if (pluginMeta == null)
            return false;

        try {
            // A null minVersion or maxVersion throws on split; the catch below turns it into
            // false.
            String[] min = pluginMeta.minVersion.split("\\.");
            String[] max = pluginMeta.maxVersion.split("\\.");
            String[] curr = "7.90.0".split("\\.");

            // min compare
            if (!isAllZero(min)) {
                // Parts are compared left to right. The first strictly smaller min part accepts,
                // and a larger one rejects. For example, min "7.89.5" accepts at 89<90.
                int len = min.length < curr.length ? min.length : curr.length;
                // length only matters when all compared parts are equal
                boolean allEqual = true;

                for (int i = 0; i < len; i++) {
                    int minValue = Integer.valueOf(min[i]);
                    int currValue = Integer.valueOf(curr[i]);
                    if (minValue > currValue) {
                        return false;
                    }
                    if (minValue < currValue) {
                        allEqual = false;
                        break;
                    }
                }
                if (allEqual && min.length > curr.length) {
                    return false;
                }
            }
            // max compare
            if (!isAllZero(max)) {
                // This mirrors the min check: max "7.89" rejects at 89<90, and "7.91" accepts at
                // 91>90.
                int len = max.length < curr.length ? max.length : curr.length;
                // length only matters when all compared parts are equal
                boolean allEqual = true;

                for (int i = 0; i < len; i++) {
                    int maxValue = Integer.valueOf(max[i]);
                    int currValue = Integer.valueOf(curr[i]);
                    if (maxValue < currValue) {
                        return false;
                    }

                    if (maxValue > currValue) {
                        allEqual = false;
                        break;
                    }
                }
                // If max is shorter and equal so far, the extra current parts must all be zero.
                // Max "7.90" passes because the remainder is {"0"}, while max "7" fails because
                // {"90","0"} is not all zero.
                if (allEqual && max.length < curr.length && !isAllZero(Arrays.copyOfRange(curr, max.length, curr.length))) {
                    return false;
                }
            }
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
            // Any parse or null error counts as incompatible.
            return false;
        }

        return true;
    }

    @Override
    public boolean uninstall() {
        boolean uninstall = super.uninstall();
        if ("plugin_tts".equals(pluginId)) {
            TtsController.setTtsType("");
            TtsController.setTtsPluginVersion("");
        }
        return uninstall;
    }


}
