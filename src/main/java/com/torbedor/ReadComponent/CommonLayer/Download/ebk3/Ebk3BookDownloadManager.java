/*
 * Manages EBK3 book download tasks through a lazily created singleton built on DownloadManager,
 * and lets only one task run at a time. The startTask overloads create an Ebk3BookDownload keyed
 * by the caller's bookId and save it. Depending on the overload and flags, the task then goes to a
 * fee flow, is started, or stays paused. The single-argument startTask queues a task as waiting
 * whenever another is running. Status changes and progress lookups are shared with the read-order
 * manager's download manager, so a task running there also reports through this manager.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.ebk3;

import android.database.Cursor;

import com.torbedor.ReadComponent.CommonLayer.Download.download.DOWNLOAD_INFO;
import com.torbedor.ReadComponent.CommonLayer.Download.download.Download;
import com.torbedor.ReadComponent.CommonLayer.Download.download.DownloadManager;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskManager;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.AppStrings;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.utils.ReflexUtil;

import java.util.HashMap;

public class Ebk3BookDownloadManager extends DownloadManager {

    private static Ebk3BookDownloadManager instance;

    private boolean orderPack;

    private Ebk3BookDownloadManager() {
        init();
    }

    /**
     * 通过 path 创建任务，有状态
     */
    private String createTask(int fileType, String bookId, String path, int bookSize, int status, HashMap<String, Object> map) {
        return createTaskWithStatus(fileType, bookId, path, bookSize, status, map, false, null);
    }

    /**
     * The sync flag and cloud path are set before init, so the task carries them from creation.
     * The status init leaves behind is then replaced with the requested one before the task is
     * registered under path.
     */
    private String createTaskWithStatus(int fileType, String bookId, String path, int bookSize, int status, HashMap<String, Object> map, boolean isDownloadSyncBook, String cloudTmpPath) {
        Ebk3BookDownload task = new Ebk3BookDownload();
        task.mIsDownloadSyncBook = isDownloadSyncBook;
        task.mCloudTmpPath = cloudTmpPath;
        task.init(fileType, bookId, path, bookSize, map);
        task.mDownloadInfo.downloadStatus = status;
        addTask(task);
        return path;
    }

    /**
     * 通过 path 创建任务，无状态
     */
    private String createTaskSimple(int fileType, String bookId, String path, int bookSize, HashMap<String, Object> map) {
        return createTask(fileType, bookId, path, bookSize, 0, map);
    }


    public static Ebk3BookDownloadManager getInstance() {
        synchronized (Ebk3BookDownloadManager.class) {
            if (instance == null) {
                instance = new Ebk3BookDownloadManager();
            }
            return instance;
        }
    }

    public static void showTaskProgressDialog(String path, String message) {
        AppState.DialogCancelListener listener = new AppState.DialogCancelListener() {
            @Override
            public void onCancel(Object obj) {
                String path = (String) obj;
                Ebk3BookDownloadManager.getInstance().cancelTask(path);
            }
        };
        AppState.showProgressDialog(AppStrings.openingTip, listener, message);
    }

    @Override
    public void changeTaskStatus(String path) {
        super.changeTaskStatus(path);
        ReadOrderTaskManager.getInstance().getDownloadManager().changeTaskStatus(path);
    }

    @Override
    public DOWNLOAD_INFO getDownloadInfo(String path) {
        DOWNLOAD_INFO info = super.getDownloadInfo(path);
        Download t = ReadOrderTaskManager.getInstance().getDownloadManager().get(path);

        // Falls back to the read-order manager's info when this manager has none for path. It also
        // prefers that info whenever the read-order manager's task for path is running, so a live
        // download there wins over the entry kept here.
        return (info == null || (t != null && t.mDownloadInfo.downloadStatus == Download.STATUS_RUN) ?
                ReadOrderTaskManager.getInstance().getDownloadManager().getDownloadInfo(path) : info);
    }

    @Override
    public int getMAXExecNum() {
        // Reports one as the execution limit; startTask applies the same limit itself through its
        // run-count check.
        return 1;
    }

    public String getEBK3FeeURL(int bookId) {
        return UrlBuilder.appendURLParam(UrlBuilder.URL_BOOK_FEE + bookId + "&rt=3");
    }

    @Override
    public void init() {
        super.init();

        Cursor cur = null;
        Util.close(cur);
    }

    public boolean isOrderPack() {
        return orderPack;
    }

    public void setOrderPack(boolean orderPack) {
        this.orderPack = orderPack;
    }

    @Override
    public void startTask(String path) {
        this.startTask(path, null);
    }

    @Override
    public void startTask(String path, String url) {
        // When any task is already running, a non-empty url is stored and the task is queued as
        // waiting instead of started. Only an idle manager passes through to the base start.
        if (getRunTaskCount() >= 1) {
            if (url != null && url.length() > 0) {
                setTaskURL(path, url);
            }
            waitingTask(path);
            return;
        } else {
            super.startTask(path, url);
        }
    }

    /**
     * @param url      下载地址
     * @param feeUrl   计费链接
     */
    public String startTask(int fileType, String bookId, int bookSize, String feeUrl, String url, HashMap<String, Object> map) {
        // An existing task for bookId is returned as it is, so a repeated call neither recreates
        // the task nor sends another fee request.
        if (isHaveTask(bookId)) {
            return bookId;
        }

        // The caller's url fills createTaskSimple's bookId parameter, and the caller's bookId
        // becomes the task path. That path is the key used by isHaveTask, saveTask and startTask.
        // The task is created with status 0.
        createTaskSimple(fileType, url, bookId, bookSize, map);
        // A non-empty fee URL hands the task to the fee flow without saving or starting it here.
        // With no fee URL the task is saved and started at once, still subject to the
        // one-running-task queueing.
        if (feeUrl != null && feeUrl.length() > 0) {
            ReflexUtil.startFee(UrlBuilder.appendURLParam(feeUrl), bookId, 1);
        } else {
            saveTask(bookId);
            startTask(bookId);
        }
        return bookId;
    }

    public String startTask(int fileType, String bookId, int bookSize, String url, boolean isWaitTask, HashMap<String, Object> map) {
        return startTask(fileType, bookId, bookSize, url, isWaitTask, map, false, null);
    }

    /**
     * @param isDownloadSyncBook 是否走账号目录
     * @param cloudTmpPath       备份的路径
     */
    public String startTask(int fileType, String bookId, int bookSize, String url, boolean isWaitTask, HashMap<String, Object> map, boolean isDownloadSyncBook, String cloudTmpPath) {
        if (isHaveTask(bookId)) {
            return bookId;
        }

        // Created paused, so when neither branch below starts it, the saved task simply stays
        // paused.
        createTaskWithStatus(fileType, url, bookId, bookSize, Download.STATUS_PAUSE, map, isDownloadSyncBook, cloudTmpPath);

        saveTask(bookId);
        // A non-sync task goes through startTask only when isWaitTask is set, which runs it or
        // queues it behind the running one; otherwise it stays paused.
        if (isDownloadSyncBook) {
            // 同步下载直接启动，不受并发数限制
            super.startTask(bookId);
        } else if (isWaitTask) {
            startTask(bookId);
        }
        return bookId;
    }

}
