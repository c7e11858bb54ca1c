/*
 * Drives download and installation of the plugin named "plugin_tts" and reports the result in one
 * shared TtsDownloadState. downloadTTS is the entry point. It loads the plugin row into
 * pluginData, looks for an existing download task, renames a legacy zip, and then either registers
 * an existing package with status 4 or starts a download. getDownloadStatus refreshes the shared
 * bean through updateDownloadStatus. That method computes the progress percent and, for statuses 4
 * and 5, defers to resolvePluginStatus, which checks the plugin for updates or installation and
 * may start an install. pluginData stays null until downloadTTS has run.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.utils;

import android.text.TextUtils;

import com.torbedor.ReadComponent.CommonLayer.Download.download.DOWNLOAD_INFO;
import com.torbedor.ReadComponent.TtsModule.Tts.TtsManager;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TtsDownloadState;
import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.Slide.SlideRow;
import com.torbedor.iReader.Slide.SlideRowChildren;
import com.torbedor.iReader.fileDownload.DownloadPaths;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.plugin.BasePlugin;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.plugin.PluginInstaller;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;

import java.io.File;

/**
 * 朗读插件下载
 */
public class TtsPluginDownloader {

    /**
     * Created lazily by getDownloadStatus; updateDownloadStatus writes progress and status only
     * once it exists.
     */
    private TtsDownloadState downloadStatusBean;
    private static volatile TtsPluginDownloader mInstance = null;
    /**
     * Set by downloadTTS and read by resolvePluginStatus, updateDownloadStatus and
     * changeDownloadStatus.
     */
    private SlideRowChildren pluginData;

    /**
     * 创建下载信息并添加至任务队列
     *
     * @return null：未添加成功 != null：添加成功
     * 注意：返回不等于null时候，说明已添加成功，可自行调用FileDownloadManager.getInstance().start(mPath) 启动下载
     */
    private FileDownloadInfor addDownloadTask(SlideRowChildren data) {

        FileDownloadInfor info = null;
        try {
            // An unparsable version throws here; the catch logs it and the method returns null, so
            // no task is added.
            double version = Double.parseDouble(data.mVersion);
            info = new FileDownloadInfor(17, DownloadPaths.getDownloadFullPath(data.mName), 0, data.mURL, data.mIconURL,
                    data.mName, "", data.mApplyVersion, data.mCRC, "", version, data.mShowName, true, null);
            info.mCRC = data.mCRC;
            applyTtsOnlyFlag(info);
            FileDownload fileDownload = FileDownloadManager.getInstance().add(info);
            if (fileDownload != null) {
                // The manager's own record is returned, so later status changes act on the queued
                // task.
                info = fileDownload.mFileProperty;
            } else {
                info = null;
            }

        } catch (Exception e) {
            LogUtil.e(e);
            info = null;
        }

        return info;
    }

    private void markDownloadPending(FileDownloadInfor info) {
        if (info == null) {
            return;
        }
        // The task is re-added only when its status actually changes to 4, which avoids a repeated
        // add on every refresh.
        if (info.mDownload_INFO.downloadStatus != 4) {
            info.mDownload_INFO.downloadStatus = 4;
            FileDownloadManager.getInstance().add(info);
        }
    }

