/*
 * A Glide target bound to a ZyImageTargetView that hands the loading start, the success and the
 * failure to that view's own methods. It keeps no state of its own.
 */
package com.torbedor.iReader.cache.glide.request.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.transition.Transition;

/**
 * 为了兼容[ZyImageTargetView]做的类.
 * 直接调用[ZyImageTargetView]的接口, 把[CustomViewTarget]的加载回调转交给它.
 */
public class BitmapCustomViewTarget790Compat extends com.bumptech.glide.request.target.CustomViewTarget<ZyImageTargetView, Bitmap> {


    public BitmapCustomViewTarget790Compat(ZyImageTargetView view) {
        super(view);
    }

    /**
     * Holds no reference to the bitmap, so clearing needs no cleanup here.
     */
    protected void onResourceCleared(@Nullable Drawable placeholder) {

    }

    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        Object model = null; // Glide 4.11 hands no model to a target
        String url = model instanceof String ? (String) model : null;
        // url is always null here because model is null, so the view gets the placeholder drawable
        // with no source.
        view.onLoadError(new Exception("onLoadFailed"), url, errorDrawable);
    }


    @Override
    protected void onResourceLoading(@Nullable Drawable placeholder) {
        // Base handling runs first, then the view receives the placeholder for the loading state.
        super.onResourceLoading(placeholder);
        view.onStartLoading(placeholder);
    }


    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        Object model = null; // Glide 4.11 hands no model or cache flag to a target
        boolean fromMemoryCache = false;
        String url = model instanceof String ? (String) model : null;
        // The view gets the bitmap with a null url and fromMemoryCache false.
        view.setImageBitmap(resource, url, fromMemoryCache);
    }

}
