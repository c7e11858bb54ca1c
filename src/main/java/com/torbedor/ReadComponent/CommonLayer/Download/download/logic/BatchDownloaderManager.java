/*
 * Keeps one ordered queue of chapter download tasks, keyed by media file path, and reports each
 * state change to registered observers. Some entry points go straight to enqueueTasks. Others
 * first ask the chapter's processor for a fee, and the fee callbacks turn the result into waiting
 * tasks. startNextTask starts the first waiting task only when the current one is not in
 * STATUS_RUN, and the finish, error and fee-cancel paths call it again, so the queue drains one
 * task after another. Task states are written to DownloadTaskDao so that init can rebuild the
 * queue on the next launch. With any net type other than 3, work waits behind a confirmation
 * dialog until wifiConfirmed is set.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download.logic;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.torbedor.ReadComponent.CommonLayer.Download.download.DOWNLOAD_INFO;
import com.torbedor.ReadComponent.CommonLayer.Download.download.Download;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.idea.ActionBroadcasts;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.iReader.voice.base.FeeCallback;
import com.torbedor.iReader.voice.down.DownloadStatus;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.fee.ClubFeeHelper;
import com.torbedor.iReader.voice.fee.FeeResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lock rule: reads and writes of tasks are wrapped in synchronized (tasks), while the synchronized
 * methods lock the instance, which is a different lock.
 */
public final class BatchDownloaderManager {
    // 正在下载中任务
    private DownloadTask currentTask;
    /**
     * Process-wide flag that WifiWarnResultListener sets when the user confirms, after which every
     * network-checked entry point skips the dialog; nothing shown resets it, and exit() leaves it
     * alone because it is static.
     */
    static boolean wifiConfirmed = false;
    /**
     * LinkedHashMap keeps insertion order, so startNextTask picks the oldest waiting task first;
     * lookups by ids rebuild the key through getResourcePath and find a task only if that path
     * equals its mMediaFilePath.
     */
    private final Map<String, DownloadTask> tasks = new LinkedHashMap();

    // 通知监听列表
    private Set<PluginBridge.DownloadStateCallback> downloadObservers = new HashSet();

    /**
     * Passed to the file manager's updateBookTimeStamp; onDownloadFinished reports onCompleted on
     * both branches, so a failed timestamp update never hides a completion.
     */
    public interface TimeStampUpdateListener {
        void onTimeStampUpdated();
        void onTimeStampUpdateFailed();
    }

    /**
     * Removes the task from the queue under the lock, then leaves the onCompleted notification to
     * the timestamp callback, whose thread is decided by the file manager. It deletes the DAO row,
     * adds the book to the shelf when the processor says it is missing, and starts the next
     * waiting task.
     */
    private void onDownloadFinished(final DownloadTask finishedTask) {
        synchronized (tasks){
            tasks.remove(finishedTask.mMediaFilePath);
        }
        DownloadManager.instance().createFileManager(finishedTask.type).updateBookTimeStamp(String.valueOf(finishedTask.mBookId), new TimeStampUpdateListener() {
            @Override
            public void onTimeStampUpdated() {
                // 通知下载完成
                for (PluginBridge.DownloadStateCallback observer : downloadObservers) {
                    observer.onCompleted(finishedTask.mBookId, finishedTask.mChapterId);
                }
            }
            @Override
            public void onTimeStampUpdateFailed() {
                // 时间戳更新失败，仍然要通知下载完成状态
                for (PluginBridge.DownloadStateCallback observer : downloadObservers) {
                    observer.onCompleted(finishedTask.mBookId, finishedTask.mChapterId);
                }
            }
        });

        DownloadTaskDao.getInstance().delete(finishedTask);
        // Skipped when the task has no processor; otherwise the book is inserted with an empty
        // last argument, and only when queryBookExist returns false.
        if (finishedTask.getProcessor()!=null&&!finishedTask.getProcessor().queryBookExist(finishedTask.mBookId, finishedTask.type)) {
            finishedTask.getProcessor().insertBookShelf(finishedTask.mBookId, finishedTask.mBookName, finishedTask.type,"");
        }
        DownloadTaskDao.getInstance().delete(finishedTask);
        //移除仓库该下载任务，完成下载任务，开始下个任务

        startNextTask();
    }

    /**
     * Persists the task on every progress tick, then reports a truncated percent, e.g. a progress
     * of 0.456 becomes 45; when mDownloadInfo is null the observers are skipped, but the DAO
     * update has already run.
     */
    private void notifyProgressChanged(DownloadTask task) {

        DownloadTaskDao.getInstance().update(task);

        for (PluginBridge.DownloadStateCallback observer : downloadObservers) {
            DOWNLOAD_INFO info = task.mDownloadInfo;
            if (info != null) observer.onProgressChanged(task.mBookId, task.mChapterId, (int) (info.getDownloadProgress() * 100.0));
        }
    }

    /**
     * isPause true comes from stopAllDownloads and stopDownload and starts no task here. False
     * moves on to the next waiting task.
     */
    private void notifyStop(DownloadTask task, boolean isPause) {
        for (PluginBridge.DownloadStateCallback observer : downloadObservers) {
            observer.onStop(task.mBookId, task.mChapterId);
        }
        if(!isPause){
            startNextTask();
        }
    }

