package com.torbedor.iReader.cache;

import android.graphics.Bitmap;

/**
 * A loaded bitmap with the cache key it was asked for; immediate when it came from memory.
 */
public class ImageCacheResult {
    public final Bitmap bitmap;
    public final String cacheKey;
    public final boolean immediate;

    public ImageCacheResult(Bitmap bitmap, String cacheKey, boolean immediate) {
        this.bitmap = bitmap;
        this.cacheKey = cacheKey;
        this.immediate = immediate;
    }
}
