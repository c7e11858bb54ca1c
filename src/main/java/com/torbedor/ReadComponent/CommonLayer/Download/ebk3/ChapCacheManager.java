/*
 * Caches chapters of a book in the background, as a lazily created singleton on top of
 * DownloadManager whose public methods lock the instance. startTask works out the chapter's path.
 * It hands the chapter to ChapDownloadManager when that manager already runs it or when caching is
 * off. Otherwise it either parks the request in an insertion-ordered waiting map (when the running
 * count has reached getMAXExecNum) or adds a cache task and passes the chapter's fee URL to
 * FeeManager. startNextWaitingTask later looks at the oldest waiting entry, and cancelTask and
 * removeTask drop the matching waiting entry.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.ebk3;

import com.torbedor.ReadComponent.CommonLayer.Download.download.DownloadManager;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class ChapCacheManager extends DownloadManager {

    /**
     * How many following chapters to cache: the constructor sets 1, setNextCacheChapMaxNum cuts
     * values above 5 down to 5, and 0 together with bookAutoOrder false makes startTask hand
     * chapters straight to ChapDownloadManager.
     */
    public int nextCacheChapMaxNum = 0;
    private static ChapCacheManager instance = null;
    private boolean bookAutoOrder = false;
    /**
     * Chapters waiting to be cached, keyed by chapter file path; LinkedHashMap keeps insertion
     * order, so startNextWaitingTask picks the oldest request first.
     */
    private Map<String, ChapCacheDownload> waitingTasks;

    private ChapCacheManager() {
        waitingTasks = new LinkedHashMap<String, ChapCacheDownload>();
        nextCacheChapMaxNum = 1;
        bookAutoOrder = false;
        init();
    }

    /**
     * Adds a cache task only when the chapter file is absent and no task is registered under the
     * same path, returning addTask's result in that case and false otherwise; callers start the
     * fee step only on true.
     */
    private boolean addCacheTask(int bookID, int chapID, String url, String discount) {
        String chapPathName = AppPaths.getChapPathName(bookID, chapID);
        if (FileUtil.isExist(chapPathName) == false) {
            ChapCacheDownload task = new ChapCacheDownload();
            task.init(bookID, chapID, url, chapPathName);
            boolean isHas = isHaveTask(chapPathName);
            if (isHas == false)
                return addTask(task);
        }
        return false;
    }

    /**
     * The class-level lock makes concurrent first calls share one instance.
     */
    public static ChapCacheManager getInstance() {
        synchronized (ChapCacheManager.class) {
            if (instance == null)
                instance = new ChapCacheManager();
            return instance;
        }
    }

    @Override
    public synchronized void cancelTask(String filePathName) {
        // Cancels the running task first, then drops any queued request for the same path so
        // startNextWaitingTask cannot pick it up later.
        super.cancelTask(filePathName);
        // 将要缓存的章从等待缓存中移除
        if (waitingTasks.containsKey(filePathName))
            waitingTasks.remove(filePathName);
    }

    /**
     * Drops every queued chapter and cancels all running cache tasks; setNextCacheChapMaxNum calls
     * this when the limit is set to 0.
     */
    public synchronized void clearCacheWaitingTasks() {
        waitingTasks.clear();
        cancelAllTask();
    }

    public synchronized boolean getBookAutoOrder() {
        return bookAutoOrder;
    }

    public synchronized int getNextCacheChapMaxNum() {
        return nextCacheChapMaxNum;
    }

    @Override
    public synchronized void removeTask(String filePathName) {
        super.removeTask(filePathName);
        // 将要缓存的章从等待缓存中移除
        if (waitingTasks.containsKey(filePathName))
            waitingTasks.remove(filePathName);
    }

    /**
     * The 0 check runs on the raw value before the cap, e.g. 8 becomes 5 and 0 clears pending work
     * and stays 0; negative values are stored as given.
     */
    public synchronized void setNextCacheChapMaxNum(int maxNum) {
        nextCacheChapMaxNum = maxNum;
        if (nextCacheChapMaxNum == 0)
            clearCacheWaitingTasks();
        if (nextCacheChapMaxNum > 5)
            nextCacheChapMaxNum = 5;
    }

    /**
     * Acts on at most one queued chapter per call, and only while the running count is below
     * getMAXExecNum.
     */
    public synchronized void startNextWaitingTask() {
        // 在等待缓存队列中是否有请求
        if (waitingTasks.isEmpty())
            return;

        // 是否到达最大正在下载数量
        if (getTaskCount() >= getMAXExecNum()) {
            LogUtil.I("chap", "runing count:" + getTaskCount());
            return;
        }

        // 开始等待缓存中存在的第一个
        String waitingKey = waitingTasks.keySet().iterator().next();
        ChapCacheDownload download = waitingTasks.get(waitingKey);
        if (download == null)
            return;

        if (isHaveTask(download.mDownloadInfo.filePathName))
            return;

        int bookID = download.getBookId();
        int chapID = download.getChapId();
        // With auto-order on for the book and a newly added cache task, the fee flow starts under
        // the waiting path; otherwise the chapter goes to ChapDownloadManager in mode 1, which
        // queues it there rather than starting it at once.
        if (FeeManager.isAutoOrderByBookId(bookID) && addCacheTask(bookID, chapID, "", null)) {
            String chapFeeURL = ChapDownloadManager.getInstance().getChapFeeURL(bookID, chapID);
            FeeManager.getInstance().startFee(chapFeeURL, waitingKey, 7);
        } else {
            ChapDownloadManager.getInstance().startTask(bookID, chapID, 1);
        }
    }

    /**
     * Returns the chapter path in every branch, whether the chapter was started, queued or
     * skipped.
     */
    public synchronized String startTask(int bookID, int chapID) {
        String chapPathName = AppPaths.getChapPathName(bookID, chapID);

        // If the foreground chapter manager already runs this chapter, a cache task would fetch it
        // twice.
        boolean taskRun = ChapDownloadManager.getInstance().isHaveTask(chapPathName);
        if (taskRun) {
            return chapPathName;
        }

        // Removes any queued foreground request for this chapter, so only the steps below handle
        // it.
        ChapDownloadManager.getInstance().clearWaitingTask(chapPathName);

        // 未自动订阅且不缓存后续章节时直接下载
        if (bookAutoOrder == false && nextCacheChapMaxNum == 0) {
            ChapDownloadManager.getInstance().startTask(bookID, chapID, 1);
            return chapPathName;
        }
        if (FileUtil.isExist(chapPathName) || isHaveTask(chapPathName)) {
            return chapPathName;
        }
        // At capacity the chapter is queued once; a repeated request keeps the original queue
        // position.
        if (getTaskCount() >= getMAXExecNum()) {
            if (waitingTasks.containsKey(chapPathName) == false) {
                ChapCacheDownload download = new ChapCacheDownload();
                if (FileUtil.isExist(chapPathName) == false) {
                    download.init(bookID, chapID, "", chapPathName);
                    waitingTasks.put(chapPathName, download);
                }
            }

        } else {

            // A slot is free and the path was queued earlier: the queued task is promoted, and its
            // fee URL is built from the book and chapter IDs stored in it.
            if (waitingTasks.containsKey(chapPathName)) {
                ChapCacheDownload download = waitingTasks.remove(chapPathName);
                if (download == null) {
                    return chapPathName;
                }
                int waitBookID = download.getBookId();
                int waitChapID = download.getChapId();

                addTask(download);

                String chapFeeURL = ChapDownloadManager.getInstance().getChapFeeURL(waitBookID, waitChapID);
                FeeManager.getInstance().startFee(chapFeeURL, chapPathName, 7);
            } else {
                // addCacheTask filters out existing files and duplicate tasks before the fee flow
                // starts.
                if (addCacheTask(bookID, chapID, "", null)) {
                    String chapFeeURL = ChapDownloadManager.getInstance().getChapFeeURL(bookID, chapID);
                    FeeManager.getInstance().startFee(chapFeeURL, chapPathName, 7);
                }
            }
        }
        return chapPathName;
    }

}