    /**
     * Only notifies; it changes neither the status nor the DAO row.
     */
    private void notifyWait(DownloadTask task) {
        for (PluginBridge.DownloadStateCallback observer : downloadObservers) {
            observer.onWait( task.mBookId, task.mChapterId);
        }
    }

    /**
     * Handles a cancelled single-chapter payment. The queued task stays in the map but is set to
     * STATUS_LOADING_FEE, which startNextTask never picks, so it sits there until a later fee
     * success sets it back to WAIT. Any exception, including one thrown by an observer, is only
     * logged, and startNextTask is then skipped.
     */
    private void cancelFeeTask(int bookId, int chapterId, int type) {
        try {
            synchronized (tasks) {
                String key = getTaskKey(bookId, chapterId, type);
                DownloadTask task = tasks.get(key);
                if (task != null) {
                    task.mDownloadInfo.downloadStatus = Download.STATUS_LOADING_FEE;
                    DownloadTaskDao.getInstance().update(task);
                }
            }
            // 通知监听者
            for (PluginBridge.DownloadStateCallback observer : downloadObservers) {
                observer.onCancelFee(bookId, chapterId);
            }
            startNextTask();
        } catch (Exception e) {
            LogUtil.E("BatchDownloaderManager", "onFeeCancel " + e.getMessage());
        }
    }

    /**
     * Batch form of cancelFeeTask that takes the lock once per chapter. A null list returns
     * without starting anything. Unlike the single form, startNextTask still runs after an
     * exception has stopped the loop part-way.
     */
    private void cancelFeeTasks(int bookId, List<Integer> chapterIdList, int type) {
       if (chapterIdList == null) {
            return;
        }
        try {
            for (int chapterId : chapterIdList) {
                String key = getTaskKey(bookId, chapterId, type);
                synchronized (tasks) {
                    DownloadTask task = tasks.get(key);
                    if (task != null) {
                        task.mDownloadInfo.downloadStatus = Download.STATUS_LOADING_FEE;
                        DownloadTaskDao.getInstance().update(task);
                    }
                }
                // 通知监听者
                for (PluginBridge.DownloadStateCallback observer : downloadObservers) {
                    observer.onCancelFee(bookId, chapterId);
                }
            }
        } catch (Exception e) {
            LogUtil.E("BatchDownloaderManager", "onFeeCancel " + e.getMessage());
        }
        startNextTask();
    }

    /**
     * Records the total size only the first time: once mFileSize is non-zero, later reports are
     * ignored. It writes to the queued instance found by path, so a task object that is no longer
     * in the map changes nothing.
     */
    private void updateFileSize(DownloadTask task) {
        synchronized (tasks) {
            DownloadTask localTask = tasks.get(task.mMediaFilePath);
            if (localTask != null) {
                if (localTask.mFileSize == 0) {
                    localTask.mFileSize = task.mDownloadInfo.fileTotalSize;
                    DownloadTaskDao.getInstance().update(localTask);
                }
            }
        }
    }

    /**
     * Sent by batchFeeCallback on each fee success, together with the asset-query broadcast.
     */
    private void sendAddBookshelfBroadcast() {
        Intent intent = new Intent("action_batch_download_add_bookshelf");
        ActionBroadcasts.sendBroadcast(intent);
    }

    /**
     * The type argument is not forwarded; observers receive only the book and chapter ids.
     */
    private void notifyTaskLoaded(int bookId, int chapterId, int type) {
        for (PluginBridge.DownloadStateCallback observer : downloadObservers) {
            observer.onLoadTasker(bookId, chapterId);
        }
    }

    private void sendQueryAssetBroadcast() {
        Intent intent = new Intent("action_batch_download_query_asset");
        ActionBroadcasts.sendBroadcast(intent);
    }

    private void notifyStart(DownloadTask task) {
        if (task == null) {
            return;
        }
        for (PluginBridge.DownloadStateCallback observer : downloadObservers) {
            observer.onStart( task.mBookId, task.mChapterId);
        }
    }

    /**
     * A new task gets status 3 (WAIT) and goes to the end of the queue. An existing entry keeps
     * its place, and the passed object is dropped. Unless continueTask is set, the entry is reset
     * to 3, except when it is in status 8 or 1. Returns true when the key was already queued.
     */
    private boolean addTask(DownloadTask task, boolean continueTask) {
        boolean existTask = false;
        synchronized (tasks) {
            // Keying by mMediaFilePath makes a second request for the same chapter file a
            // duplicate, whatever object it arrives in.
            if (!tasks.containsKey(task.mMediaFilePath)) {
                task.mDownloadInfo.downloadStatus = Download.STATUS_WAIT;
                tasks.put(task.mMediaFilePath, task);
            } else {
                existTask = true;
                if (!continueTask) {
                    if (tasks.get(task.mMediaFilePath).mDownloadInfo.downloadStatus != Download.STATUS_LOADING_FEE
                            && tasks.get(task.mMediaFilePath).mDownloadInfo.downloadStatus != Download.STATUS_RUN)
                        tasks.get(task.mMediaFilePath).mDownloadInfo.downloadStatus = Download.STATUS_WAIT;
                }
            }
        }
        // onWait goes out on every call, including duplicates whose status was left unchanged; the
        // passed object supplies only the ids.
        notifyWait( task);
        return existTask;
    }

