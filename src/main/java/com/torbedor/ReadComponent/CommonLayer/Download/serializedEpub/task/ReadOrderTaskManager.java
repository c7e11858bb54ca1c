/*
 * Keeps one foreground read-order task and a keyed set of background tasks, and decides which may
 * run. Starting the foreground task pauses running background tasks, and when it notifies its
 * observers the background tasks are resumed or executed. Background tasks sit in
 * mBackgroundReadOrderTasks from when they are added, and also in
 * mHasExcuteBackgroundReadOrderTasks once started. Completion observers attached at start remove
 * them from both maps. Public methods that change tasks, except removeBackgroundTask, validate
 * input and post an internal method through AppState.runOnUiThread, where the shared fields are
 * changed.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task;

import android.os.Handler;
import android.os.Looper;

import androidx.collection.ArrayMap;

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.SerializedEpubDownloadManager;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.task.serial.Observable2;
import com.torbedor.iReader.task.serial.Observer2;
import com.torbedor.iReader.task.serial.SerialTask;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;

import java.util.ArrayList;
import java.util.Collection;

public final class ReadOrderTaskManager {
    /**
     * Upper bound that setNextCacheChapMaxNum applies to mCacheChapNum.
     */
    private static final int CHACHE_CHAP_MAX_NUM = 5;

    /**
     * At most one task. A replaced front task is cancelled in setFrontTaskInner. The field is also
     * cleared when the task notifies, when it is found cancelled at start, or when a background
     * task with the same key is added.
     */
    private ReadOrderTask mfrontReadOrderTask; // 前台任务
    private ArrayMap<String, ReadOrderTask> mBackgroundReadOrderTasks;//后台任务列表
    /**
     * Keys that startBackgroundTaskInternal has already executed. A key here blocks a second start
     * and a re-add.
     */
    private ArrayMap<String, ReadOrderTask> mHasExcuteBackgroundReadOrderTasks;
    private SerializedEpubDownloadManager mDownloadManager;

    /**
     * Starts at 3. setNextCacheChapMaxNum keeps it within 1 to 5.
     */
    private int mCacheChapNum ; //当前订阅需要缓存的章节数

    public static ReadOrderTaskManager getInstance() {
        return ReadOrderTaskManagerHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, when getInstance first touches this class.
     */
    private static class ReadOrderTaskManagerHolder {
        private static final ReadOrderTaskManager INSTANCE = new ReadOrderTaskManager();
    }

    private ReadOrderTaskManager() {
        mCacheChapNum = 3;
        mBackgroundReadOrderTasks = new ArrayMap<>();
        mHasExcuteBackgroundReadOrderTasks = new ArrayMap<>();
    }

    /**
     * Duplicate keys are checked twice. This first check runs against the background map on the
     * caller's thread. addBackgroundTaskInternal checks again after posting, and also checks the
     * started map.
     */
    public void addBackgroundTask(final ReadOrderTask readOrderTask) {
        if (readOrderTask == null || StringUtil.isEmptyNull(readOrderTask.getKey())) {
            return;
        }
        if (hasBackgroundTask(readOrderTask)) {//如果已经加入后台任务，直接返回
            return;
        }
        AppState.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addBackgroundTaskInternal(readOrderTask);
            }
        });
    }


    /**
     * Matching tasks are gathered first and removed after the loop, so the map is not changed
     * while its values are iterated. Observers are detached before cancel, so the map removal is
     * done here. The front task is not touched, even if it has this book id.
     */
    public void cancelAllBackgroundTask(final int bookId) {
        AppState.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBackgroundReadOrderTasks == null || mBackgroundReadOrderTasks.size() <= 0) {
                    return;
                }
                ArrayList<ReadOrderTask> cancelTasks = null;
                Collection<ReadOrderTask> subscribeTasks = mBackgroundReadOrderTasks.values();
                for (ReadOrderTask readOrderTask : subscribeTasks) {
                    if (readOrderTask.getBookId() == bookId) {
                        if (cancelTasks == null) {
                            cancelTasks = new ArrayList<>();
                        }
                        cancelTasks.add(readOrderTask);
                    }
                }
                if (cancelTasks == null) {
                    return;
                }
                for (ReadOrderTask subscribeTask : cancelTasks) {
                    LogUtil.D("SERIALIZEDEPUB", "cancelAllBackgroundTask CANCELED::" + subscribeTask.getKey());
                    subscribeTask.deleteObservers();
                    subscribeTask.cancel();
                    mHasExcuteBackgroundReadOrderTasks.remove(subscribeTask.getKey());
                    mBackgroundReadOrderTasks.remove(subscribeTask.getKey());
                }
            }
        });
    }

    /**
     * Posts cancelFrontTaskInternal, which does nothing if there is no front task or it is already
     * cancelled.
     */
    public void cancelFrontTask() {
        AppState.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelFrontTaskInternal();
            }
        });
    }

    /**
     * A key matching the front task cancels that task. Otherwise a matching background task is
     * cancelled and forgotten. An unknown key does nothing.
     */
    public void cancelTask(final String taskKey) {
        if (StringUtil.isEmptyNull(taskKey)) {
            return;
        }

        AppState.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelTaskInternal(taskKey);
            }
        });
    }

    public int getCacheChapNum() {
        return mCacheChapNum;
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public SerializedEpubDownloadManager getDownloadManager() {
        if (mDownloadManager == null) {
            mDownloadManager = new SerializedEpubDownloadManager();
        }
        return mDownloadManager;
    }

    /**
     * The front task is checked first, so a key present as both front and background returns the
     * front instance.
     */
    public ReadOrderTask getTask(String taskKey) {
        if (StringUtil.isEmptyNull(taskKey)) {
            return null;
        }
        if (mfrontReadOrderTask != null && mfrontReadOrderTask.getKey().equals(taskKey)) {
            return mfrontReadOrderTask;
        }
        if (mBackgroundReadOrderTasks == null) {
            return null;
        }
        return mBackgroundReadOrderTasks.get(taskKey);
    }

    /**
     * Returns -1 when neither the front task nor any background task has this key. Otherwise
     * returns that task's own status.
     */
    public int getTaskStatus(String taskKey) {
        SerialTask task = getTask(taskKey);
        if (task != null) {
            return task.getStatus();
        }
        return -1;
    }

    /**
     * Same lookup order as getTask, but reports only whether a match exists.
     */
    public boolean hasTask(String taskKey) {
        if (StringUtil.isEmptyNull(taskKey)) {
            return false;
        }
        if (mfrontReadOrderTask != null && mfrontReadOrderTask.getKey().equals(taskKey)) {
            return true;
        }
        if (mBackgroundReadOrderTasks == null) {
            return false;
        }
        if (mBackgroundReadOrderTasks.containsKey(taskKey)) {
            return true;
        }
        return false;
    }

    /**
     * Runs on the calling thread and never calls cancel. It only detaches the task's observers and
     * forgets it in both maps.
     */
    public void removeBackgroundTask(final ReadOrderTask readOrderTask) {
        if (readOrderTask == null || StringUtil.isEmptyNull(readOrderTask.getKey())) {
            return;
        }
        readOrderTask.deleteObservers();
        mHasExcuteBackgroundReadOrderTasks.remove(readOrderTask.getKey());
        mBackgroundReadOrderTasks.remove(readOrderTask.getKey());
    }

    /**
     * If a task with this key is already front, the call is ignored and the existing object stays
     * front. Otherwise setFrontTaskInner runs after posting.
     */
    public void setFrontTask(final ReadOrderTask readOrderTask) {
        if (readOrderTask == null || StringUtil.isEmptyNull(readOrderTask.getKey())) {
            return;
        }
        if (hasFrontTask(readOrderTask)) { //如果已经设置为前台任务，直接返回
            LogUtil.D("SERIALIZEDEPUB", "setFrontTask  hasFrontTask::" + readOrderTask.getKey());
            return;
        }
        AppState.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setFrontTaskInner(readOrderTask);
            }
        });
    }

    /**
     * Values of zero or less are ignored and larger ones are capped: 2 sets 2, 8 sets 5, and 0
     * leaves the current value.
     */
    protected void setNextCacheChapMaxNum(int chapNum) {
        if (chapNum  <= 0) {
            return;
        }
        this.mCacheChapNum = chapNum;
        if (chapNum > CHACHE_CHAP_MAX_NUM) {
            this.mCacheChapNum = CHACHE_CHAP_MAX_NUM;
        }
    }

    /**
     * Both steps are posted, so the start acts on whatever mfrontReadOrderTask is when its
     * runnable runs. If the key was already front, the passed object is ignored and the existing
     * front task is the one started.
     */
    public void startFrontTask(ReadOrderTask readOrderTask, Observer2 taskObserver) {
        if (readOrderTask == null || StringUtil.isEmptyNull(readOrderTask.getKey())) {
            return;
        }
        setFrontTask(readOrderTask);
        startFrontTaskWithObserver(taskObserver);
    }

    /**
     * Same as the two-argument form, with no extra observer.
     */
    public void startFrontTask(ReadOrderTask readOrderTask) {
        if (readOrderTask == null || StringUtil.isEmptyNull(readOrderTask.getKey())) {
            return;
        }
        setFrontTask(readOrderTask);
        startFrontTaskWithObserver(null);
    }

    /**
     * Starts the current front task and optionally adds taskObserver to it. It takes no task of
     * its own.
     */
    public void startFrontTaskWithObserver(final Observer2 taskObserver) {
        AppState.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startFrontTaskInternal(taskObserver);
            }
        });
    }


    /**
     * Adding is requested before starting because startBackgroundTaskInternal looks the task up by
     * key and returns if it is absent. Starting is also refused while a front task runs, which
     * leaves the task queued for resumeAllBackgroundTask.
     */
    public void tryStartBackgroundTask(ReadOrderTask readOrderTask) {
        if (readOrderTask == null || StringUtil.isEmptyNull(readOrderTask.getKey())) {
            return;
        }
        addBackgroundTask(readOrderTask);//加入后台任务
        //启动后台任务
        startBackgroundTask(readOrderTask.getKey());
    }
    /**
     * Throws rather than returning false for a null task or key. Public callers check both before
     * reaching here.
     */
    private boolean hasBackgroundTask(ReadOrderTask readOrderTask) {
        if (readOrderTask == null || readOrderTask.getKey() == null) {
            throw new RuntimeException("ReadOrderTask or key can not be null");
        }
        String taskKey = readOrderTask.getKey();
        return mBackgroundReadOrderTasks.containsKey(taskKey);
    }
    private boolean hasFrontTask(ReadOrderTask readOrderTask) {
        if (readOrderTask == null || readOrderTask.getKey() == null) {
            throw new RuntimeException("ReadOrderTask or key can not be null");
        }
        String taskKey = readOrderTask.getKey();
        return (mfrontReadOrderTask != null && taskKey.equals(mfrontReadOrderTask.getKey()));
    }
    /**
     * setChanged precedes notifyObserversFail, as notifyTaskFail in ReadOrderTask also marks the
     * task changed before notifying.
     */
    private void cancelFrontTaskInternal() {
        if (mfrontReadOrderTask == null || mfrontReadOrderTask.getStatus() == SerialTask.CANCELED) {
            LogUtil.E("SERIALIZEDEPUB", "cancelFrontTaskInternal  fail");
            return;
        }
        LogUtil.D("SERIALIZEDEPUB", "cancelFrontTaskInternal");
        mfrontReadOrderTask.cancel();
        if (mfrontReadOrderTask != null) {
            mfrontReadOrderTask.setChanged();
            mfrontReadOrderTask.notifyObserversFail();
        }
        AppState.sendEmptyMessage(920004);
    }
    private void cancelTaskInternal(String taskKey) {
        if (StringUtil.isEmptyNull(taskKey)) {
            return;
        }
        // Front cancellation is posted again through cancelFrontTask rather than run directly.
        if (mfrontReadOrderTask != null && mfrontReadOrderTask.getKey().equals(taskKey)) {
            LogUtil.D("SERIALIZEDEPUB", "cancelTaskInternal cancelFrontTask");
            cancelFrontTask();
            return;
        }

        if (mBackgroundReadOrderTasks != null && mBackgroundReadOrderTasks.containsKey(taskKey)) {
            ReadOrderTask readOrderTask = mBackgroundReadOrderTasks.get(taskKey);
            if (readOrderTask == null || readOrderTask.getStatus() == SerialTask.CANCELED) {
                return;
            }
            LogUtil.D("SERIALIZEDEPUB", "cancelTaskInternal cancelBackgroundTask");
            // Observers are detached before cancel, so the maps are cleared here rather than by
            // the completion observer from startBackgroundTaskInternal.
            readOrderTask.deleteObservers();
            readOrderTask.cancel();

            mBackgroundReadOrderTasks.remove(taskKey);
            mHasExcuteBackgroundReadOrderTasks.remove(taskKey);
        }
    }
    private void pauseAllBackgroundTask() {
        AppState.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pauseAllBackgroundTaskInternal();
            }
        });
    }

    /**
     * Only RUNNING tasks are paused, and they are collected first so pause runs outside the
     * iteration. If collection throws, the error is logged and any tasks already gathered are
     * still paused.
     */
    private void pauseAllBackgroundTaskInternal() {
        if (mBackgroundReadOrderTasks == null) {
            return;
        }
        LogUtil.D("SERIALIZEDEPUB", "pauseAllBackgroundTaskInternal");
        ArrayList<ReadOrderTask> pauseTasks = null;
        try {
            Collection<ReadOrderTask> subscribeTasks = mBackgroundReadOrderTasks.values();
            for (ReadOrderTask readOrderTask : subscribeTasks) {
                if (readOrderTask != null && readOrderTask.getStatus() == SerialTask.RUNNING) {
                    if (pauseTasks == null) {
                        pauseTasks = new ArrayList<>();
                    }
                    pauseTasks.add(readOrderTask);
                }
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }
        if (pauseTasks == null) {
            return;
        }
        for (ReadOrderTask subscribeTask : pauseTasks) {
            subscribeTask.pause();
        }
    }

    private void addBackgroundTaskInternal(ReadOrderTask readOrderTask) {
        if (readOrderTask == null || readOrderTask.getKey() == null) {
            return;
        }
        // The incoming object is paused and the front field cleared. The observer added in
        // setFrontTaskInner then ignores the old front task, because the field is null.
        if (mfrontReadOrderTask != null && mfrontReadOrderTask.getKey().equals(readOrderTask.getKey())) {
            LogUtil.E("SERIALIZEDEPUB", "addBackgroundTaskInternal equals frontReadOrderTask");
            readOrderTask.pause();
            mfrontReadOrderTask = null;
        }
        // Keys already queued or started are not added again.
        if (mBackgroundReadOrderTasks.containsKey(readOrderTask.getKey()) || mHasExcuteBackgroundReadOrderTasks.containsKey(readOrderTask.getKey())) {
            return;
        }
        LogUtil.D("SERIALIZEDEPUB", "addBackgroundTaskInternal");
        mBackgroundReadOrderTasks.put(readOrderTask.getKey(), readOrderTask);
    }

    private void resumeAllBackgroundTask() {
        AppState.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resumeAllBackgroundTaskInternal();
            }
        });
    }

    /**
     * Runs only from the front task's observer. RUNNING tasks are left as they are. Tasks executed
     * from IDLE here are not recorded in mHasExcuteBackgroundReadOrderTasks.
     */
    private void resumeAllBackgroundTaskInternal() {
        ArrayList<ReadOrderTask> cancels = null;
        for (final ReadOrderTask readOrderTask : mBackgroundReadOrderTasks.values()) {
            LogUtil.D("SERIALIZEDEPUB", "resumeAllBackgroundTaskInternal");
            if (readOrderTask == null) {
                continue;
            }
            int status = readOrderTask.getStatus();
            if (status == SerialTask.PAUSED) {
                LogUtil.E("SERIALIZEDEPUB", "resumeAllBackgroundTaskInternal PAUSED::" + readOrderTask.getKey());
                // The resume is posted to the main looper rather than run inside this loop. The
                // attached observer drops the task from both maps once it notifies.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        readOrderTask.addObserverLast(new Observer2() {
                            @Override
                            public void update(Observable2 observable, boolean result, Object obj) {
                                ReadOrderTask orderTask = (ReadOrderTask) observable;
                                orderTask.deleteObservers();
                                mHasExcuteBackgroundReadOrderTasks.remove(orderTask.getKey());
                                mBackgroundReadOrderTasks.remove(orderTask.getKey());
                            }
                        });
                        readOrderTask.resume();
                    }
                });
            } else if (status == SerialTask.IDLE) {
                LogUtil.D("SERIALIZEDEPUB", "resumeAllBackgroundTaskInternal IDLE::" + readOrderTask.getKey());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        readOrderTask.addObserverLast(new Observer2() {
                            @Override
                            public void update(Observable2 observable, boolean result, Object obj) {
                                ReadOrderTask orderTask = (ReadOrderTask) observable;
                                orderTask.deleteObservers();
                                mHasExcuteBackgroundReadOrderTasks.remove(orderTask.getKey());
                                mBackgroundReadOrderTasks.remove(orderTask.getKey());
                            }
                        });
                        readOrderTask.execute();
                    }
                });
            } else if (status == SerialTask.CANCELED) {
                // CANCELED tasks are collected and removed after the loop, so the map is not
                // changed while being iterated.
                if (cancels == null) {
                    cancels = new ArrayList<>();
                }
                cancels.add(readOrderTask);
            }
        }
        if (cancels == null) {
            return;
        }
        for (ReadOrderTask cancel : cancels) {
            LogUtil.E("SERIALIZEDEPUB", "resumeAllBackgroundTaskInternal CANCELED::" + cancel.getKey());
            cancel.deleteObservers();
            mHasExcuteBackgroundReadOrderTasks.remove(cancel.getKey());
            mBackgroundReadOrderTasks.remove(cancel.getKey());
        }
    }
    private void setFrontTaskInner(ReadOrderTask readOrderTask) {
        // A background task with this key that was already started is cancelled through the posted
        // cancelTask. One that is only queued is just dropped from the map, so it will not run
        // later.
        if (mHasExcuteBackgroundReadOrderTasks.containsKey(readOrderTask.getKey())) { // 如果有相同 key 的后台任务在执行中，则取消原来的任务
            LogUtil.E("SERIALIZEDEPUB", "setFrontTaskInner mHasExcuteBackgroundReadOrderTasks containsKey::" + readOrderTask.getKey());
            cancelTask(readOrderTask.getKey());
        } else if (mBackgroundReadOrderTasks.containsKey(readOrderTask.getKey())) {
            LogUtil.E("SERIALIZEDEPUB", "setFrontTaskInner mBackgroundReadOrderTasks containsKey::" + readOrderTask.getKey());
            mBackgroundReadOrderTasks.remove(readOrderTask.getKey());
        }
        // The previous front task is detached before cancel, so its own front observer cannot
        // clear the new task.
        if (mfrontReadOrderTask != null) {
            LogUtil.E("SERIALIZEDEPUB", "setFrontTaskInner mfrontReadOrderTask != null ");
            mfrontReadOrderTask.deleteObservers();
            mfrontReadOrderTask.cancel();
            mfrontReadOrderTask = null;
        }
        mfrontReadOrderTask = readOrderTask;
        // Fires on success or failure. The identity check makes a task that has since been
        // replaced or cleared do nothing. Otherwise the front slot is emptied and background work
        // resumes.
        mfrontReadOrderTask.addObserverLast(new Observer2() {
            @Override
            public void update(Observable2 observable, boolean result, Object obj) {
                if (mfrontReadOrderTask != null && mfrontReadOrderTask == observable) {
                    mfrontReadOrderTask.deleteObservers();
                    mfrontReadOrderTask = null;
                    resumeAllBackgroundTask();
                }
            }
        });
    }


    private void startBackgroundTask(String taskKey) {
        if (StringUtil.isEmptyNull(taskKey)) {
            return;
        }
        AppState.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startBackgroundTaskInternal(taskKey);
            }
        });
    }

    /**
     * Refused while the front task is RUNNING, when the key is already started, or when the task
     * is missing or already running.
     */
    private void startBackgroundTaskInternal(String taskKey) {
        if ((mfrontReadOrderTask != null && mfrontReadOrderTask.getStatus() == SerialTask.RUNNING) || StringUtil.isEmptyNull(taskKey)) {
            LogUtil.E("SERIALIZEDEPUB", "startBackgroundTaskInternal fail");
            return;
        }
        if (mHasExcuteBackgroundReadOrderTasks.containsKey(taskKey)) { // 如果已经开始后台任务，直接返回
            return;
        }
        final ReadOrderTask task = mBackgroundReadOrderTasks.get(taskKey);
        if (task == null || task.getStatus() == SerialTask.RUNNING) {
            LogUtil.E("SERIALIZEDEPUB", "startBackgroundTaskInternal fail");
            return;
        }
        // Marked as started before execute, so a repeated start of the same key returns early.
        mHasExcuteBackgroundReadOrderTasks.put(taskKey, task);
        task.addObserverLast(new Observer2() {
            @Override
            public void update(Observable2 observable, boolean result, Object obj) {
                if (task == null || task != observable) {
                    return;
                }
                task.deleteObservers();
                mHasExcuteBackgroundReadOrderTasks.remove(taskKey);
                mBackgroundReadOrderTasks.remove(taskKey);
            }
        });
        LogUtil.D("SERIALIZEDEPUB", "startBackgroundTaskInternal");

        task.execute();
    }
    /**
     * Only a PAUSED or IDLE front task is run, after pausing running background tasks. The
     * caller's observer is attached only in those two cases. A CANCELED front task is cleared and
     * the progress dialog hidden. A RUNNING one is left as it is, with taskObserver not attached.
     */
    private void startFrontTaskInternal(final Observer2 taskObserver) {
        if (mfrontReadOrderTask != null) {
            if (mfrontReadOrderTask.getStatus() == SerialTask.PAUSED) {
                LogUtil.E("SERIALIZEDEPUB", "startFrontTaskInternal PAUSED ");
                pauseAllBackgroundTask();
                if (taskObserver != null) {
                    mfrontReadOrderTask.addObserver(taskObserver);
                }
                mfrontReadOrderTask.resume();
            } else if (mfrontReadOrderTask.getStatus() == SerialTask.IDLE) {
                LogUtil.D("SERIALIZEDEPUB", "startFrontTaskInternal IDLE ");
                pauseAllBackgroundTask();
                if (mfrontReadOrderTask != null) {
                    if (taskObserver != null) {
                        mfrontReadOrderTask.addObserver(taskObserver);
                    }
                    mfrontReadOrderTask.execute();
                }
            } else if (mfrontReadOrderTask.getStatus() == SerialTask.CANCELED) {
                LogUtil.E("SERIALIZEDEPUB", "startFrontTaskInternal CANCELED ");
                AppState.hideProgressDialog();
                mfrontReadOrderTask.deleteObservers();
                mfrontReadOrderTask = null;
            } else if (mfrontReadOrderTask.getStatus() == SerialTask.RUNNING) {
                LogUtil.E("SERIALIZEDEPUB", "startFrontTaskInternal RUNNING:: " + mfrontReadOrderTask.getKey());
            }
        } else {
            LogUtil.E("SERIALIZEDEPUB", "startFrontTaskInternal mfrontReadOrderTask == null ");
        }
    }
}
