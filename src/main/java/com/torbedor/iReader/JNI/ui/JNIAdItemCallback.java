package com.torbedor.iReader.JNI.ui;

/**
 * Told when the engine shows, hides or drops an item placed in the pages.
 */
public interface JNIAdItemCallback {
    void onShow(JNIAdItem adItem);

    void onHide(JNIAdItem adItem);

    void onDestory(JNIAdItem adItem);

    void onManageDetailPage();
}