    /**
     * Linear scan that returns the type of the first queued task matching the book and chapter, or
     * -1; if the same chapter is queued under two types, insertion order decides which one wins.
     */
    private int getTaskType(int bookId, int chapterId) {
    synchronized (tasks){
        for (Map.Entry<String, DownloadTask> entry : tasks.entrySet()) {
            DownloadTask task = entry.getValue();
            if (task.mBookId == bookId && task.mChapterId == chapterId) {
                return task.type;
            }
        }
        return -1;
        }
    }

    /**
     * Returns on net type -1 before touching the queue. Every queued task goes back through
     * addTask, which for an existing key only resets its status, and free space is checked before
     * each one. If space runs out mid-loop, a toast is shown and the method returns without
     * startNextTask, leaving the earlier tasks already set to WAIT.
     */
    private void restartAllTasks(boolean continueTask) {
        if(AppConfig.getNetType()==-1){
            AppState.showToast(R.string.reminder_update_fail);
            return;
        }
        synchronized (tasks){
            for (Map.Entry<String, DownloadTask> entry : tasks.entrySet()) {
                DownloadTask task = entry.getValue();
                if (StorageUtil.calcFreeCapacity(StorageUtil.getCacheSDCardDir()) <= 0) {
                    AppState.showToast(R.string.no_storage);
                    return;
                }
                notifyTaskLoaded( task.mBookId, task.mChapterId, task.type);
                addTask(task,continueTask);
            }
        }
        startNextTask();
    }

    /**
     * Posts the dialog through the app handler. The one-element array is shared by the result and
     * dismiss listeners, so a dismissal after confirming does not stop downloads. The action runs
     * later and only on the confirm event; it never runs when no ActivityBase is current.
     */
    private void runAfterNetworkConfirm(Runnable action) {
        final boolean[] confirmed = {false};
        AppState.getHandler().post(new WifiWarnTask(this, confirmed, action));
    }

    /**
     * Each task is announced with onLoadTasker and added as waiting. A storage check before each
     * task returns early with a toast, and then nothing is written to the DAO and nothing is
     * started, even though earlier tasks are already in the map. The DAO insert casts to
     * ArrayList, so the list passed in must be one.
     */
    private void enqueueTasks(List<DownloadTask> taskList) {
        if (taskList == null) {
            return;
        }
        boolean isTaskAlreadyExist = false;
        for (DownloadTask task : taskList) {
            if (StorageUtil.calcFreeCapacity(StorageUtil.getCacheSDCardDir()) <= 0) {
                AppState.showToast(R.string.no_storage);
                return;
            }
            notifyTaskLoaded( task.mBookId, task.mChapterId, task.type);
            if(!addTask(task, false)){
                isTaskAlreadyExist = true;
            }
        }
        DownloadTaskDao.getInstance().insert((ArrayList<DownloadTask>) taskList);
        startNextTask();
        // Trace: if the list is non-empty and addTask reported at least one task as new, observers
        // get onTaskEnqueued, or a toast is shown when there are none; in every other case,
        // including an empty list, they get onTaskAlreadyExist.
        if(!taskList.isEmpty()&&isTaskAlreadyExist) {
            if (enqueueObservers.isEmpty()) {
                PluginBridge.showToast(R.string.response_download_task_added);
            } else {
                for (TaskEnqueueListener enqueueObserver : enqueueObservers) {
                    enqueueObserver.onTaskEnqueued(taskList);
                }
            }
        }else{
            for (TaskEnqueueListener enqueueObserver : enqueueObservers) {
                enqueueObserver.onTaskAlreadyExist(taskList);
            }
        }
    }

    /**
     * A current task still in STATUS_RUN makes this a no-op. Otherwise it takes the first task in
     * insertion order whose status is WAIT. A task with a media URL starts downloading with
     * taskListener. A task without one is marked STATUS_LOADING_FEE and sent through a fee
     * request, and singleFeeCallback later fills in the URL and starts it. Observers get onStart
     * in both cases.
     */
    private void startNextTask() {
        // 正在下载暂时不启动下一线程
        if (currentTask != null && currentTask.mDownloadInfo.downloadStatus== Download.STATUS_RUN) return;

        currentTask = null;
        synchronized (tasks){
            for (Map.Entry<String, DownloadTask> entry : tasks.entrySet()) {
                DownloadTask task = entry.getValue();
                if (task!=null&&task.mDownloadInfo.downloadStatus ==Download.STATUS_WAIT){
                    currentTask = task;
                    break;
                }
            }
        }
        if (currentTask != null) {
            if (!TextUtils.isEmpty(currentTask.mMediaUrl)){
                currentTask.start(taskListener);
            }else {
                currentTask.mDownloadInfo.downloadStatus = Download.STATUS_LOADING_FEE;
                currentTask.getProcessor().fee(false, currentTask.mChapterId, "down", currentTask.isBatchTask ? 6 : 5, singleFeeCallback);
            }
            // 通知监听者
            notifyStart(currentTask);
        }
    }

    /**
     * Double-checked lazy creation. sInstance is volatile, so a thread that sees it non-null sees
     * a constructed object. After exit() the next call builds a fresh manager with an empty queue
     * and no observers.
     */
    public static BatchDownloaderManager instance() {
        if (sInstance == null) {
            synchronized (BatchDownloaderManager.class) {
                if (sInstance == null) {
                    sInstance = new BatchDownloaderManager();
                }
            }
        }
        return sInstance;
    }

