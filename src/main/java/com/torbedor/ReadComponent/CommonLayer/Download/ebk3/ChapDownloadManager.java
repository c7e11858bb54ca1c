/*
 * Runs foreground chapter downloads as a singleton DownloadManager limited to one running task,
 * with a LinkedHashMap of waiting requests keyed by chapter path. In startTask(bookID, chapterID,
 * mode, callback), mode 0 starts the chapter now and FeeManager handles its fee URL, while other
 * modes queue the request. When the chapter is neither on disk nor already a task, the call ends
 * in startNextWaitingTask. That method pops the oldest request and starts it unless its file
 * exists, it is already a task, or its chapter is at or past the book's recorded minimum fee
 * chapter. Other overloads cancel the matching ChapCacheManager task before adding their own
 * ChapDownload, and static helpers post open-book messages and show a cancellable progress dialog
 * through AppState.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.ebk3;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseIntArray;

import com.torbedor.ReadComponent.CommonLayer.Download.download.DownloadManager;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.AppState.DialogCancelListener;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChapDownloadManager extends DownloadManager {

    /**
     * Deferred request stored in waitingTasks; clearWaitingTasks compares its mode, and its
     * callback goes to the ChapDownload when the request is started.
     */
    private class ChapDownloadRequest {
        public int bookID;
        public int chapID;
        public int mode;
        public ChapDownload.ChapDownloadListener callback;
    }

    private static ChapDownloadManager instance = null;
    /**
     * Pending requests keyed by chapter path; insertion order decides which one
     * startNextWaitingTask takes next.
     */
    private Map<String, ChapDownloadRequest> waitingTasks;
    /**
     * Set to true by the mode-based startTask and to false by the overloads that take explicit
     * file and fee arguments.
     */
    private boolean fromReaderBrowser = false;
    /**
     * Lowest chapter ID recorded per book as needing a fee; lookups treat a missing book as 0.
     */
    private SparseIntArray bookMinFeeChapIDs;

    private ChapDownloadManager() {
        waitingTasks = new LinkedHashMap<String, ChapDownloadRequest>();
        bookMinFeeChapIDs = new SparseIntArray();
        init();
    }

    /**
     * Registers a ChapDownload only for a chapter with no file on disk and no task under the same
     * path; true means a new task was added and the caller should start its fee flow.
     */
    private boolean addDownloadTask(int bookId, int chapterId, String FeeURL, String discountPrice,
                                    ChapDownload.ChapDownloadListener reader) {
        String chapPathName = AppPaths.getChapPathName(bookId, chapterId);
        if (FileUtil.isExist(chapPathName) == false) {
            ChapDownload chapDownload = new ChapDownload();
            chapDownload.init(bookId, chapterId, FeeURL, discountPrice, chapPathName, reader);
            boolean iHasTask = isHaveTask(chapPathName);
            if (iHasTask == false)
                return addTask(chapDownload);
        }
        return false;
    }

    /**
     * Takes one queued request out of the map and starts it without the capacity check in
     * startNextWaitingTask; used when a mode 0 call finds its chapter already waiting.
     */
    private void startWaitingChap(String key) {
        ChapDownloadRequest download = waitingTasks.get(key);
        if (download == null)
            return;
        waitingTasks.remove(key);
        int bookID = download.bookID;
        int chapIDWait = download.chapID;
        if (addDownloadTask(bookID, chapIDWait, "", null, download.callback)) {
            String chapFeeURL = getChapFeeURL(bookID, chapIDWait);
            FeeManager.getInstance().startFee(chapFeeURL, key, 4);
        }
    }

    public static ChapDownloadManager getInstance() {
        synchronized (ChapDownloadManager.class) {
            if (instance == null)
                instance = new ChapDownloadManager();
            return instance;
        }
    }

    /**
     * Posts a message with what set to 110 through AppState, carrying the book path, IDs and
     * online flag, with FromWeb set to true.
     */
    public static void sendOpenBookMSG(String fullBookPathName, int bookID, int chapterID, boolean isOnlineRead) {
        Message msg = new Message();
        msg.what = 110;
        Bundle bundle = new Bundle();
        bundle.putInt("BookId", bookID);
        bundle.putString("BookPathName", fullBookPathName);
        bundle.putInt("ChapID", chapterID);
        bundle.putBoolean("OnlineRead", isOnlineRead);
        bundle.putBoolean("FromWeb", true);

        msg.setData(bundle);
        AppState.sendMessage(msg);
    }

    /**
     * Same message, but with chapter -1 and without the OnlineRead and FromWeb entries.
     */
    public static void sendOpenBookMSG(String fullBookPathName, int bookID) {
        Message msg = new Message();
        msg.what = 110;
        Bundle bundle = new Bundle();
        bundle.putInt("BookId", bookID);
        bundle.putString("BookPathName", fullBookPathName);
        bundle.putInt("ChapID", -1);

        msg.setData(bundle);
        AppState.sendMessage(msg);
    }

    /**
     * The dialog's cancel callback receives the path given here and cancels that task in this
     * manager.
     */
    public static void showTaskProgressDialog(String message,
                                               String chapFilePathName) {
        DialogCancelListener listener = new DialogCancelListener() {

            @Override
            public void onCancel(Object o) {
                ChapDownloadManager.getInstance().cancelTask((String) o);
            }
        };
        AppState.showProgressDialog(message, listener, chapFilePathName);
    }

    /**
     * 清除等待下载的章节请求
     */
    public synchronized void clearWaitingTask(String XPathName) {
        // Map keys are unique, so stopping after the first match loses nothing.
        for (Iterator<Map.Entry<String, ChapDownloadRequest>> it = waitingTasks.entrySet().iterator(); it.hasNext(); ) {
            String key = it.next().getKey();
            if (key != null && key.equals(XPathName)) {
                it.remove();
                break;
            }
        }
    }

    /**
     * Removes every waiting request of the given book that was queued with the given mode;
     * it.remove keeps the iteration valid while deleting.
     */
    public synchronized void clearWaitingTasks(int bookID, int mode) {
        for (Iterator<Map.Entry<String, ChapDownloadRequest>> it = waitingTasks.entrySet().iterator(); it.hasNext(); ) {
            String key = it.next().getKey();
            int tmpBookID = AppPaths.getBookIDByChapPathName((key));
            // The lookup runs on the current key before it.remove, so the entry is still present.
            if (tmpBookID == bookID && waitingTasks.get(key).mode == mode) {
                it.remove();
            }
        }
    }

    /**
     * An explicit presence check, so a book with nothing recorded gives 0.
     */
    public int getBookMinFeeChapID(int bookID) {
        return bookMinFeeChapIDs.indexOfKey(bookID) >= 0 ? bookMinFeeChapIDs.get(bookID) : 0;
    }

    /**
     * Example: bookID 12 and chapterID 4 give URL_CHAP_FEE followed by 12&cp=5&rt=3, then the
     * common parameters, then save_assets=1 or 0 depending on whether the book auto-orders; the
     * chapter is sent one-based.
     */
    public String getChapFeeURL(int bookID, int chapterID) {
        String orderString = UrlBuilder.URL_CHAP_FEE
                + bookID
                + "&cp="
                + (chapterID + 1)
                + "&rt=" + 3;
        orderString = UrlBuilder.appendURLParam(orderString);
        if (FeeManager.isAutoOrderByBookId(bookID)) {
            orderString += "&save_assets=1";
        } else {
            orderString += "&save_assets=0";
        }
        return orderString;
    }

    public boolean getFromReaderBrowser() {
        return fromReaderBrowser;
    }

    /**
     * Keeps the smallest chapter ID per book: when 0 is returned any ID is stored, otherwise only
     * lower ones, e.g. 10 then 7 keeps 7, and a later 9 still leaves 7.
     */
    public void setBookMinFeeChapID(int bookID, int chapID) {
        int minChapID = getBookMinFeeChapID(bookID);
        if (minChapID == 0 || chapID < minChapID) {
            bookMinFeeChapIDs.put(bookID, chapID);
        }
    }

    /**
     * One running download at most, so startNextWaitingTask starts nothing while getTaskCount() is
     * 1 or more.
     */
    @Override
    public int getMAXExecNum() {
        return 1;
    }

    public synchronized void startNextWaitingTask() {
        LogUtil.I("chap", "waiting count:" + waitingTasks.size());
        if (waitingTasks.isEmpty()) {
            return;
        }

        if (getTaskCount() >= getMAXExecNum()) {
            LogUtil.I("chap", "runing count:" + getTaskCount());
            return;
        }
        LogUtil.I("chap", "waiting start");
        // The oldest request leaves the map before the checks below, so one skipped for an
        // existing file, an existing task or a fee chapter is dropped, not retried.
        String key = waitingTasks.keySet().iterator().next();
        ChapDownloadRequest task = waitingTasks.get(key);
        waitingTasks.remove(key);
        if (FileUtil.isExist(key)) {
            return;
        }
        if (isHaveTask(key)) {
            boolean iHasTask = isTaskRun(key);
            LogUtil.E("chap", "startNextWaitingTask:" + iHasTask);
            return;
        }
        int bookID = task.bookID;
        int chapID = task.chapID;

        int feeChapID = getBookMinFeeChapID(bookID);
        if (feeChapID > 0 && chapID >= feeChapID) { // 不小于feeChapID的章节，直接跳过
            // Also drops every other mode 1 request still queued for the same book.
            clearWaitingTasks(bookID, 1);
            return;
        }
        if (addDownloadTask(bookID, chapID, "", null, task.callback)) {
            String chapFeeURL = getChapFeeURL(bookID, chapID);
            FeeManager.getInstance().startFee(chapFeeURL, key, 3);
        }
    }

    public synchronized String startTask(int bookID, int chapID, int mode) {
        return startTask(bookID, chapID, mode, null);
    }

    /**
     * Downloads a chapter without opening it afterwards: an existing task only produces a log
     * line; otherwise any cache task for the chapter is cancelled, and a new ChapDownload is added
     * and started directly rather than through FeeManager.
     */
    public synchronized String startTaskWithoutOpen(int bookID, int chapterID,
                                                    String chapFilePathName, String FeeURL,
                                                    ChapDownload.ChapDownloadListener callback) {
        fromReaderBrowser = false;
        String chapPathName = AppPaths.getChapPathName(bookID, chapterID);
        if (isHaveTask(chapPathName)) {
            boolean iHasTask = isTaskRun(chapPathName);
            LogUtil.E("chap", "startTask:" + iHasTask);
            return chapPathName;
        }

        ChapCacheManager.getInstance().cancelTask(chapPathName);

        ChapDownload currentTask = new ChapDownload();
        currentTask.init(bookID, chapterID, FeeURL, chapFilePathName, chapPathName, callback);
        currentTask.closeAutoOpen(); // 下载结束后不自动打开

        addTask(currentTask);
        // startTask(String) is the inherited DownloadManager method, not one of the overloads in
        // this class.
        startTask(chapPathName);
        return chapPathName;
    }

    /**
     * Mode 0 means the chapter is wanted now: it cancels the matching cache task and then promotes
     * a waiting entry or adds the download with its fee flow. Any other mode only queues the
     * request; e.g. mode 1 for an uncached chapter goes into waitingTasks, and
     * startNextWaitingTask then starts it if no task is running.
     */
    public synchronized String startTask(int bookID, int chapterID, int mode, ChapDownload.ChapDownloadListener callback) {
        fromReaderBrowser = true;
        String chapPathName = AppPaths.getChapPathName(bookID, chapterID);

        if (mode == 0) {
            ChapCacheManager.getInstance().cancelTask(chapPathName);
        }

        if (FileUtil.isExist(chapPathName) == false
                && isHaveTask(chapPathName) == false) {
            // Already queued: mode 0 starts it now, other modes leave it in place, and both return
            // without calling startNextWaitingTask.
            if (waitingTasks.containsKey(chapPathName)) {
                if (mode == 0)
                    startWaitingChap(chapPathName);
                LogUtil.I("chap", "isHaveTask:" + chapPathName);
                return chapPathName;
            } else if (mode != 0) {
                ChapDownloadRequest request = new ChapDownloadRequest();
                request.bookID = bookID;
                request.chapID = chapterID;
                request.mode = mode;
                request.callback = callback;
                waitingTasks.put(chapPathName, request);// 非0模式进入等待队列

            } else if (addDownloadTask(bookID, chapterID, "", null, callback)) {
                String chapFeeURL = getChapFeeURL(bookID, chapterID);
                FeeManager.getInstance().startFee(chapFeeURL, chapPathName, 4);
            }
            startNextWaitingTask();
        }
        return chapPathName;
    }

    /**
     * Like startTaskWithoutOpen, but it returns early when the chapter file already exists and
     * calls closeOpen on the task instead of closeAutoOpen.
     */
    public synchronized String startTask(int bookID, int chapterID,
                                         String chapFilePathName, String FeeURL,
                                         ChapDownload.ChapDownloadListener reader) {
        fromReaderBrowser = false;
        String chapPathName = AppPaths.getChapPathName(bookID, chapterID);
        if (FileUtil.isExist(chapPathName)) {
            return chapPathName;
        }

        if (isHaveTask(chapPathName)) {
            boolean iHasTask = isTaskRun(chapPathName);
            LogUtil.E("chap", "startTask:" + iHasTask);
            return chapPathName;
        }

        ChapCacheManager.getInstance().cancelTask(chapPathName);

        ChapDownload currentTask = new ChapDownload();
        currentTask.init(bookID, chapterID, FeeURL, chapFilePathName, chapPathName, reader);
        currentTask.closeOpen();

        addTask(currentTask);
        startTask(chapPathName);

        return chapPathName;
    }

    public synchronized String startTask(int bookID, int chapterID,
                                         String chapFilePathName,
                                         String orderURL, String FeeURL,
                                         ChapDownload.ChapDownloadListener reader) {
        fromReaderBrowser = false;
        String chapPathName = AppPaths.getChapPathName(bookID, chapterID);
        if (FileUtil.isExist(chapPathName)) {
            return chapPathName;
        }

        if (isHaveTask(chapPathName)) {
            boolean iHasTask = isTaskRun(chapPathName);
            LogUtil.E("chap", "startTask:" + iHasTask);
            return chapPathName;
        }

        ChapCacheManager.getInstance().cancelTask(chapPathName);

        String taskPathName = AppPaths.getChapPathName(bookID, chapterID);
        // Nothing is started when addDownloadTask reports no new task, e.g. when a task under the
        // same path was registered meanwhile.
        if (addDownloadTask(bookID, chapterID, FeeURL, chapFilePathName, reader)) {
            // 有订购地址时先走计费流程，否则直接下载
            if (orderURL != null && orderURL.length() > 0) {
                FeeManager.getInstance().startFee(UrlBuilder.appendURLParam(orderURL), taskPathName, 2);
            } else {
                startTask(taskPathName);
            }
        }
        return taskPathName;
    }
}
