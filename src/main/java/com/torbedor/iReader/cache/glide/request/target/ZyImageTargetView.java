package com.torbedor.iReader.cache.glide.request.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that an image load is delivered to: the placeholder while loading, then the
 * bitmap, or the error picture.
 */
public class ZyImageTargetView extends ImageView {
    public ZyImageTargetView(Context context) {
        super(context);
    }

    public ZyImageTargetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onStartLoading(Drawable placeholder) {
        if (placeholder != null) {
            setImageDrawable(placeholder);
        }
    }

    public void setImageBitmap(Bitmap bitmap, String url, boolean fromMemoryCache) {
        setImageBitmap(bitmap);
    }

    public void onLoadError(Exception exception, String url, Drawable errorDrawable) {
        if (errorDrawable != null) {
            setImageDrawable(errorDrawable);
        }
    }
}