    private BatchDownloaderManager() {
    }

    /**
     * Rebuilds the queue key from the ids through the type's path builder; any exception is
     * swallowed and an empty string is returned in place of a path.
     */
    private String getTaskKey(int bookId, int chapterId, int type) {
        try {
            return DownloadManager.instance().createPath(type).getResourcePath(String.valueOf(bookId), chapterId);
        }catch (Exception e){

        }
        return "";
    }

    /**
     * Called first in init, so the file and task migration runs before queryAll loads the queue;
     * the file managers for types 26 and 27 migrate their files before the tasks are migrated.
     */
    private void migrateLegacyData(){
        // 1. 迁移文件
        DownloadManager.instance().createFileManager(26).migrateDataSilently();
        DownloadManager.instance().createFileManager(27).migrateDataSilently();

        // 2. 迁移任务
        DownloadManager.instance().migrateDownloadTasks();
    }

    /**
     * Marks the queued task STATUS_ERROR, which startNextTask skips. The task stays in the map
     * until it is cleared or until addTask, called with continueTask false, resets it to WAIT, as
     * restartAllTasks(false) does. Observers then get onError and the next waiting task is
     * started.
     */
    private void notifyError(int bookId, int chapterId, int type, Exception e) {
        synchronized (tasks) {
            String key = getTaskKey(bookId, chapterId, type);
            DownloadTask task = tasks.get(key);
            if (task != null) {
                task.mDownloadInfo.downloadStatus = Download.STATUS_ERROR;
                DownloadTaskDao.getInstance().update(task);
            }
        }
        // 通知监听者
        for (PluginBridge.DownloadStateCallback observer : downloadObservers) {
            observer.onError(bookId, chapterId, e);
        }
        startNextTask();
    }

    // 任务队列变化监听
    public interface TaskEnqueueListener{
        void onTaskEnqueued(List<DownloadTask> taskList);
        void onTaskAlreadyExist(List<DownloadTask> taskList);
        /**
         * Receives a copy of the queue taken just before clearAllRunningTasks empties it.
         */
        void onAllTaskCleared(ArrayList<DownloadTask> downloadTasks);
        void onTaskCleared(int bookId, int chapterId);
    }
    /**
     * The chapter id used here is the first entry of chapterIds, or 0 when it is null.
     */
    private FeeCallback<FeeResult> singleFeeCallback = new FeeCallback<FeeResult>() {
        @Override
        public void onActionCancel(FeeResult result) {
            cancelFeeTask( result.bookId, result.chapterIds!=null?result.chapterIds.get(0):0, ((FeeResult)result).fileType);
        }

        @Override
        public void onActionFailed(FeeResult result) {
            notifyError( result.bookId, result.chapterIds!=null?result.chapterIds.get(0):0, ((FeeResult)result).fileType, ((FeeResult)result).exception);
        }

        @Override
        public void onActionSuccess(FeeResult result) {
            // Looks up the queued task by the key of the first chapter. If none is queued, one is
            // built from the names that feeWithCheckNetwork saved in taskInfos. The task gets the
            // URL and token, goes back to WAIT and is persisted. The current task is started
            // directly; calling startNextTask instead could pick an earlier waiting task ahead of
            // it.
            try {
                String key = getTaskKey( result.bookId, result.chapterIds!=null?result.chapterIds.get(0):0, result.fileType);
                synchronized (tasks) {
                    DownloadTask task = tasks.get(key);
                    // With no queued task and null chapterIds the method ends here, because the
                    // rebuild below reads chapterIds.get(0).
                    if(task==null&&result.chapterIds==null) return;
                    if(task==null&&taskInfos.get(key)!=null){
                        task = new DownloadTask(( result.bookId), taskInfos.get(key).first,
                                ( result.chapterIds.get(0)), taskInfos.get(key).second, result.fileType);
                        task.mDownloadInfo.downloadStatus = Download.STATUS_WAIT;
                        task.mStatus = DownloadStatus.WAIT;
                        task.mMediaUrl = result.mediaUrl;
                        task.mMediaToken = result.token;
                        addTask(task,false);
                    }
                    if(task==null) return;
                    task.mDownloadInfo.downloadStatus = Download.STATUS_WAIT;
                    task.mStatus = DownloadStatus.WAIT;
                    task.mMediaUrl = result.mediaUrl;
                    task.mMediaToken = result.token;
                    notifyWait( task);
                    DownloadTaskDao.getInstance().update(task);
                    if(task==currentTask){
                        task.start(taskListener);
                    }else{
                        startNextTask();
                    }
                }
            } catch (Exception e) {
                LogUtil.E("BatchDownloaderManager", "onActionSuccess " + e.getMessage());
            }
        }
    };

