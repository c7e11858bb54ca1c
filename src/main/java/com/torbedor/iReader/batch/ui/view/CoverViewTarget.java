/*
 * A Glide view target bound to a CoverView. Each lifecycle and listener override here only calls
 * the base class. When a bitmap is ready, the bitmap is handed to the base class first and then to
 * the view's two-argument setImageBitmap.
 */
package com.torbedor.iReader.batch.ui.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.transition.Transition;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.cache.glide.request.target.BitmapCustomViewTarget7400;

public class CoverViewTarget extends BitmapCustomViewTarget7400<CoverView> {

    public CoverViewTarget(CoverView view) {
        super(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
    }

    @Override
    protected void onResourceCleared(@Nullable Drawable placeholder) {
        super.onResourceCleared(placeholder);
    }

    @Override
    protected void onResourceLoading(@Nullable Drawable placeholder) {
        super.onResourceLoading(placeholder);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setImageListener(ZyImageLoaderListener imageListener) {
        super.setImageListener(imageListener);
    }

    @Override
    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
        boolean isLoadFromNet = false; // Glide 4.11 hands no cache flag to a target
        super.onResourceReady(bitmap, transition);
        // isLoadFromNet is always false, so the view always receives bDelayDraw true. This differs
        // from CoverView's own target, which passes false for local bitmaps.
        view.setImageBitmap(bitmap, !isLoadFromNet);
    }

}
