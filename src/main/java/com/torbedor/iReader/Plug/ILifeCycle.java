package com.torbedor.iReader.Plug;

/**
 * Lifecycle hooks a plugin class receives from the activities and fragments it is loaded by; the
 * argument is the activity or fragment.
 */
public interface ILifeCycle {
    void onCreate(Object host);

    void onStart(Object host);

    void onResume(Object host);

    void onPause(Object host);

    void onStop(Object host);

    void onDestory(Object host);
}
