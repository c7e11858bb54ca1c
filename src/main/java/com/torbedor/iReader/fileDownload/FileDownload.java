/*
 * Wraps the shared Download engine for one FileDownloadInfor and reports each lifecycle step back
 * to FileDownloadManager, keyed by the task's file path. Start, pause, waiting and finish announce
 * status changes, received data triggers progress updates, a known total size persists the task,
 * and errors hand it back through queueTask. APK tasks also ask the manager to start a waiting APK
 * task whenever they are cancelled, paused, fail or finish. Tasks order themselves by priority and
 * then by creation order.
 */
package com.torbedor.iReader.fileDownload;

import com.torbedor.ReadComponent.CommonLayer.Download.download.Download;
import com.torbedor.ReadComponent.CommonLayer.Download.download.SupportRangeStore;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;

/**
 * 文件下载类
 */
public class FileDownload extends Download implements Comparable<FileDownload> {
    /**
     * Supplies the type, which selects the APK handling, and the file path passed to every manager
     * call.
     */
    public final FileDownloadInfor mFileProperty;

    public FileDownload(FileDownloadInfor property) {
        mFileProperty = property;
        // The engine is initialised with the property's DOWNLOAD_INFO, which carries the path, URL
        // and status.
        init(property.mDownload_INFO);
    }

    /**
     * Every task of this class reports NORMAL, so among them compareTo falls back to sequence
     * order.
     */
    protected Priority getPriority() {
        return Priority.NORMAL;
    }

    /**
     * Acts as a toggle driven by the current status: running pauses, paused starts, finished
     * restarts only when the file is gone, and any other status starts, first resetting progress
     * if the file is missing.
     */
    protected void resumeOrStart() {
        switch (mDownloadInfo.downloadStatus) {
            case STATUS_RUN:// 下载中，暂停
                pause();
                break;
            case STATUS_PAUSE:
                start();
                break;
            case STATUS_FINISH:// 完成状态，判断文件是否下载且存在
                if (!FileUtil.isExist(mDownloadInfo.filePathName)) {
                    mDownloadInfo.reset();
                    start();
                }
                break;
            default:// 其他状态：文件不存在时先重置，再开始
                if (!FileUtil.isExist(mDownloadInfo.filePathName))
                    mDownloadInfo.reset();
                start();
                break;
        }
        // pause and start already notify the manager; this extra call also covers the finished
        // case where nothing was restarted.
        FileDownloadManager.getInstance().onChangeStatus(mFileProperty.mDownload_INFO.filePathName);
    }

    /**
     * incrementAndGet gives each new task a higher number than any earlier one, which makes
     * equal-priority ordering first in, first out.
     */
    private final int mSequence = DownloadPaths.idSequence.incrementAndGet();

    /**
     * The value is drawn once from DownloadPaths.idSequence when the task is created, so the
     * number is fixed per task.
     */
    protected int getSequence() {
        return mSequence;
    }

    @Override
    public void cancel() {
        super.cancel();
        // An APK slot is freed on cancel, pause, error and finish, so the manager can start the
        // next waiting APK download.
        if (this.mFileProperty.mType == FileDownloadInfor.PROPERTY_TYPE_APK) {
            FileDownloadManager.getInstance().startAPKWaitingTask();
        }

    }

    @Override
    protected void onError() {
        super.onError();
        // The failed task is handed back to the manager's queue under its file path before the
        // next APK is started.
        FileDownloadManager.getInstance().queueTask(
                mFileProperty.mDownload_INFO.filePathName);
        if (this.mFileProperty.mType == FileDownloadInfor.PROPERTY_TYPE_APK) {
            FileDownloadManager.getInstance().startAPKWaitingTask();
        }
        LogUtil.I("Download", mErrorMsg);
    }

    @Override
    protected void onFileTotalSize() {
        // Reached when the engine learns the total size; the manager saves the task at that point.
        FileDownloadManager.getInstance().persistTask(
                mFileProperty.mDownload_INFO.filePathName);
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        FileDownloadManager.getInstance().onChangeStatus(
                mFileProperty.mDownload_INFO.filePathName);
        if (this.mFileProperty.mType == FileDownloadInfor.PROPERTY_TYPE_APK) {
            FileDownloadManager.getInstance().startAPKWaitingTask();
        }

    }

    @Override
    protected void onRecv() {
        super.onRecv();
        // super runs first, so the update sent to the manager reflects the data just received.
        FileDownloadManager.getInstance().notifyTaskUpdate(
                mFileProperty.mDownload_INFO.filePathName);
    }

    @Override
    public void pause() {
        super.pause();
        FileDownloadManager.getInstance().onChangeStatus(
                mFileProperty.mDownload_INFO.filePathName);
        if (this.mFileProperty.mType == FileDownloadInfor.PROPERTY_TYPE_APK) {
            FileDownloadManager.getInstance().startAPKWaitingTask();
        }

    }

    @Override
    public void start() {
        // URL追加参数
        mDownloadInfo.mDownloadURL = UrlBuilder
                .appendURLParam(mDownloadInfo.mDownloadURL);
        // Without range support a partial temp file cannot be resumed, so for APKs it is deleted
        // and the download begins from byte zero; other types keep their temp file.
        if (!SupportRangeStore.instance().supportRange(mDownloadInfo.mDownloadURL)) {
            if (this.mFileProperty.mType == FileDownloadInfor.PROPERTY_TYPE_APK)
                FileUtil.delete(mDownloadInfo.mTmpFilePath);
        }
        super.start();
        FileDownloadManager.getInstance().onChangeStatus(
                mFileProperty.mDownload_INFO.filePathName);
    }

    @Override
    public void waiting() {
        super.waiting();
        FileDownloadManager.getInstance().onChangeStatus(
                mFileProperty.mDownload_INFO.filePathName);
    }

    /**
     * Ordinal order matters because compareTo subtracts ordinals, so reordering these constants
     * changes how tasks sort.
     */
    private enum Priority {
        /**
         * An indicator of low priority.
         */
        LOW,

        /**
         * The default priority.
         */
        NORMAL,

        /**
         * An indicator of high priority.
         */
        HIGH,

        /**
         * The highest priority.
         */
        IMMEDIATE
    }

    @Override
    public int compareTo(FileDownload o) {
        // For example, HIGH (ordinal 2) against NORMAL (1) gives 1 - 2 = -1, so HIGH sorts first;
        // two NORMAL tasks with sequences 3 and 5 give -2, so the older task sorts first.
        Priority left = this.getPriority();
        Priority right = o.getPriority();

        // High-priority requests are "lesser" so they are sorted to the front.
        // Equal priorities are sorted by sequence number to provide FIFO
        // ordering.
        return left == right ? this.getSequence() - o.getSequence() : right
                .ordinal() - left.ordinal();
    }

}