    /**
     * Works out the status shown for a task whose download status is 4 or 5. It returns 0 when the
     * CRC check fails or no plugin can be built, 5 or 7 for an update, 6 when installed, 5 when an
     * install starts, and otherwise 0 after resetting the task. The version falls back to -1 when
     * it is empty or unparsable.
     */
    private int resolvePluginStatus(FileDownloadInfor info) {
        int status = 0;
        double version = -1;
        try {
            if (!TextUtils.isEmpty(pluginData.mVersion)) {
                version = Double.parseDouble(pluginData.mVersion);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }

        if (info == null || !info.isCRC()) {
            return status;
        }
        BasePlugin plugin = PluginFactory.createPlugin(info.mFileName);
        if (plugin == null) {
            return status;
        }
        // Example: if the plugin reports an update and the task is not download-only, the task is
        // marked pending and 7 is returned, or 5 if the installer is already working on this
        // plugin.
        if (plugin.hasUpdate(version) && !info.isIsOnlyDownload()) {
            markDownloadPending(info);
            if (PluginInstaller.getInstance().isInstalling(plugin)) {
                // 安装中
                return 5;
            }
            // 有新版本
            return 7;
        }
        // Download-only tasks skip both this check and the update check and fall through to the
        // file check.
        if (plugin.isInstall(0, false) && !info.isIsOnlyDownload()) {
            markDownloadPending(info);
            // 已安装
            return 6;
        }
        // The package is on disk but neither branch above applied, so installation starts and 5 is
        // returned at once.
        if (FileUtil.isExist(DownloadPaths.getDownloadFullPath(info.mFileName))) {
            PluginInstaller.getInstance().install(plugin, info);
            return 5;
        }
        // With no package on disk, the task's download info is reset and the shared bean is
        // refreshed.
        info.mDownload_INFO.reset();
        updateDownloadStatus(info);

        return status;
    }

    /**
     * Refreshes the shared bean from one task. Given null, it first tries to rebuild a task,
     * renaming a legacy zip and registering the plugin with status 4 when it is installed or its
     * package exists.
     */
    private void updateDownloadStatus(FileDownloadInfor fileInfo) {
        if (fileInfo == null) {
            if (!FileUtil.isExist(DownloadPaths.getDownloadFullPath("plugin_tts"))) {
                if (FileUtil.isExist(PluginUtil.getOldVersionZipPath("plugin_tts"))) {
                    FileUtil.rename(PluginUtil.getOldVersionZipPath("plugin_tts"), DownloadPaths.getDownloadFullPath("plugin_tts"));
                }
            }
            BasePlugin plugin = PluginFactory.createPlugin("plugin_tts");
            if ((plugin != null && plugin.isInstall(0, false)) || FileUtil.isExist(DownloadPaths.getDownloadFullPath("plugin_tts"))) {
                fileInfo = addDownloadTask(pluginData);
                if (fileInfo != null) {
                    fileInfo.mDownload_INFO.downloadStatus = 4;
                    FileDownloadManager.getInstance().add(fileInfo, 4);
                }
            }
        }

        int status = 0;
        int percent = 0;
        if (fileInfo != null) {
            if (null != downloadStatusBean) {
                float progress = DOWNLOAD_INFO.createDownloadProgress(fileInfo.mDownload_INFO.fileTotalSize, fileInfo.mDownload_INFO.downloadSize);
                // The progress fraction is rounded up, so 0.421 becomes 43 and any started
                // download shows at least 1.
                percent = (int) Math.ceil(progress * 100);
                downloadStatusBean.setProgress(String.valueOf(percent));
            }
            int downloadStatus = fileInfo.mDownload_INFO.downloadStatus;
            // Statuses 4 and 5 need a plugin check; every other download status is shown as it is.
            if (downloadStatus == 4 || downloadStatus == 5) {
                status = resolvePluginStatus(fileInfo);
            } else {
                status = downloadStatus;
            }

            if (null != downloadStatusBean) {
                downloadStatusBean.setStatus(status);
            }
        }
    }

    private void applyTtsOnlyFlag(FileDownloadInfor info) {
        if (info == null) {
            return;
        }
        // The download-only flag follows whether TTS is running at the moment the task is built.
        info.setIsOnlyDownload(TtsManager.isInTTS());
    }

    public static TtsPluginDownloader instance() {
        // Double-checked locking on the class, with the volatile field, creates one instance
        // lazily.
        if (mInstance == null) {
            synchronized (TtsPluginDownloader.class) {
                if (mInstance == null) {
                    mInstance = new TtsPluginDownloader();
                }
            }
        }
        return mInstance;
    }

    //下载中时切换下载状态
    public void changeDownloadStatus() {
        // Has no effect until downloadTTS has set pluginData and getDownloadStatus has created the
        // bean.
        if (pluginData != null && downloadStatusBean != null) {
            int downloadStatus = downloadStatusBean.getStatus();
            if (downloadStatus == 1) {
                FileDownloadManager.getInstance().changeStatus(DownloadPaths.getDownloadFullPath(pluginData.mName));
            }
        }
    }

    public void downloadTTS() {
        // Any progress shown by the silent downloader is dismissed first.
        TTSSilentDownloadManager.Companion.getInstance().dismissProgress();
        pluginData = getTTSPluginData();
        if (null == pluginData) {
            PluginBridge.showToast("朗读插件下载失败，请稍后重试");
        } else {
            //查询下载列表中是否已经存在TTS下载的信息
            String filePath = DownloadPaths.getDownloadFullPath("plugin_tts");
            FileDownloadInfor fileInfo = FileDownloadManager.getInstance().getProperty(filePath);

            //把老的插件zip重命名为新的名称
            if (null == fileInfo) {
                try {
                    // The name is the text after the last separator: a path ending in
                    // "/plugin_tts" yields "plugin_tts", and a path with no separator yields the
                    // whole string.
                    String pluginName = filePath.substring((filePath.lastIndexOf(File.separator) + 1));
                    if (!FileUtil.isExist(filePath)) {
                        if (FileUtil.isExist(PluginUtil.getOldVersionZipPath(pluginName))) {
                            FileUtil.rename(PluginUtil.getOldVersionZipPath(pluginName), filePath);
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    LogUtil.e(e);
                }

                //插件包已存在时不再下载，直接更新状态
                if (FileUtil.isExist(filePath)) {
                    FileDownloadInfor newInfor = addDownloadTask(pluginData);
                    if (newInfor != null) {
                        applyTtsOnlyFlag(newInfor);
                        newInfor.mDownload_INFO.downloadStatus = 4;
                        FileDownloadManager.getInstance().add(newInfor, 4);
                        updateDownloadStatus(newInfor);
                    }
                } else {
                    FileDownloadInfor newInfor = addDownloadTask(pluginData);
                    if (newInfor != null) {
                        FileDownloadManager.getInstance().start(newInfor.getFilePath());
                    }
                }

            } else {
                BasePlugin plugin = PluginFactory.createPlugin(fileInfo.mFileName);
                int status = fileInfo.mDownload_INFO.downloadStatus;
                // An existing task is restarted when its status is 0 or 2. It is also restarted at
                // status 4 when it is not download-only and the plugin reports a newer version.
                if (status == 0 || status == 2
                        || (!fileInfo.isIsOnlyDownload()
                        && fileInfo.mDownload_INFO.downloadStatus == 4
                        && null != plugin && plugin.hasUpdate(PluginUtil.getPluginNewestVersion(fileInfo.mFileName)))) {

                    // Tasks not at status 2 are cancelled first, with true as the second argument,
                    // before a new task is added.
                    if (fileInfo.mDownload_INFO.downloadStatus != 2) {
                        FileDownloadManager.getInstance().cancel(filePath, true);
                    }

                    FileDownloadInfor newInfor = addDownloadTask(pluginData);
                    if (newInfor != null) {
                        FileDownloadManager.getInstance().start(newInfor.getFilePath());
                    }
                } else if (fileInfo.mDownload_INFO.downloadStatus == 4) {
                    updateDownloadStatus(fileInfo);
                }
            }
        }
    }

    public TtsDownloadState getDownloadStatus(FileDownloadInfor taskInfo) {
        // This passes for null and for any file name contained in "plugin_tts": "plugin_tts" and
        // "tts" both match, while "plugin_tts_x" does not. Other tasks get null.
        if (taskInfo == null || "plugin_tts".contains(taskInfo.mFileName)) {

            // The same bean instance is returned on every call, so callers share one state object.
            if (downloadStatusBean == null) {
                downloadStatusBean = new TtsDownloadState();
            }
            updateDownloadStatus(taskInfo);
            return downloadStatusBean;
        }

        return null;
    }

    public SlideRowChildren getTTSPluginData() {
        // Without a plugin list, null is returned and downloadTTS shows a failure toast.
        SlideRow row = SlideManager.getInstance().getPluginList();
        if (row == null) {
            return null;
        }
        SlideRowChildren data = null;
        // The first row named "plugin_tts" wins; if none matches, null is returned.
        for (SlideRowChildren dataTemp : row.mArrayList) {

            if (dataTemp.mName.equals("plugin_tts")) {
                data = dataTemp;

                break;
            }
        }
        return data;
    }
}
