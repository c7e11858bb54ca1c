/*
 * Posts work to one background HandlerThread shared by every instance, or to a Handler the caller
 * gives. The thread starts when the class loads, so tasks posted to it run one at a time in
 * posting order. The work is the Runnable passed in, or else this object's own run, which does
 * nothing unless a subclass overrides it.
 */
package com.torbedor.iReader.app;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class SingleThreadTask implements Runnable {

    /**
     * Runs at background priority, so this work yields to foreground threads.
     */
    private static HandlerThread thread = new HandlerThread("SingleThread", Process.THREAD_PRIORITY_BACKGROUND);
    private static Handler handler;
    private Runnable task;
    private Handler targetHandler;
    
    static {
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void run() {

    }
    
    public void start() {
        // A null targetHandler falls back to the shared thread, and a null task falls back to this
        // object.
        Handler _targetHandler = targetHandler!=null ? targetHandler : handler;
        Runnable _task = task!=null ? task : this;
        if(_targetHandler!=null && _task!=null){
            _targetHandler.post(_task);
        }
    }
    
    public void startDelayed(long delay) {
        Handler _targetHandler = targetHandler!=null ? targetHandler : handler;
        Runnable _task = task!=null ? task : this;
        if(_targetHandler!=null && _task!=null){
            // delay is in milliseconds, as Handler.postDelayed takes it.
            _targetHandler.postDelayed(_task,delay);
        }
    }
    
    public SingleThreadTask() {
        
    }
    
    public SingleThreadTask(Runnable task) {
        
        this.task = task;
    }

    public SingleThreadTask(Runnable task, Handler targetHandler) {

        this.task = task;
        this.targetHandler = targetHandler;
    }

    
}
