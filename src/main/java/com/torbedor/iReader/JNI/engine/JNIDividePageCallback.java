package com.torbedor.iReader.JNI.engine;

/**
 * Told when the engine starts, advances and ends dividing the book into pages.
 */
public interface JNIDividePageCallback {
    void onStart();

    void onChange(int page);

    void onEnd();
}
