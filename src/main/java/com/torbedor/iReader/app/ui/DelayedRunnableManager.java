/*
 * Defers runnables under string group ids until a caller fires the group, then runs each one a set
 * number of times, either inline or after a delay on a shared five-thread scheduled pool.
 * scheduleDelayedRunnable wraps each runnable in a DelayedRunnable kept in groupMap. executeGroup
 * walks that group's list, executing wrappers still due and dropping used-up ones. While enabled
 * is false, scheduling runs the runnable at once and firing a group does nothing.
 */
package com.torbedor.iReader.app.ui;

import android.text.TextUtils;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.tools.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DelayedRunnableManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built manager.
     */
    private static volatile DelayedRunnableManager instance = null;
    /**
     * Holds each group's wrappers in registration order; a wrapper leaves only through
     * executeGroup or when shutDown clears the map.
     */
    private HashMap<String, ArrayList<DelayedRunnable>> groupMap = new HashMap();
    private boolean enabled = true;
    private ScheduledExecutorService executor;

    private DelayedRunnableManager() {
        executor = Executors.newScheduledThreadPool(5);
    }

    public static DelayedRunnableManager getInstance() {
        if (instance == null) {
            synchronized (DelayedRunnableManager.class) {
                if (instance == null) {
                    instance = new DelayedRunnableManager();
                }
            }
        }
        return instance;
    }

    /**
     * A group with no list is ignored, and a list stays in the map even after all its wrappers are
     * removed.
     */
    public void executeGroup(String groupId) {
        if (!enabled || TextUtils.isEmpty(groupId)) {
            return;
        }
        if (groupMap.containsKey(groupId)) {
            ArrayList<DelayedRunnable> list = groupMap.get(groupId);
            Iterator<DelayedRunnable> iterator = list.iterator();
            while (iterator.hasNext()) {
                DelayedRunnable r = iterator.next();
                // A wrapper is removed one pass after its last run: with maxExecutionCount 1, the
                // first call executes it and the second finds the count at 1 and removes it.
                if (r.shouldExecute(groupId)) {
                    r.execute();
                } else if (r.executionCountReachedExpection()) {
                    //如果当前groupId中的一个runnable已经达到最大执行次数，必须要卸载
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Defaults to one run, main process only, inline on the thread that fires the group.
     */
    public boolean scheduleDelayedRunnable(String groupId, Runnable runnable) {
        return scheduleDelayedRunnable(groupId, runnable, 1, true, true, 0);
    }


    /**
     * A delay of zero or less makes the run inline; 500 instead schedules it on the pool 500 ms
     * after the group fires.
     */
    public boolean scheduleDelayedRunnable(String groupId, Runnable runnable, long delayMillis) {
        return scheduleDelayedRunnable(groupId, runnable, 1, true, delayMillis <= 0, delayMillis);
    }

    /**
     * @param maxExecutionCount 当前runnable需要执行的次数，
     *                          默认为一次，如果大于一次，executionCount将在execute时进行自增
     * @param mainProcessOnly   是否只在主进程执行
     * @param syncExecution     是否同步执行
     */
    public boolean scheduleDelayedRunnable(String groupId, Runnable runnable, int maxExecutionCount,
                                           boolean mainProcessOnly, boolean syncExecution, long delayMillis) {
        if (TextUtils.isEmpty(groupId) || runnable == null) {
            return false;
        }
        // The runnable is not registered here, so a later executeGroup never repeats it.
        if (!enabled) {
            runnable.run();
            return true;
        }
        // An equal runnable already in the group is refused with false, so one group never holds
        // it twice.
        if (groupMap.containsKey(groupId)) {
            for (DelayedRunnable scheduled : groupMap.get(groupId)) {
                if (scheduled.runnable.equals(runnable)) {
                    return false;
                }
            }
        }
        LogUtil.I("DelayedRunnableManager", "runnable scheduled, groupId = " + groupId + ", runnable = " + runnable);
        DelayedRunnable dr = new DelayedRunnable();
        dr.groupId = groupId;
        dr.runnable = runnable;
        dr.maxExecutionCount = maxExecutionCount;
        dr.mainProcessOnly = mainProcessOnly;
        dr.syncExecution = syncExecution;
        dr.delayMillis = delayMillis;
        if (groupMap.containsKey(groupId)) {
            groupMap.get(groupId).add(dr);
        } else {
            ArrayList<DelayedRunnable> delayedRunnables = new ArrayList<>();
            delayedRunnables.add(dr);
            groupMap.put(groupId, delayedRunnables);
        }
        return true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void shutDown() {
        groupMap.clear();
        executor.shutdown();

    }

    class DelayedRunnable {

        public String groupId;

        public Runnable runnable;

        public int maxExecutionCount = 0;

        public int executionCount = 0;

        public boolean mainProcessOnly = true;

        /**
         * 是否立刻执行，否的话使用线程池执行
         */
        public boolean syncExecution = false;

        public long delayMillis = 0;

        /**
         * The count rises when the runnable is run or handed to the pool, not when an async run
         * finishes.
         */
        public void execute() {
            LogUtil.I("DelayedRunnableManager", "runnable ready to execute, groupId = " + groupId + ", runnable = " + runnable);
            LogUtil.I("DelayedRunnableManager", syncExecution ? "sync" : "async by thread pool");
            if (syncExecution) {
                LogUtil.I("DelayedRunnableManager", "runnable executing sync");
                runnable.run();
            } else {
                LogUtil.I("DelayedRunnableManager", "runnable executing async by thread pool");
                executor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
            }
            executionCount++;

        }

        public boolean executionCountReachedExpection() {
            if (executionCount >= maxExecutionCount) {
                return true;
            }
            return false;
        }

        /**
         * A wrapper refused by the process check keeps its place in the list, because its count
         * never rises.
         */
        public boolean shouldExecute(String groupId) {
            if (!TextUtils.isEmpty(groupId) && this.groupId.equals(groupId)) {
                if (mainProcessOnly && !AppState.isMainProcess()) {
                    return false;
                }
                if (executionCount < maxExecutionCount) {
                    return true;
                }
            }
            return false;
        }


    }
}
