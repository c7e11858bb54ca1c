/*
 * A Glide view target that takes a decoded Bitmap and forwards success and failure to an optional
 * ZyImageLoaderListener, without drawing into the view itself. The listener is set through
 * setImageListener at any time before a result arrives; while it is null, results are dropped. The
 * lifecycle overrides pass straight to CustomViewTarget. The constructor asks allowClearOnDetach
 * whether Glide should clear the request when the view detaches.
 */
package com.torbedor.iReader.cache.glide.request.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.transition.Transition;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;

public class BitmapCustomViewTarget7400<T extends View> extends com.bumptech.glide.request.target.CustomViewTarget<T, Bitmap> {
    /**
     * Optional callback for results; it stays null until setImageListener is called.
     */
    private ZyImageLoaderListener mImageListener;

    public BitmapCustomViewTarget7400(T view) {
        super(view);
        // Runs inside the constructor, so an override of allowClearOnDetach cannot read fields its
        // subclass assigns. When it returns true, Glide clears the request on detach and restarts
        // it on reattach.
        if (allowClearOnDetach()) {
            clearOnDetach();
        }
    }

    /**
     * 为了向责任链[CustomViewTarget]传递功能.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 为了向责任链[CustomViewTarget]传递功能.
     */
    @Override
    protected void onResourceLoading(@Nullable Drawable placeholder) {
        super.onResourceLoading(placeholder);
    }

    /**
     * 为了向责任链[CustomViewTarget]传递功能.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 为了向责任链[CustomViewTarget]传递功能.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * False keeps the request running when the view leaves the window.
     */
    protected boolean allowClearOnDetach() {
        return false;
    }

    /**
     * The target never keeps the bitmap, so there is nothing to release here.
     */
    protected void onResourceCleared(@Nullable Drawable placeholder) {

    }

    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        Object model = null; // Glide 4.11 hands no model to a target
        // instanceof on null is false, so url is null.
        String url = model instanceof String ? (String) model : null;
        if (mImageListener != null) {
            mImageListener.onError(new Exception("onLoadFailed"), url, errorDrawable);
        }
    }

    public void setImageListener(ZyImageLoaderListener imageListener) {
        mImageListener = imageListener;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        Object model = null; // Glide 4.11 hands no model or cache flag to a target
        boolean fromMemoryCache = false;
        // With model null, the listener receives the bitmap with a null url and fromMemoryCache
        // false.
        String url = model instanceof String ? (String) model : null;
        if (mImageListener != null) {
            mImageListener.onResponse(resource, url, fromMemoryCache);
        }
    }
}
