package com.torbedor.iReader.handwrite.engine;

import android.graphics.Bitmap;

/**
 * Reuses the pixel buffer and bitmaps of note pages, which all share a few sizes.
 */
public class BitmapPool {
    private static int[] intBuf;
    private static Bitmap lastBitmap;

    /**
     * A w by h bitmap of the config. With reuse true the last bitmap handed out is given again
     * (cleared) when it has that size; otherwise a new one is made.
     */
    public static synchronized Bitmap getBitmap(int w, int h, Bitmap.Config config, boolean reuse) {
        if (reuse && lastBitmap != null && !lastBitmap.isRecycled() && lastBitmap.getWidth() == w
                && lastBitmap.getHeight() == h && lastBitmap.getConfig() == config) {
            lastBitmap.eraseColor(0);
            return lastBitmap;
        }
        lastBitmap = Bitmap.createBitmap(w, h, config);
        return lastBitmap;
    }

    /**
     * A shared int buffer of at least size elements, cleared.
     */
    public static synchronized int[] getIntArrayBuf(int size) {
        if (intBuf == null || intBuf.length < size) {
            intBuf = new int[size];
        } else {
            java.util.Arrays.fill(intBuf, 0, size, 0);
        }
        return intBuf;
    }
}
