/*
 * Base for read-order tasks that logs each lifecycle step with the task's key and reports failures
 * as JSON. Subclasses supply a book id and a key.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task;

import com.torbedor.iReader.task.serial.SerialTask;
import com.torbedor.iReader.tools.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReadOrderTask extends SerialTask {
    abstract protected int getBookId();
    /**
     * Identity of the task. The manager stores and finds tasks by this string, and ignores tasks
     * whose key is null or empty.
     */
    abstract protected String getKey();
     @Override
    public void cancel() {
        super.cancel();
        LogUtil.E("SERIALIZEDEPUB", "cancel task " + ReadOrderTask.this.toString() + ", taskKey=" + getKey());
    }

    @Override
    public void execute() {
        super.execute();
        LogUtil.D("SERIALIZEDEPUB", "execute task " + this.toString() + ", taskKey=" + getKey());

    }


    @Override
    public void notifyObservers(boolean result, Object obj) {
        super.notifyObservers(result, obj);
        if (result) {
            LogUtil.D("SERIALIZEDEPUB", "finish task " + this.toString() + " success ," + "taskKey=" + getKey());
        } else {
            LogUtil.E("SERIALIZEDEPUB", "finish task " + this.toString() + " fail ," + "taskKey=" + getKey());
        }
    }

    /**
     * Marks the task changed, then reports failure with JSON holding toString, key and reason. If
     * a put throws, the error is logged and the partly filled object is still sent.
     */
    protected void notifyTaskFail(Object obj) {
        setChanged();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("task", ReadOrderTask.this.toString());
            jsonObject.put("taskKey", getKey());
            jsonObject.put("reason", obj);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        notifyObservers(false, jsonObject);
    }

    @Override
    public void pause() {
        super.pause();
        LogUtil.E("SERIALIZEDEPUB", "pause task " + ReadOrderTask.this.toString() + " ," + "taskKey=" + getKey());

    }

    @Override
    public void resume() {
        super.resume();
        LogUtil.D("SERIALIZEDEPUB", "resume task " + ReadOrderTask.this.toString() + " ," + "taskKey=" + getKey());
    }


    @Override
    public ReadOrderTask clone() throws CloneNotSupportedException {
        return  (ReadOrderTask) super.clone();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }
}
