package com.torbedor.iReader.JNI.ui;

/**
 * Told when the engine has moved to a new page.
 */
public interface JNINavigationCallback {
    void onNavigationSuccess();
}
