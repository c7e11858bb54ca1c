/*
 * Carries integer-coded messages, with optional text or payload, through LiveData by reusing one
 * Msg object. Every setValue or postValue overload rewrites that object before handing it to the
 * base class. Because the same object is sent each time, observers see its fields as they stand at
 * delivery, and previousWhat tells them which code came before.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.utils;

import androidx.annotation.MainThread;
import androidx.lifecycle.LiveData;

public class MsgLiveData<T> extends LiveData<MsgLiveData.Msg<T>> {
    Msg<T> message = new Msg<>();

    /**
     * Overwrites all fields, so any argument not passed becomes null; previousWhat takes the old
     * what before it is replaced.
     */
    void updateMessage(int what, String text, T data) {
        message.previousWhat = message.what;
        message.what = what;
        message.text = text;
        message.data = data;
    }

    /**
     * Posts code 4 with the text cancel, then drops the shared message reference.
     */
    public void cancel() {
        postValue(4, "cancel");
        message = null;
    }

    public void postValue(int what) {
        updateMessage(what, null, null);
        super.postValue(message);
    }

    @MainThread
    public void setValue(int what) {
        updateMessage(what, null, null);
        super.setValue(message);
    }

    public void postValue(int what, T data) {
        updateMessage(what, null, data);
        super.postValue(message);
    }

    @MainThread
    public void setValue(int what, T data) {
        updateMessage(what, null, data);
        super.setValue(message);
    }

    public void postValue(int what, String text) {
        updateMessage(what, text, null);
        super.postValue(message);
    }

    @MainThread
    public void setValue(int what, String text) {
        updateMessage(what, text, null);
        super.setValue(message);
    }

    public static class Msg<T> {
        public int what;
        public int previousWhat; // 上一次的 what
        public String text;
        public T data;
    }

}