    /**
     * Batch payment result. Each path clears batchChapters so the next multiFeeWithCheckNetwork
     * starts from an empty list, except a success with a null result, which returns first.
     */
    private FeeCallback<FeeResult> batchFeeCallback = new FeeCallback<FeeResult>() {
        @Override
        public void onActionCancel(FeeResult result) {
            cancelFeeTasks( result.bookId, result.chapterIds, result.fileType);
            batchChapters.clear();
        }

        @Override
        public void onActionFailed(FeeResult result) {
            LogUtil.E("BatchDownloaderManager", "onActionFailed");
            // A failure reports type 27 and only the first chapter of chapterIds.
            notifyError( result.bookId, result.chapterIds!=null?result.chapterIds.get(0):0, 27, ((FeeResult)result).exception);
            batchChapters.clear();
        }

        @Override
        public void onActionSuccess(FeeResult result) {
            // Both broadcasts go out on every success, before the empty and null checks below.
            sendQueryAssetBroadcast();
            sendAddBookshelfBroadcast();
            if (batchChapters.isEmpty()) {
                return;
            }
            if (result == null) {
                return;
            }

            List<DownloadTask> downloadChapterList = new ArrayList<>();
            // A chapter is enqueued only when chapterIds lists it and its mCheckStatus is 1.
            for (ChapterBean chapterBean : batchChapters) {
                // canDownload is only ever set to true here, so a bean that arrived already
                // flagged is enqueued even when the result leaves out its id.
                for (int chapterId : result.chapterIds) {
                    if (chapterBean.mChapterId == chapterId) {
                        chapterBean.canDownload = true;
                        break;
                    }
                }
                if (chapterBean.canDownload && chapterBean.mCheckStatus == 1) {
                    DownloadTask task = new DownloadTask(( chapterBean.mBookId), chapterBean.mBookName,
                            ( chapterBean.mChapterId), chapterBean.mChapterName, result.fileType);
                    task.type = result.fileType;
                    downloadChapterList.add(task);
                }
            }

            if (!downloadChapterList.isEmpty()) {
                // Shown only when at least one chapter qualified; the message depends on whether
                // the book is set to auto-order.
                if(ReflexUtil.isAutoOrder(result.bookId)){
                    PluginBridge.showToast(R.string.response_download_fee_sync_added);
                }else{
                    PluginBridge.showToast(R.string.response_download_task_added);
                }
            }
            batchChapters.clear();
            // Passes through the same network check as the other entry points, and after an
            // earlier confirm wifiConfirmed lets it enqueue at once; an empty list still reaches
            // enqueueTasks, which then reports onTaskAlreadyExist.
            startDownloadListWithCheckNetwork(downloadChapterList);
        }
    };
    private static volatile BatchDownloaderManager sInstance;
    /**
     * Routes DownloadTask callbacks back into the manager, each to one private handler; the finish
     * and error handlers both move the queue on.
     */
    private DownloadListener taskListener = new DownloadListener() {

        @Override
        public void onDownloadFinish(DownloadTask downloadTask) {
            onDownloadFinished( downloadTask);
        }

        @Override
        public void onDownloadPositionChanged(DownloadTask downloadTask) {
            notifyProgressChanged( downloadTask);
        }

        @Override
        public void onError(int bookId, int chapterId, int type, Exception e) {
            notifyError( bookId, chapterId, type, e);
        }

        @Override
        public void onFileTotalSize(DownloadTask fileTotalSize) {
            updateFileSize( fileTotalSize);
        }
    };

    /**
     * Book and chapter names keyed by media path, filled by feeWithCheckNetwork so that
     * singleFeeCallback can rebuild a task that was never queued.
     */
    private Map<String, Pair<String,String>> taskInfos = new LinkedHashMap<>();

    /**
     * Chapters of the pending batch payment: multiFeeWithCheckNetwork appends to it, and
     * batchFeeCallback matches it against the paid chapter ids.
     */
    private List<ChapterBean> batchChapters = new ArrayList<>();

    // 添加进度监听者
    public void addDownloadObserver(PluginBridge.DownloadStateCallback observer) {
        // HashSet semantics: adding the same observer twice registers it once, and the order of
        // notification is unspecified.
        downloadObservers.add(observer);
    }

    // 移除进度监听者
    public void removeDownloadObserver(PluginBridge.DownloadStateCallback observer) {
        downloadObservers.remove(observer);
    }

    private Set<TaskEnqueueListener> enqueueObservers = new HashSet<>();
    // 添加任务数改变的监听者
    public void addTaskEnqueuObserver(TaskEnqueueListener observer) {
        enqueueObservers.add(observer);
    }

    // 移除任务改变监听者
    public void removeTaskEnqueuObserver(TaskEnqueueListener observer) {
        enqueueObservers.remove(observer);
    }


    /**
     * Observers get a copy of the queue taken outside the lock. Each task is then paused and its
     * chapter files deleted, and the map and every DAO row are cleared; no next task is started,
     * since the queue is now empty.
     */
    public void clearAllRunningTasks() {
        for (TaskEnqueueListener enqueueListener : enqueueObservers) {
            enqueueListener.onAllTaskCleared(new ArrayList<>(tasks.values()));
        }
        synchronized (tasks){
            for (Map.Entry<String, DownloadTask> entry : tasks.entrySet()) {
                DownloadTask task = entry.getValue();
                task.pause();
                DownloadManager.instance().createFileManager(task.type).deleteChapter(String.valueOf(task.mBookId),task.mChapterId);
            }
            tasks.clear();
        }
        DownloadTaskDao.getInstance().deleteAll();
    }

