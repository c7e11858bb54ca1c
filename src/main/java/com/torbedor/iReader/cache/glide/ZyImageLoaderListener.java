package com.torbedor.iReader.cache.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Told when an image load through ZyImageLoader ends: the bitmap with its address (and whether it
 * came from the memory cache), or the failure.
 */
public interface ZyImageLoaderListener {
    void onResponse(Bitmap bitmap, String url, boolean isFromCache);

    void onError(Exception exception, String url, Drawable errorDrawable);
}
