/*
 * Keeps an ordered list of Observer2 callbacks and notifies them only after setChanged has been
 * called, in the style of java.util.Observable. notifyObservers copies the list into an array
 * while holding the object's lock and clears the changed flag. It then calls each observer outside
 * the lock, either directly or posted to the UI thread through AppState.runOnUiThread. One
 * notification uses up the changed flag, so each notification needs its own setChanged first.
 */
package com.torbedor.iReader.task.serial;

import android.os.Looper;

import com.torbedor.iReader.app.AppState;

import java.util.LinkedList;
import java.util.Objects;

public class Observable2 {
    /**
     * List order is notification order, so entries inserted at the front are notified first.
     * Duplicates are rejected by contains, which compares with equals.
     */
    LinkedList<Observer2> observers = new LinkedList();
    boolean changed = false;

    /**
     * Inserts at the front, just like addObserverFirst, so the observer added most recently is
     * notified first.
     */
    public void addObserver(Observer2 observer2) {
        Objects.requireNonNull(observer2, "observer == null");
        synchronized (this) {
            if (!this.observers.contains(observer2)) {
                this.observers.addFirst(observer2);
            }
        }
    }

    public void addObserverFirst(Observer2 observer2) {
        Objects.requireNonNull(observer2, "observer == null");
        synchronized (this) {
            if (!this.observers.contains(observer2)) {
                this.observers.addFirst(observer2);
            }
        }
    }

    /**
     * Appends, so this observer runs after every observer already present.
     */
    public void addObserverLast(Observer2 observer2) {
        Objects.requireNonNull(observer2, "observer == null");
        synchronized (this) {
            if (!this.observers.contains(observer2)) {
                this.observers.addLast(observer2);
            }
        }
    }

    protected void clearChanged() {
        this.changed = false;
    }

    public int countObservers() {
        return this.observers.size();
    }

    public synchronized void deleteObserver(Observer2 observer2) {
        this.observers.remove(observer2);
    }

    public synchronized void deleteObservers() {
        this.observers.clear();
    }

    public boolean hasChanged() {
        return this.changed;
    }

    public void notifyObservers(boolean success, Object obj) {
        notifyObservers(success, obj, true);
    }

    public void notifyObserversFail() {
        notifyObservers(false, null);
    }

    public void notifyObserversFinish() {
        notifyObservers(true, null);
    }

    public void setChanged() {
        this.changed = true;
    }

    /**
     * If onUiThread is true and the caller is not on the main looper, each observer is handed to
     * AppState.runOnUiThread. Otherwise observers are called directly on the current thread.
     */
    public void notifyObservers(final boolean success, final Object obj, boolean onUiThread) {
        Observer2[] observer2Arr;
        synchronized (this) {
            observer2Arr = null;
            if (hasChanged()) {
                clearChanged();
                int size = this.observers.size();
                // With no observers the flag has still been cleared, so a later notify without a
                // new setChanged does nothing.
                if (size == 0) {
                    return;
                }
                // Observers can add or remove observers during update without disturbing this
                // loop, because the loop walks this copy and not the list.
                observer2Arr = new Observer2[size];
                this.observers.toArray(observer2Arr);
            }
        }
        if (observer2Arr != null) {
            for (final Observer2 observer2 : observer2Arr) {
                // Observers are called on the UI thread when requested and not already there.
                if (onUiThread && Looper.myLooper() != Looper.getMainLooper()) {
                    AppState.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (observer2 != null) {
                                observer2.update(Observable2.this, success, obj);
                            }
                        }
                    });
                } else if (observer2 != null) {
                    observer2.update(this, success, obj);
                }
            }
        }
    }
}