    /**
     * Pauses and removes the queued instance with the same path. The chapter files and DAO row are
     * then deleted using the passed task's ids even when nothing was queued, so this also clears a
     * chapter that exists only on disk. startNextTask runs before observers hear onTaskCleared.
     */
    public void clearRunningTask(DownloadTask task){
        synchronized (tasks){
            if(tasks.containsKey(task.mMediaFilePath)){
                DownloadTask existTask = tasks.get(task.mMediaFilePath);
                existTask.pause();
                tasks.remove(task.mMediaFilePath);
            }
        }
        DownloadManager.instance().createFileManager(task.type).deleteChapter(String.valueOf(task.mBookId),task.mChapterId);
        DownloadTaskDao.getInstance().delete(task);
        startNextTask();
        for (TaskEnqueueListener enqueListener : enqueueObservers) {
            enqueListener.onTaskCleared(task.mBookId, task.mChapterId);
        }
    }

    /**
     * Only drops the singleton reference; queued tasks are not paused here, and the static
     * wifiConfirmed keeps its value.
     */
    public void exit(){
        sInstance=null;
    }

    /**
     * Saves the names before the network check, so a later fee success can rebuild the task even
     * though nothing is queued yet. Net type -1 shows a toast and stops. Net type 3, or an earlier
     * confirm, requests the fee at once. Any other net type defers the same request to the dialog.
     */
    public void feeWithCheckNetwork(final DownloadTask task) {
        taskInfos.put(task.mMediaFilePath, new Pair<>(task.mBookName, task.mChapterName));
        int netType = AppConfig.getNetType();
        if(netType==-1){
            AppState.showToast(R.string.reminder_update_fail);
            return;
        }
        if (netType != 3) {
            if(!wifiConfirmed ) {
                runAfterNetworkConfirm(new Runnable() {
                    @Override
                    public void run() {
                        task.getProcessor().fee(false, task.mChapterId, "down", 5, singleFeeCallback);
                    }
                });
            }else{
                task.getProcessor().fee(false, task.mChapterId, "down", 5, singleFeeCallback);
            }
        }else{
            task.getProcessor().fee(false, task.mChapterId, "down", 5, singleFeeCallback);
        }
    }

    /**
     * Percent of the on-disk .tmp file over the recorded total, e.g. 3,000,000 of 12,000,000 bytes
     * gives 25. Integer division truncates, so the float is always a whole number. It returns 0
     * for an unknown chapter, a missing queue entry or an unknown total.
     */
    @Deprecated
    public float getDownloadPercent(int bookId, int chapterId) {
        int type = getTaskType(bookId,chapterId);
        if(type==-1) return 0;
        String filePath = DownloadManager.instance().createPath(type).getResourcePath(String.valueOf(bookId), chapterId);

        synchronized (tasks){
            if (tasks.get(filePath) == null) {
                return 0;
            }
            long fileTotalSize = tasks.get(filePath).mFileSize;
            long fileCurrSize = new File(filePath + ".tmp").length();

            if (fileTotalSize == 0) {
                return 0;
            }
            return (int) (fileCurrSize * 100 / fileTotalSize);
        }
    }

    /**
     * Joins the current and total sizes from Util.fileSizeToM with a slash. It reads the in-memory
     * fileCurrSize rather than the .tmp file, and returns an empty string for an unknown chapter
     * or an unset total.
     */
    @Deprecated
    public String getDownloadProgress(int bookId, int chapterId) {
        int type = getTaskType(bookId,chapterId);
        if(type==-1) return "";
        String filePath = DownloadManager.instance().createPath(type).getResourcePath(String.valueOf(bookId), chapterId);

        synchronized (tasks){
            DownloadTask task = tasks.get(filePath);
            if (task == null) {
                return "";
            }
            long fileTotalSize = task.mFileSize;
            long fileCurrSize = task.mDownloadInfo != null ? task.mDownloadInfo.fileCurrSize : 0;

            if (fileTotalSize == 0) {
                return "";
            }
            return Util.fileSizeToM(fileCurrSize) + "/" + Util.fileSizeToM(fileTotalSize);
        }
    }

    /**
     * A file at the final resource path wins over any queue state and reports FINISH. Otherwise
     * the queued status is mapped: PAUSE and STOP both become STOP, START becomes DEFAULT, and a
     * missing task or an unlisted status falls through to DEFAULT. The method locks the instance
     * and then the map.
     */
    public synchronized DownloadStatus getDownloadStatus(int bookId, int chapterId, int type) {
        String filePath = DownloadManager.instance().createPath(type).getResourcePath(String.valueOf(bookId), chapterId);
        if (FileUtil.isExist(filePath)) {
            return DownloadStatus.FINISH;
        }

        int downloadStatus=-2;
        synchronized (tasks){
            DownloadTask task = tasks.get(filePath);
            boolean existTask =task != null;
            if (existTask) {
                downloadStatus = task.mDownloadInfo.downloadStatus;
            }
            if (existTask&&downloadStatus == Download.STATUS_RUN) {
                return DownloadStatus.RUN;
            } else if (existTask&&downloadStatus == Download.STATUS_WAIT) {
                return DownloadStatus.WAIT;
            } else if (existTask&&(downloadStatus == Download.STATUS_PAUSE || downloadStatus == Download.STATUS_STOP)) {
                return DownloadStatus.STOP;
            } else if (existTask&&downloadStatus == Download.STATUS_ERROR) {
                return DownloadStatus.ERROR;
            } else if (existTask&&downloadStatus == Download.STATUS_FINISH) {
                return DownloadStatus.FINISH;
            }else if (existTask&&downloadStatus == Download.STATUS_START) {
                return DownloadStatus.DEFAULT;
            }else if (existTask&&downloadStatus == Download.STATUS_LOADING_FEE) {
                return DownloadStatus.LOADING_FEE;
            }
        }
        return DownloadStatus.DEFAULT;
    }

