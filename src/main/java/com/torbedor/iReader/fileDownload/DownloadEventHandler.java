/*
 * Reacts to download status events for files such as APKs, plugins, web plugins, fonts and skins,
 * and finishes each download by type. When a download finishes, it first broadcasts completion and
 * optionally notifies a callback URL. It then checks the size on disk and either installs the file
 * or stops early. Other events run font or skin post-processing, or report a network error. Each
 * event that gets past the early returns notifies the current Handler, sends APK add/cancel
 * broadcasts and the reflective status hook, and ends with a progress broadcast. The constructor
 * restarts the download notification service.
 */
package com.torbedor.iReader.fileDownload;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torbedor.ReadComponent.CommonLayer.Download.download.Download;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.FontManager;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.idea.ActionBroadcasts;
import com.torbedor.iReader.plugin.BasePlugin;
import com.torbedor.iReader.plugin.PluginInstaller;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Font.FontException;
import com.torbedor.iReader.read.Font.FontNameReader;
import com.torbedor.iReader.tools.ApkUtils;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.PatchUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.utils.ReflexUtil;

import java.io.File;
import java.util.concurrent.Executors;

// 事件回调，用在监听事件到事件开发之间，进行内部业务的处理
public class DownloadEventHandler implements UIEventListener {
    /**
     * Stops the notification service and then starts it again with the same explicit intent, so a
     * running instance is replaced. When no app context exists yet, nothing happens, and any
     * exception is only logged.
     */
    public DownloadEventHandler() {

        Executors.newSingleThreadExecutor();
        try {
            Context context = AppState.getAppContext();
            if (context != null) {
                Intent intent = getServiceNC(context);
                context.stopService(intent);
                context.startService(intent);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onUIEvent(FileDownloadInfor infor, int event) {
        // A null info returns before anything is sent, so listeners get no broadcast for it.
        if (infor == null) {
            return;
        }

        // Starts as true and becomes false only in the event 1 (network error) branch, before the
        // final broadcast reports it.
        boolean actionSuccess = true;
        // The finished-download branch runs before the event checks. The COMP and PLUGIN_WEB types
        // and a size mismatch return from inside it, so they never reach the shared notifications
        // further down.
        if (infor.mDownload_INFO.downloadStatus == Download.STATUS_FINISH) {
            Intent intent = new Intent("action_plugin_download");
            intent.putExtra("pluginId", infor.mFileName);
            intent.putExtra("pluginVersion", infor.mVersion);

            if (infor.mDownload_INFO != null) {
                // Progress is reported as 1 (complete) here, whatever mPercentage holds.
                intent.putExtra("downloadProgress", 1d);
                intent.putExtra("downloadSize", infor.mDownload_INFO.downloadStatus);
                intent.putExtra("totalSize", infor.mDownload_INFO.fileTotalSize);
                intent.putExtra("status", Download.STATUS_FINISH);
            }

            ActionBroadcasts.sendBroadcast(intent);

            Context context = AppState.getAppContext();
            // Missing extension data gives empty strings, and the server callback is made only
            // when a callback_url is present.
            String url = (infor.mFileInforExt == null) ? "" : infor.mFileInforExt.get("callback_url");
            String appId = (infor.mFileInforExt == null) ? "" : infor.mFileInforExt.get("appId");
            String packName = (infor.mFileInforExt == null) ? "" : infor.mFileInforExt.getPackName();
            if (!StringUtil.isEmptyNull(url)) {
                FileInforExt.onCallServer(url, appId, packName, "download");
            }

            // Compares the real file length with the expected total. For example, an expected
            // 1048576 against 1000000 on disk resets the download info, shows a toast only for
            // user-started downloads, and returns before any install.
            long fileTotalSize = FileUtil.getSize(infor.getFilePath());
            if (fileTotalSize != infor.mDownload_INFO.fileTotalSize) {
                infor.mDownload_INFO.reset();
                if (!infor.mAutoDownload) {
                    AppState.showToast(R.string.file_download_size_error);
                }
                return;
            }

            // An APK is installed only when isDownloadIReader is false, isDownloadFinishInstall is
            // true and the download was not automatic. An APK then falls through to the shared
            // notifications below.
            if (infor.mType == FileDownloadInfor.PROPERTY_TYPE_APK) {// APK
                if (infor.mFileInforExt != null) {
                    LogUtil.I("LOG", "----ext.mFinshInstall:" + infor.mFileInforExt.isDownloadIReader());
                    if (!infor.mFileInforExt.isDownloadIReader()) {
                        if (infor.mFileInforExt.isDownloadFinishInstall() && !infor.mAutoDownload) {
                            ApkUtils.install(context, infor.mDownload_INFO.filePathName);
                        }
                    }
                }
            } else if (infor.mType == FileDownloadInfor.PROPERTY_TYPE_COMP) {// plugin
                // Plugins whose name contains "plugin_tts" are not installed when flagged as
                // download-only, and all other component plugins are installed. The return skips
                // the later notifications.
                if (infor.mFileName.contains("plugin_tts")) {
                    if (!infor.isIsOnlyDownload()) {
                        installPlugin(infor);
                    }
                } else {
                    installPlugin(infor);
                }
                return;
            } else if (infor.mType == FileDownloadInfor.PROPERTY_TYPE_PLUGIN_WEB) {
                // For a diff update where both the downloaded patch and the installed plugin APK
                // exist, the patch is applied into the plugin zip path and the patch file is
                // deleted. If the result is missing or PackageManager cannot parse it as an
                // archive, the result is deleted and installation is abandoned. If either input is
                // missing, installPlugin runs with the downloaded file as it is.
                if (infor.mFileInforExt != null && !TextUtils.isEmpty(infor.mFileInforExt.get("isDiffUpdate"))) {
                    // 判断文件是否存在
                    if (FileUtil.isExist(infor.getFilePath())
                            && FileUtil.isExist(PluginUtil.getAPKPath(infor.mFileName))) {
                        PatchUtil.patch(PluginUtil.getAPKPath(infor.mFileName),
                                PluginUtil.getZipPath(infor.mFileName),
                                infor.getFilePath());
                        FileUtil.deleteFileSafe(new File(infor.getFilePath()));
                        // 判断文件是否存在
                        if (FileUtil.isExist(PluginUtil.getZipPath(infor.mFileName))) {
                            PackageManager manager = AppState.application.getPackageManager();
                            PackageInfo packageInfo = manager.getPackageArchiveInfo(PluginUtil.getZipPath(infor.mFileName),
                                    PackageManager.GET_META_DATA);
                            if (packageInfo == null || packageInfo.applicationInfo == null) {
                                FileUtil.deleteFileSafe(new File(PluginUtil.getZipPath(infor.mFileName)));
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                }
                installPlugin(infor);
                return;
            }
        }

        // Event 4 triggers post-processing only for fonts (both FONT and FONT_EN go through
        // loadFont) and skins.
        if (event == 4 && actionSuccess) {
            if (infor.mType == FileDownloadInfor.PROPERTY_TYPE_FONT) {
                loadFont(infor);
            } else if (infor.mType == FileDownloadInfor.PROPERTY_TYPE_SKIN) {
                moveSkinFile(infor);
            } else if (infor.mType == FileDownloadInfor.PROPERTY_TYPE_FONT_EN) {
                loadFont(infor);
            }
        } else if (event == 1) {
            // Event 1 sends message 910036 to the app and shows a network error toast for
            // user-started downloads. It also marks the final broadcast as failed.
            Message message = Message.obtain();
            message.what = 910036;
            AppState.sendMessage(message);
            if (!infor.mAutoDownload) {
                AppState.showToast(R.string.download_net_error_tips);
            }
            actionSuccess = false;
        }
        // Downloads that reach this point get a second action_plugin_download broadcast, this time
        // with the real percentage and the actionSuccess flag. This includes finished APKs, fonts
        // and skins.
        sendMessage(infor);
        sendInstallBroadcast(infor, event);
        ReflexUtil.downloadApkStatus(infor, event);

        Intent intent = new Intent("action_plugin_download");
        intent.putExtra("actionSuccess", actionSuccess);
        intent.putExtra("pluginId", infor.mFileName);
        intent.putExtra("pluginVersion", infor.mVersion);

        if (infor.mDownload_INFO != null) {
            intent.putExtra("downloadProgress", infor.mDownload_INFO.mPercentage);
            intent.putExtra("downloadSize", infor.mDownload_INFO.downloadStatus);
            intent.putExtra("totalSize", infor.mDownload_INFO.fileTotalSize);
            intent.putExtra("status", infor.mDownload_INFO.downloadStatus);
        }

        ActionBroadcasts.sendBroadcast(intent);
    }

    /**
     * Installs only a finished download. A name that PluginFactory cannot map to a plugin (null)
     * is silently ignored.
     */
    private void installPlugin(FileDownloadInfor infor) {
        if (infor.mDownload_INFO.downloadStatus != Download.STATUS_FINISH) {
            return;
        }
        BasePlugin plugin = PluginFactory.createPlugin(infor.mFileName);
        if (plugin != null) {
            PluginInstaller.getInstance().install(plugin, infor);
        }
    }

    /**
     * Reads the font's internal name from the file and skips fonts already registered under that
     * name. Otherwise it registers the file with the JNI-side FontManager and then with the app
     * FontManager, passing 1 for FONT_EN and 0 otherwise. A FontException is logged and leaves the
     * font unregistered. The current Handler also receives the info here, in addition to the later
     * call in onUIEvent.
     */
    private void loadFont(FileDownloadInfor infor) {
        if (infor == null || infor.mDownload_INFO.downloadStatus != Download.STATUS_FINISH) {
            return;
        }
        sendMessage(infor);
        int isAddFontFlag = infor.mType == FileDownloadInfor.PROPERTY_TYPE_FONT_EN ? 1 : 0;// 是否必须加入字体
        FontNameReader fontNameReader = new FontNameReader();
        String fontName;
        try {
            fontName = fontNameReader.getFontName(infor.mDownload_INFO.filePathName);
            if (FontManager.getInstance().containsKey(fontName)) {
                return;
            }
            com.torbedor.iReader.JNI.reflect.FontManager.getInstance().addNewFont(infor.mDownload_INFO.filePathName);
            FontManager.getInstance().put(fontName, infor.mDownload_INFO.filePathName, isAddFontFlag);
        } catch (FontException e) {
            LogUtil.e(e);
        }
    }

    /**
     * Moves a finished skin download to <skinDir><mShowName>/zy.skin, creating the folder first.
     * If the rename fails, it resets the info, queues the download again and shows an
     * extract-failure toast. If the downloaded file does not exist, nothing happens.
     */
    private void moveSkinFile(FileDownloadInfor infor) {
        if (infor.mDownload_INFO.downloadStatus != Download.STATUS_FINISH) {
            return;
        }
        if (FileUtil.isExist(infor.getFilePath())) {
            String dstPath = DownloadPaths.getSkinUnzipDstPath(infor.mShowName) + File.separator;
            FileUtil.createDir(dstPath);
            dstPath += "zy.skin";
            if (FileUtil.rename(infor.getFilePath(), dstPath)) {
                AppState.showToast(AppState.getString(R.string.download_text_success));
            } else {
                infor.mDownload_INFO.reset();
                FileDownloadManager.getInstance().add(infor);
                AppState.showToast(R.string.plugin_extract_fail);
                return;
            }
        }
    }

    /**
     * Builds an explicit intent for ServiceDownloadNC with its action set. The constructor uses it
     * for both the stop and the start, so the two calls target the same service.
     */
    public static final Intent getServiceNC(Context context) {
        Intent i = new Intent();
        i.setClass(context, ServiceDownloadNC.class);
        i.setAction("com.torbedor.iReader.Download.NTC");
        return i;
    }

    /**
     * 向当前 Handler 发送下载信息
     *
     * @param infor
     */
    public static final void sendMessage(FileDownloadInfor infor) {
        Handler handler = AppState.getCurrHandler();
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = 99999;
        msg.obj = infor;
        handler.sendMessage(msg);
    }

    /**
     * 刷新Office数据
     */
    public static final void sendRefreshOfficeMessage() {
        Handler handler = AppState.getCurrHandler();
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = 10000;
        handler.sendMessage(msg);
    }

    //APK 非自动下载时发送下载添加、取消广播
    private void sendInstallBroadcast(FileDownloadInfor info, int downloadStatus) {

        Context context = AppState.getAppContext();
        if (context == null) {
            return;
        }

        if (info == null) {
            return;
        }

        if (info.mType == FileDownloadInfor.PROPERTY_TYPE_APK && !info.mAutoDownload) {
            String sendAction = info.mDownload_INFO.downloadStatus == Download.STATUS_RUN
                    ? "com.torbedor.iReader.download.add"
                    : "com.torbedor.iReader.download.cancel";
            Intent intent = new Intent(sendAction);
            intent.putExtra("filePath", info.mDownload_INFO.filePathName);
            context.sendBroadcast(intent);
        }
    }
}
