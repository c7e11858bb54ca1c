/*
 * Base for a unit of work run by SerialTaskChain, holding a status code and reporting its outcome
 * to observers. Subclasses end their work with notifyTaskFinish or notifyTaskFail, which call
 * setChanged first so that the notification is not dropped.
 */
package com.torbedor.iReader.task.serial;

public abstract class SerialTask extends Observable2 {
    public static final int CANCELED = 3;
    public static final int IDLE = 0;
    public static final int PAUSED = 2;
    public static final int RUNNING = 1;
    protected int mStatus = IDLE;

    public void cancel() {
        this.mStatus = CANCELED;
    }

    public void execute() {
        this.mStatus = RUNNING;
    }

    public int getStatus() {
        return this.mStatus;
    }

    protected void notifyTaskFail() {
        setChanged();
        notifyObserversFail();
    }

    protected void notifyTaskFinish() {
        setChanged();
        notifyObserversFinish();
    }

    public void pause() {
        this.mStatus = PAUSED;
    }

    public void resume() {
        this.mStatus = RUNNING;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }
}