    /**
     * Matches on ids and type without building a path and returns the first match, or null.
     */
    public  DownloadTask getDownloadTask(int bookId, int chapterId, int type) {
        synchronized (tasks){
            for (Map.Entry<String, DownloadTask> entry : tasks.entrySet()) {
                if (entry.getValue().mBookId==bookId&&entry.getValue().mChapterId==chapterId&&entry.getValue().type==type) {
                    return entry.getValue();
                }
            }
            return null;
        }
    }

    /**
     * Counts every queued entry whatever its status, including errored, paused and fee-pending
     * ones; it locks the instance, not the map.
     */
    public synchronized int getNoneFinishTaskCount() {
        return tasks.size();
     }

    /**
     * Migrates, reloads every DAO task into the map and resumes saved STATUS_RUN tasks that have a
     * URL and are not running; each of these becomes currentTask in turn, so the last one wins. If
     * any entry is RUN, WAIT or START, the queue is restarted 5000 ms later with continueTask
     * true, after the path cleanup below has run. Exceptions are logged.
     */
    public void init() {
        try {
            migrateLegacyData();
            List<DownloadTask> taskList = DownloadTaskDao.getInstance().queryAll();
            if (taskList != null) {
                for(DownloadTask task:taskList){
                    synchronized (tasks){
                        tasks.put(task.mMediaFilePath,task);
                    }
                    if (task.mDownloadInfo.downloadStatus == Download.STATUS_RUN) {
                        currentTask = task;
                        if(!currentTask.isRunning()&& !TextUtils.isEmpty(currentTask.mMediaUrl))
                            currentTask.start(taskListener);
                    }
                }
            }

            if(!tasks.isEmpty()&&!isNoRunningTasks()){
                AppState.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restartDownloadListWithCheckNetwork(true);
                    }
                },5000);
            }

            if(!tasks.isEmpty()){
                List<DownloadTask> latestTasks = new ArrayList<>();
                String newPathPrefix = DownloadManager.instance()
                        .createPath(26).getBasePath();
                Set<String>mediaPaths = tasks.keySet();
                for(String mediaPath:mediaPaths){
                    DownloadTask task = tasks.get(mediaPath);
                    if(task==null) continue;
                    // A path that contains /ting but does not start with the base path for type 26
                    // is paused, removed from the queue and deleted from disk and from the DAO.
                    if(task.mMediaFilePath!=null&&task.mMediaFilePath.contains("/ting")){
                        if(!task.mMediaFilePath.startsWith(newPathPrefix)){
                            latestTasks.add(task);
                        }
                    }
                }
                if(!latestTasks.isEmpty()){
                    for(DownloadTask task:latestTasks){
                        synchronized (tasks){
                            if (tasks.containsKey(task.mMediaFilePath)) {
                                DownloadTask existTask = tasks.get(task.mMediaFilePath);
                                existTask.pause();
                                tasks.remove(task.mMediaFilePath);
                            }
                            DownloadManager.instance().createFileManager(task.type).deleteChapter(String.valueOf(task.mBookId),task.mChapterId);
                            DownloadTaskDao.getInstance().delete(task);
                        }
                    }

                }
            }
        } catch (Exception e) {
            LogUtil.E("BatchDownloaderManager", "init Exception " + e.getMessage());
            LogUtil.e(e);
        }
    }

    /**
     * Delegates to the file manager for the type and answers false if it throws.
     */
    public boolean isDownloaded(int bookId, int chapterId, int type){
        try {
            return DownloadManager.instance().createFileManager(type).isDownloaded(bookId, chapterId);
        }catch (Exception e){
            LogUtil.e(e);
        }
        return false;
    }

    /**
     * True for an empty queue or when no entry is RUN, WAIT or START; errored, paused, stopped and
     * fee-pending entries all count as not running.
     */
    public boolean isNoRunningTasks(){
        synchronized (tasks){
            if(tasks.isEmpty()) return true;
            for (Map.Entry<String, DownloadTask> entry : tasks.entrySet()) {
                int downloadStatus = entry.getValue().mDownloadInfo.downloadStatus;
                if (downloadStatus == Download.STATUS_RUN
                        || downloadStatus == Download.STATUS_WAIT
                        || downloadStatus == Download.STATUS_START){
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Checks membership by path, so unlike getDownloadTask it depends on the path builder, and any
     * exception from that builder reaches the caller.
     */
    public synchronized boolean isTaskExist(int bookId, int chapterId, int type) {
        String filePath = DownloadManager.instance().createPath(type).getResourcePath(String.valueOf(bookId), chapterId);
        return tasks.containsKey(filePath);
    }

    /**
     * Net type -1 returns before batchChapters is touched. Otherwise the chapters are appended
     * first so that batchFeeCallback can match them, and the ClubFeeHelper waiting and resume
     * flags are reset. The network handling matches feeWithCheckNetwork, but the request is a
     * single batch fee over chapterIdList.
     */
    public void multiFeeWithCheckNetwork(final DownloadProcessor processor, final ArrayList<Integer> chapterIdList, final List<ChapterBean> chapters) {
        int netType = AppConfig.getNetType();
        if(netType==-1){
            AppState.showToast(R.string.reminder_update_fail);
            return;
        }

        batchChapters.addAll(chapters);

        ClubFeeHelper.getInstance().resetWaiting();
        ClubFeeHelper.getInstance().resetResume();

        if (netType != 3) {
            // wifi 提醒
            if (!wifiConfirmed) {
                runAfterNetworkConfirm(new Runnable() {
                    @Override
                    public void run() {
                        processor.fee(true, chapterIdList, "", 5, batchFeeCallback);
                    }
                });
            }else{
                processor.fee(true, chapterIdList, "", 5, batchFeeCallback);
            }
        }else{
            processor.fee(true, chapterIdList, "", 5, batchFeeCallback);
        }
    }

    /**
     * Returns early when the queue is empty. After the dialog it always restarts with false, which
     * resets tasks to waiting except those in status 8 or 1. Without the dialog, continueTask is
     * passed through.
     */
    public void restartDownloadListWithCheckNetwork(final boolean continueTask) {
        // An empty queue returns at once, before the net type is even checked.
        if(getNoneFinishTaskCount()==0) return;
        int netType = AppConfig.getNetType();
        if(netType==-1){
            AppState.showToast(R.string.reminder_update_fail);
            return;
        }
        if (netType != 3) {
            // wifi 提醒
            if(!wifiConfirmed) {
                runAfterNetworkConfirm(new Runnable() {
                    @Override
                    public void run() {
                        restartAllTasks(false);
                    }
                });
            }else{
                restartAllTasks(continueTask);
            }
        }else{
            restartAllTasks(continueTask);
        }
    }

    /**
     * Builds a fresh non-batch task and enqueues it directly, skipping the fee step here;
     * startNextTask still sends it through a fee request if its mMediaUrl is empty.
     */
    public void restartDownloadWithCheckNetwork(int bookId, String bookName, int chapterId, String chapterName, int type) {
        DownloadTask downloadTask = new DownloadTask( bookId, bookName, chapterId, chapterName, type);
        downloadTask.isBatchTask = false;
        List<DownloadTask> tasks = new ArrayList<DownloadTask>(1);
        tasks.add(downloadTask);
        startDownloadListWithCheckNetwork(tasks);
    }

    /**
     * The same three-way net type check as the fee entry points, with enqueueTasks as the deferred
     * action.
     */
    public void startDownloadListWithCheckNetwork(final List<DownloadTask> taskList) {
        int netType = AppConfig.getNetType();
        if(netType==-1){
            AppState.showToast(R.string.reminder_update_fail);
            return;
        }
        if (netType != 3) {
            // wifi 提醒
            if(!wifiConfirmed) {
                runAfterNetworkConfirm(new Runnable() {
                    @Override
                    public void run() {
                        enqueueTasks(taskList);
                    }
                });
            }else{
                enqueueTasks(taskList);
            }
        } else {
            enqueueTasks(taskList);
        }
    }

    /**
     * Unlike restartDownloadWithCheckNetwork, this requests the single-chapter fee first, and the
     * task enters the queue only through singleFeeCallback.
     */
    public void startDownloadWithCheckNetwork(int bookId, String bookName, int chapterId, String chapterName, int type) {
        DownloadTask downloadTask = new DownloadTask( bookId, bookName, chapterId, chapterName, type);
        downloadTask.isBatchTask = false;
        feeWithCheckNetwork(downloadTask);
    }

    /**
     * Clears currentTask first, pauses each queued task and reports onStop for it, then sets every
     * DAO row to status 2 in one update. The tasks stay in the map, and because notifyStop is
     * passed true, nothing new starts.
     */
    public void stopAllDownloads() {
        currentTask = null;
        synchronized (tasks) {
            for (Map.Entry<String, DownloadTask> entry : tasks.entrySet()) {
                DownloadTask task = entry.getValue();
                task.pause();
                notifyStop(task,true);
            }
        }
        DownloadTaskDao.getInstance().updateAllStatus(2);
    }

    /**
     * A chapter that is not queued is ignored. The paused task is persisted and reported under the
     * lock. startNextTask runs after the lock is released and starts another task only if the
     * paused one has left STATUS_RUN.
     */
    public void stopDownload(int bookId, int chapterId, int type) {
        String filePath = DownloadManager.instance().createPath(type).getResourcePath(String.valueOf(bookId), chapterId);

        synchronized (tasks) {
            DownloadTask task = tasks.get(filePath);
            if (task == null) {
                return;
            }
            task.pause();
            DownloadTaskDao.getInstance().update(task);

            // 通知监听者
            notifyStop(task,true);
        }
        startNextTask();
    }

    /**
     * When the queue is empty it is reloaded from the DAO, and a failed load is only logged. The
     * live map itself is returned, so callers that iterate it need to hold the tasks lock.
     */
    public synchronized Map<String, DownloadTask> getDownloadTask(){
        try {
            if(tasks.isEmpty()){
                List<DownloadTask> list = DownloadTaskDao.getInstance().queryAll();
                if (list != null) {
                    synchronized (tasks){
                        for (DownloadTask task : list) {
                            tasks.put(task.mMediaFilePath,task);
                        }
                    }
                }
            }
        }catch (Exception e){
            LogUtil.E("BatchDownloaderManager", "加载下载列表失败 " + e.getMessage());
        }

        return tasks;
    }

}
