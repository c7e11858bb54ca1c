package com.torbedor.iReader.JNI.ui;

import android.graphics.RectF;

/**
 * An item the engine places in the pages (for example the chapter-end fee panel): its id, type,
 * rect in page coordinates and whether it may take a page of its own.
 */
public class JNIAdItem {
    public int adId;
    public int adType;
    public boolean adForbidSelfPage;
    public RectF adRect;

    public enum JNIAdItemType {
        AD_ITEM_PAGE_CHAPTER_END(1);

        public final int value;

        JNIAdItemType(int value) {
            this.value = value;
        }
    }
}
