package com.torbedor.iReader.handwrite.engine;

import android.graphics.Bitmap;

/**
 * One page of a handwritten notebook.
 */
public class NotePage {
    /** Page number, from 1. */
    public int mPageNum;

    /**
     * A picture on the page and the screen orientation it was taken in (0 portrait, 1 and 2 the
     * two landscapes).
     */
    public static class PicInfo {
        public Bitmap bitmap;
        public int picOri;
    }
}
