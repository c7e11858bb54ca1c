package com.torbedor.iReader.widget;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap: it is scaled down first, then box-blurred (two passes each way) over the given
 * radius in pixels of the small copy.
 */
public class ImageBlur {

    /** Scales the bitmap down by scale, then blurs it. */
    public static Bitmap doBlur(Bitmap source, int radius, int scale) {
        int s = Math.max(1, scale);
        return doBlur(source, Math.max(1, source.getWidth() / s), Math.max(1, source.getHeight() / s), radius);
    }

    /** Scales the bitmap to width x height, then blurs it. */
    public static Bitmap doBlur(Bitmap source, int width, int height, int radius) {
        Bitmap bitmap = Bitmap.createScaledBitmap(source, Math.max(1, width), Math.max(1, height), true)
                .copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, temp, w, h, radius, true);
            boxBlur(temp, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                int value = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
                if (horizontal) {
                    out[line * w + i] = value;
                } else {
                    out[i * w + line] = value;
                }
            }
        }
    }
}
