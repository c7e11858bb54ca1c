/*
 * Callback pair: one draws an ad item on a page view, the other receives an ad image's rectangle.
 */
package com.torbedor.ReadComponent.ReadModule.ui;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.ui.JNIAdItem;

public interface Listener_InsertAd {
    void onDrawPageAdItem(PageView view, JNIAdItem adItem);

    void activeAdImageRect(RectF rect);
}
