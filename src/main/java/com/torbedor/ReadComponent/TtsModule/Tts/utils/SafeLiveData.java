/*
 * Holds a value and notifies one bound listener, and lets any thread post updates that are
 * delivered through AppState.getHandler(). postValue stores a pending value under a lock and
 * reschedules a single dispatch task, so several posts made before the handler runs collapse into
 * one delivery of the last value. setValue and setValueNoFun write directly on the caller's thread
 * and cancel a queued dispatch.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.utils;

import androidx.annotation.Nullable;

import com.torbedor.iReader.app.AppState;

/**
 * @brief 另一个版本的 {@link androidx.lifecycle.LiveData}
 *
 * 可以在子线程使用，高频的 post 操作只分发最新的值
 */
public final class SafeLiveData<T> {

    public interface OnChangedListener<T> {
        void onChanged(@Nullable T t);
    }

    /**
     * Only one listener at a time; each setBind call replaces the previous one.
     */
    private OnChangedListener<T> bindListener;

    private final Object lock = new Object();
    private volatile T value = null;
    private volatile T pendingValue = null;

    /**
     * Takes and clears the pending value under the lock, then publishes it and notifies the
     * listener outside the lock.
     */
    private final Runnable dispatchTask = new Runnable() {
        @Override
        public void run() {
            T newValue;
            synchronized (lock) {
                newValue = pendingValue;
                pendingValue = null;
            }
            value = newValue;
            if (bindListener != null) {
                bindListener.onChanged(value);
            }
        }
    };

    @Nullable
    public T getValue() {
        return value;
    }

    /**
     * Example: post(A) then post(B) before the handler runs. The first call sees no pending value
     * and posts the task; the second sees A pending, removes the task and posts it again, so the
     * listener gets B once.
     */
    public void postValue(T newValue) {
        boolean needRemoveOldCallback;
        synchronized (lock) {
            needRemoveOldCallback = pendingValue == null;
            pendingValue = newValue;
            if (!needRemoveOldCallback) {
                AppState.getHandler().removeCallbacks(dispatchTask);
            }
            if (AppState.getHandler() != null) {
                AppState.getHandler().post(dispatchTask);
            }
        }
    }

    public void setBindFun(OnChangedListener<T> listener) {
        bindListener = listener;
    }

    /**
     * Unlike setBindFun, this replays the current non-null value to the new listener at once.
     */
    public void setBindWithFun(OnChangedListener<T> listener) {
        bindListener = listener;
        if (value != null) {
            bindListener.onChanged(value);
        }
    }

    public void setValue(T newValue) {
        if (pendingValue != null) {
            AppState.getHandler().removeCallbacks(dispatchTask);
        }
        value = newValue;
        if (bindListener != null) {
            bindListener.onChanged(value);
        }
    }

    public void setValueNoFun(T newValue) {
        if (pendingValue != null) {
            AppState.getHandler().removeCallbacks(dispatchTask);
        }
        value = newValue;
    }

    /**
     * Uses the same coalescing as postValue, but each repost restarts the delay, so posts arriving
     * closer together than delayMills keep pushing delivery back.
     */
    public void postValue(T newValue, long delayMills) {
        boolean needRemoveOldCallback;
        synchronized (lock) {
            needRemoveOldCallback = pendingValue == null;
            pendingValue = newValue;
            if (!needRemoveOldCallback) {
                AppState.getHandler().removeCallbacks(dispatchTask);
            }
            if (AppState.getHandler() != null) {
                AppState.getHandler().postDelayed(dispatchTask, delayMills);
            }
        }
    }
}
