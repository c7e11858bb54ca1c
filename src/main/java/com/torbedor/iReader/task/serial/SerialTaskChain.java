/*
 * Runs a queue of SerialTask objects one at a time on the main thread. Tasks are queued with
 * addTask, and then start attaches an observer to each one. Each step is posted through AppState's
 * handler by runNextTask, which executes the next task or calls finish when the queue is empty. A
 * task's success notification advances the chain, and a failure either cancels the chain or moves
 * on to the next task. cancel and finish cancel what is still queued, drop the list and report
 * once to the listener before clearing it.
 */
package com.torbedor.iReader.task.serial;

import android.os.Looper;

import com.torbedor.iReader.app.AppState;

import java.util.Iterator;
import java.util.LinkedList;

public class SerialTaskChain {
    private TaskChainListener listener;
    private boolean running = false;
    private LinkedList<SerialTask> tasks = new LinkedList();

    private void runNextTask() {
        if (!isMainThread()) {
            throw new RuntimeException("only support main thread!");
        }
        // Posting defers the step to a later turn of the main looper, so the update call that
        // triggered it returns before the next task starts. Task observers reach this method on
        // the main thread because Observable2 dispatches notifications with onUiThread set to
        // true.
        AppState.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // A stopped chain drops its remaining tasks and finishes.
                if (!SerialTaskChain.this.running && SerialTaskChain.this.tasks != null) {
                    SerialTaskChain.this.tasks.clear();
                    SerialTaskChain.this.tasks = null;
                }
                SerialTask serialTask = null;
                if (!(SerialTaskChain.this.tasks == null || SerialTaskChain.this.tasks.size() <= 0)) {
                    // The task is removed from the list before it runs, so stop and cancel never
                    // reach the task that is currently executing.
                    serialTask = SerialTaskChain.this.tasks.removeFirst();
                }
                if (serialTask != null) {
                    serialTask.execute();
                } else {
                    SerialTaskChain.this.finish();
                }
            }
        });
    }

    private boolean isMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return true;
        }
        return false;
    }

    public SerialTaskChain addTask(SerialTask serialTask) {
        if (!isMainThread()) {
            throw new RuntimeException("only support main thread!");
        }
        if (this.tasks == null) {
            this.tasks = new LinkedList();
        }
        this.tasks.add(serialTask);
        return this;
    }

    public void cancel() {
        stop(false);
        TaskChainListener taskChainListener = this.listener;
        if (taskChainListener != null) {
            taskChainListener.onCancel();
            // The listener is cleared after it is called, so a second cancel or finish reports
            // nothing.
            this.listener = null;
        }
    }

    public void finish() {
        stop(false);
        TaskChainListener taskChainListener = this.listener;
        if (taskChainListener != null) {
            taskChainListener.onFinish();
            this.listener = null;
        }
    }

    public int getTaskCount() {
        if (!isMainThread()) {
            throw new RuntimeException("only support main thread!");
        }
        LinkedList<SerialTask> linkedList = this.tasks;
        if (linkedList == null) {
            // -1 means the list was dropped by stop, cancel or finish, which sets it apart from an
            // empty queue that returns 0.
            return -1;
        }
        return linkedList.size();
    }

    public void setTaskExecutorFinishListener(TaskChainListener taskChainListener) {
        this.listener = taskChainListener;
    }

    /**
     * If cancelOnFail is true, the first failure cancels the whole chain; if false, the failed task is
     * skipped. Calling this again while running does nothing. Observers are attached only to tasks
     * queued at this point.
     */
    public void start(final boolean cancelOnFail) {
        if (!isMainThread()) {
            throw new RuntimeException("only upport main thread!");
        } else if (!this.running) {
            this.running = true;
            if (this.tasks == null) {
                this.tasks = new LinkedList();
            }
            // A task added after this point still runs when its turn comes, but it has no
            // observer, so its outcome will not advance the chain.
            Iterator<SerialTask> it = this.tasks.iterator();
            while (it.hasNext()) {
                final SerialTask next = it.next();
                next.addObserver(new Observer2() {
                    @Override
                    public void update(Observable2 observable2, boolean success, Object obj) {
                        // On failure either cancel the whole chain or skip the failed task.
                        if (!success) {
                            if (cancelOnFail) {
                                // cancel stops the chain, cancels every task still queued and
                                // calls onCancel.
                                SerialTaskChain.this.cancel();
                            } else if (SerialTaskChain.this.tasks != null) {
                                SerialTaskChain.this.tasks.remove(next);
                                SerialTaskChain.this.runNextTask();
                            }
                        } else {
                            SerialTaskChain.this.runNextTask();
                        }
                    }
                });
            }
            runNextTask();
        }
    }

    /**
     * If pause is true, queued tasks are paused; if false, they are cancelled. Either way the list is
     * set to null and no listener is notified.
     */
    public void stop(boolean pause) {
        if (!isMainThread()) {
            throw new RuntimeException("only support main thread!");
        }
        this.running = false;
        LinkedList<SerialTask> linkedList = this.tasks;
        if (linkedList != null) {
            Iterator<SerialTask> it = linkedList.iterator();
            while (it.hasNext()) {
                SerialTask next = it.next();
                if (!pause) {
                    next.cancel();
                } else {
                    next.pause();
                }
            }
            this.tasks.clear();
            this.tasks = null;
        }
    }

    public interface TaskChainListener {
        void onCancel();

        void onFinish();
    }
}
