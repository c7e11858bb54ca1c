/*
 * Counts started activities: the first start from zero notifies each callback's onForeground, and
 * the stop that brings the count back to zero notifies onBackground. getInstance registers with
 * the application's lifecycle callbacks once, retrying on later calls until AppState.application
 * is set. Activities started before that registration are not counted. Callbacks run on a copy of
 * the list, so one may register or unregister while being notified.
 */
package com.torbedor.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.torbedor.iReader.app.AppState;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells registered callbacks when the app goes to the background (its last started activity
 * stops) and comes back. It follows the activities of AppState.application from the first
 * getInstance() on.
 */
public class AppLifecycleManager implements Application.ActivityLifecycleCallbacks {

    public interface Callback {
        void onBackground();

        void onForeground();
    }

    private static AppLifecycleManager instance;

    private final List<Callback> callbacks = new ArrayList<>();
    private int startedCount;
    private boolean attached;

    public static synchronized AppLifecycleManager getInstance() {
        if (instance == null) {
            instance = new AppLifecycleManager();
        }
        instance.attach();
        return instance;
    }

    private void attach() {
        if (!attached && AppState.application != null) {
            AppState.application.registerActivityLifecycleCallbacks(this);
            attached = true;
        }
    }

    public synchronized void register(Callback callback) {
        // Null and already registered callbacks are ignored, so each is notified at most once per
        // change.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void unregister(Callback callback) {
        callbacks.remove(callback);
    }

    private synchronized List<Callback> snapshot() {
        return new ArrayList<>(callbacks);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: only the start that moves the count from 0 to 1 reports foreground.
        if (startedCount++ == 0) {
            for (Callback callback : snapshot()) {
                callback.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going negative when an activity started before
        // registration stops.
        if (startedCount > 0 && --startedCount == 0) {
            for (Callback callback : snapshot()) {
                callback.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
