package com.torbedor.iReader.cache;

import com.torbedor.iReader.cache.base.ErrorVolley;

/**
 * Told on the main thread when a BitmapCache load ends.
 */
public interface ImageCacheListener {
    void onResponse(ImageCacheResult result, boolean isImmediately);

    void onErrorResponse(ErrorVolley error);
}
