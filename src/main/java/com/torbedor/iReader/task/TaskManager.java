/*
 * Records reading time and feature usage in local storage and uploads them, one upload at a time.
 * While an upload runs, the uploading flag sends new records into in-memory queues instead of
 * ReadTimeDbAdapter. flushPendingTasks writes those queued records to storage and clears the flag.
 * uploadTasks sets the flag under the instance lock on a ThreadPool thread. upload then builds the
 * body with TaskJsonHelper, posts it, and clears stored tasks only when isUploadSuccess accepts
 * the response.
 */
package com.torbedor.iReader.task;

import android.text.TextUtils;

import com.torbedor.iReader.DB.ReadTimeDbAdapter;
import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.threadpool.ThreadPool;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.TimeUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Date;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class TaskManager {
    private static TaskManager instance = new TaskManager();
    /**
     * Today's read tasks queued during an upload. Each one holds only its own increment, not the
     * day's total.
     */
    private Queue<ReadTask> todayReadTasks = new LinkedList<ReadTask>();
    private Queue<ReadTask> readTimeQueue = new LinkedList<ReadTask>();
    /**
     * Feature tasks queued during an upload, written to storage in arrival order by
     * flushPendingTasks.
     */
    private Queue<FeatureTask> featureTasks = new LinkedList<FeatureTask>();

    /**
     * Written only while holding the instance lock, but read without it in addFeatureTask,
     * addReadTask and uploadTasks, so those reads may see a value that is about to change.
     */
    private volatile boolean uploading;

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return instance;
    }

    /**
     * Runs only after a successful upload. It removes the stored read and feature tasks for the
     * upload date and passes the posted JSON to the adapter's history clearing.
     */
    private void clearLocalTasks(String userName, String date, String json) {
        ReadTimeDbAdapter.getInstance().clearReadAndFeatureTask(date);
        ReadTimeDbAdapter.getInstance().clearTodayHistroyReadtime(json, userName);
        LogUtil.I("TaskMgr", "task.db clear");
    }

    private void upload(final String userName) {
        try {
            // The date is fixed before the body is built, so the clear after a successful response
            // uses the day the upload started, even if midnight passes during the post.
            String date = Util.getTimeFormatStr(new Date(getCurrentTime()), "yyyy-MM-dd");
            final String postJson = TaskJsonHelper.getPostJson(userName);
            if (TextUtils.isEmpty(postJson)) {
                // Nothing to send, but the flag still has to be cleared and any queued records
                // written.
                flushPendingTasks();
                LogUtil.I("TaskMgr", "postJson is empty");
                return;
            }

            LogUtil.I("TaskMgr", "postJson \n" + postJson);

            Map<String, String> signParams = TaskJsonHelper.buildSignedParams(userName, postJson);

            String pUrl = UrlBuilder.URL_TASK_UPLOAD;
            pUrl = UrlBuilder.appendURLParamNoSign(pUrl);

            new HttpsChannel(new OnHttpsEventListener() {
                @Override
                public void onHttpEvent(int eventType, Object data) {
                    boolean result = false;
                    switch (eventType) {
                    // This branch logs a failure and flushes the queues without clearing storage,
                    // so the stored records are sent again on the next upload.
                    case 0:
                        flushPendingTasks();
                        LogUtil.E("TaskMgr", "doUpload fail");
                        break;
                    case 5:
                        result = TaskJsonHelper.isUploadSuccess((String) data);
                        if (result) {
                            // The clear runs before flushPendingTasks, so records cached during
                            // the upload are written after it and kept for the next upload.
                            clearLocalTasks(userName, date, postJson);
                            if (AppState.DEBUG) {
                                long time = System.currentTimeMillis();
                                SocketPreferences.getInstance().setLong(
                                        "SP_LAST_UPLOAD_ADD_BOOKSHELF_TASK_DATE", time);
                            }
                        }
                        flushPendingTasks();
                        LogUtil.I("TaskMgr", "do Uploading success\n");
                        break;
                    }
                }
            }).onPostSync(pUrl, signParams);
            LogUtil.I("TaskMgr", "do Uploading");
        } catch (Exception e) {
            // A failure while building or posting the body also flushes, so uploading does not
            // stay true.
            flushPendingTasks();
            LogUtil.E("TaskMgr", e.getMessage(), e);
        }
    }

    private long getCurrentTime() {
        return TimeUtil.getFixedTimeStamp();
    }

    /**
     * Queues the task only when caching is requested and an upload is running. Because the method
     * is synchronized, it cannot interleave with flushPendingTasks. After a flush, a waiting
     * caller sees the flag cleared and writes straight to storage.
     */
    private synchronized void saveFeatureTask(FeatureTask task, boolean cache) {
        if (cache && uploading) {
            featureTasks.add(task);
        } else {
            ReadTimeDbAdapter.getInstance().insertFeatureTask(task);
        }
    }

    private void saveHistoryReadTime(ReadTask task, boolean cache) {
        if (cache) {
            readTimeQueue.add(task);
        } else {
            ReadTimeDbAdapter.getInstance().saveHistroyReadTime(task);
        }
    }

    /**
     * Drains the three queues in order, then clears the flag while still holding the lock. The
     * save methods it calls pass cache false, so they write to storage. They take the same lock
     * again, which Java allows.
     */
    private synchronized void flushPendingTasks() {
        while (true) {
            ReadTask task = todayReadTasks.poll();
            if (task != null) {
                // A queued task holds only its own increment, so it is added to the stored time.
                task.setReadTime(task.getReadTime() + ReadTimeDbAdapter.getInstance().queryTodayReadTaskByBook(task));
                // Re-encodes so the stored encoded duration matches the summed time rather than
                // the increment.
                task.setEncryDuration(TaskJsonHelper.getEncryDudation(task.getReadTime()));
                saveTodayReadTask(task, false);
                continue;
            }
            break;
        }

        while (true) {
            ReadTask task = readTimeQueue.poll();
            if (task != null) {
                saveHistoryReadTime(task, false);
                continue;
            }
            break;
        }

        while (true) {
            FeatureTask task = featureTasks.poll();
            if (task != null) {
                saveFeatureTask(task, false);
                continue;
            }
            break;
        }
        uploading = false;
    }

    /**
     * Same caching rule as saveFeatureTask, applied to today's read tasks.
     */
    private synchronized void saveTodayReadTask(ReadTask readTask, boolean cache) {
        if (cache && uploading) {
            todayReadTasks.add(readTask);
        } else {
            ReadTimeDbAdapter.getInstance().saveTodayReadTask(readTask);
        }
    }

    /**
     * Builds a task with one slot per ReadTimeDbAdapter.featureNames entry and sets the bit for
     * the ID. An ID outside 1 to 27, or an array with no slot 0, throws and is only logged, so
     * nothing is saved.
     */
    public void addFeatureTask(int id) {
        long timeStamp = TimeUtil.getFixedTimeStamp();
        Date date = new Date(timeStamp);
        FeatureTask featureTask = new FeatureTask(date, ReadTimeDbAdapter.featureNames.length);
        try {
            int value = TaskJsonHelper.getFeatureBit(id);
            featureTask.setFeatureBit(TaskJsonHelper.getFeatureIndex(id), value);
            // Passing the current flag as cache lets saveFeatureTask recheck it under the lock
            // before choosing between the queue and storage.
            saveFeatureTask(featureTask, uploading);
        } catch (Throwable e) {
            LogUtil.E("TaskMgr", e.getMessage());
        }
    }

    /**
     * Drops the record when no user is signed in, and stores an empty bookId as "0". The work runs
     * on a ThreadPool thread.
     */
    public void addReadTask(String bookId, final String format, final int readTime, final String resType) {
        final String userName = AccountManager.getInstance().getUserName();
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        final String bookIdOrZero = TextUtils.isEmpty(bookId) ? "0" : bookId;
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    int todayReadTime = readTime;
                    long timeStamp = getCurrentTime();
                    // seconds elapsed since the start of today
                    int todayTime = (int) ((timeStamp - TimeUtil.getDayBegin(timeStamp)) / 1000);

                    Date date = new Date(timeStamp);

                    ReadTask readTask = new ReadTask(date, userName, bookIdOrZero, resType,
                            format, readTime);
                    // Outside an upload, the book's stored time for today is added, so the record
                    // holds the day's total. During an upload the task keeps only readTime, and
                    // flushPendingTasks adds the stored time later.
                    if (!uploading) {
                        int orignReadTime = ReadTimeDbAdapter.getInstance().queryTodayReadTaskByBook(
                                readTask);
                        todayReadTime += orignReadTime;
                    }

                    // time beyond today's elapsed seconds is booked to the previous day
                    int overReadTime = 0;
                    // Example: 600 s after midnight, with nothing stored and readTime 900,
                    // todayTime is 600. Today's task gets 600 and the remaining 300 goes to a task
                    // dated one day earlier.
                    if (todayReadTime > todayTime) {
                        overReadTime = todayReadTime - todayTime;
                        readTask.setReadTime(todayTime);
                        readTask.setEncryDuration(TaskJsonHelper.getEncryDudation(todayTime));
                    } else {
                        readTask.setReadTime(todayReadTime);
                        readTask.setEncryDuration(TaskJsonHelper.getEncryDudation(todayReadTime));
                    }

                    saveTodayReadTask(readTask, uploading);

                    if (overReadTime != 0) {
                        // The previous day is taken as 24 hours before timeStamp.
                        Date lastDate = new Date(timeStamp - 24 * 60 * 60 * 1000);
                        ReadTask lastDayTask = new ReadTask(lastDate, userName, bookIdOrZero,
                                resType, format, overReadTime);
                        // The previous-day task carries only the overflow, and no time already
                        // stored for that day is added here.
                        saveTodayReadTask(lastDayTask, uploading);
                    }

                    // The accumulated total uses only this call's readTime, capped at the seconds
                    // elapsed today. For example, readTime 900 at 600 s after midnight stores 600.
                    // It goes straight to storage even during an upload.
                    int acculate = readTime > todayTime ? todayTime : readTime;
                    ReadTask readTimeTask = new ReadTask(date, userName, bookIdOrZero, resType,
                            format, acculate);
                    ReadTimeDbAdapter.getInstance().saveTodayAcculateReadTime(readTimeTask);
                } catch (Throwable e) {
                    LogUtil.E("TaskMgr", e.getMessage(), e);
                }
            }
        });
    }

    public void uploadTasks() {
        String userName = AccountManager.getInstance().getUserName();
        uploadTasks(userName);
    }

    public void uploadTasks(final String userName) {
        // The unlocked check avoids submitting work while an upload runs. The check is repeated
        // under the lock because another submitted runnable may set the flag in between.
        if (!uploading && !TextUtils.isEmpty(userName)) {
            ThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    boolean start = false;
                    synchronized (TaskManager.this) {
                        if (!uploading && !TextUtils.isEmpty(userName)) {
                            uploading = true;
                            start = true;
                        }
                    }
                    if (start) {
                        // upload runs outside the lock, so saves made during the post can take the
                        // lock and queue their records.
                        upload(userName);
                    }
                }
            });
        }
    }
}
