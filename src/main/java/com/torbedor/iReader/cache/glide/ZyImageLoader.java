/*
 * Process-wide facade that forwards image loads and downloads to one GlideImageLoader. getInstance
 * creates the singleton lazily with double-checked locking, and each forwarding method calls
 * ensureNotNull before delegating so the delegate exists even if init never ran. Overloads without
 * a Bitmap.Config pass ARGB_8888, which getDecodeFormat turns into PREFER_ARGB_8888. The protected
 * GlideImageLoader methods are reachable because both classes share a package, while get(Context,
 * int) skips Glide and reads straight from BitmapCache.
 */
package com.torbedor.iReader.cache.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.torbedor.iReader.cache.BitmapCache;
import com.torbedor.iReader.cache.glide.request.target.BitmapCustomViewTarget7400;
import com.torbedor.iReader.cache.glide.request.target.ZyImageTargetView;

import java.io.File;

public class ZyImageLoader {
    /**
     * volatile makes the fully built instance visible to threads that skip the lock in
     * getInstance.
     */
    private static volatile ZyImageLoader mLoader;
    /**
     * Set by init and kept once set, since init returns early when it is non-null.
     */
    private GlideImageLoader mImageLoader;

    private ZyImageLoader() {
        init();
    }

    /**
     * Guards every delegating call; the constructor already runs init, so this only acts if the
     * field is ever null.
     */
    private void ensureNotNull() {
        if (mImageLoader == null) {
            init();
        }
    }

    public static ZyImageLoader getInstance() {
        if (mLoader == null) {
            synchronized (ZyImageLoader.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two instances.
                if (mLoader == null) {
                    mLoader = new ZyImageLoader();
                }
            }
        }
        return mLoader;
    }

    /**
     * A second call keeps the existing GlideImageLoader. Being final, the call from the
     * constructor can't reach a subclass override.
     */
    public final void init() {
        if (null != mImageLoader) return;
        mImageLoader = new GlideImageLoader();
    }

    /**
     * 保存图片到本地
     */
    public void downloadImage(String picUrl, String localPath, int width, int height, Bitmap.Config config) {
        ensureNotNull();
        mImageLoader.downloadImage(picUrl, localPath, width, height, config);
    }

    /**
     * 使用图片加载
     */
    public void get(String URL, ZyImageLoaderListener listener, int width, int height) {
        get(URL, listener, width, height, Bitmap.Config.ARGB_8888);
    }

    public void get(String URL, ZyImageLoaderListener listener, int width, int height, Bitmap.Config config) {
        ensureNotNull();
        mImageLoader.get(URL, listener, width, height, config);
    }

    /**
     * 加载资源图片
     */
    public void get(int resourceId, ZyImageLoaderListener listener, int width, int height) {
        ensureNotNull();
        mImageLoader.get(resourceId, listener, width, height, Bitmap.Config.ARGB_8888);
    }

    public void get(Uri URI, ZyImageLoaderListener listener, int width, int height) {
        ensureNotNull();
        mImageLoader.get(URI, listener, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * 保存图片到本地
     */
    public void downloadImage(String picUrl, String localPath, ZyImageLoaderListener listener, int width, int height, Bitmap.Config config) {
        // Goes to the deprecated overload, which returns an existing file at localPath as cached
        // instead of downloading.
        ensureNotNull();
        mImageLoader.downloadImage(picUrl, localPath, listener, width, height, config);
    }

    public void downloadImage(String picUrl, String localPath, GlideLoadListener<File> listener, int width, int height, Bitmap.Config config) {
        ensureNotNull();
        mImageLoader.downloadImage(picUrl, localPath, listener, width, height, config);
    }

    /**
     * 保存图片到本地
     */
    public void downloadImage(String picUrl, String localPath, ZyImageLoaderListener listener, int width, int height, Bitmap.Config config, boolean isOverlay) {
        // isOverlay true deletes any file at localPath first so the image is fetched again.
        ensureNotNull();
        mImageLoader.downloadImage(picUrl, localPath, listener, width, height, config, isOverlay);
    }

    /**
     * 加载到自定义目标
     */
    public void get(ZyImageTargetView targetView, String url, int width, int height, Bitmap.Config config) {
        ensureNotNull();
        mImageLoader.get(targetView, url, width, height, config);
    }

    /**
     * 加载到自定义目标
     */
    public <T extends View> void get(BitmapCustomViewTarget7400<T> customViewTarget, String url, int width, int height, Bitmap.Config config) {
        ensureNotNull();
        mImageLoader.get(customViewTarget, url, width, height, config);
    }

    /**
     * 加载到自定义目标
     */
    public void get(ZyImageTargetView targetView, String url, int width, int height, int errorResourceId, Drawable errorDrawable, Bitmap.Config config) {
        ensureNotNull();
        mImageLoader.get(targetView, url, width, height, errorResourceId, errorDrawable, config);
    }

    /**
     * 加载到自定义目标
     */
    public <T extends View> void get(BitmapCustomViewTarget7400<T> customViewTarget, String url, int width, int height, int errorResourceId, Drawable errorDrawable, Bitmap.Config config) {
        ensureNotNull();
        mImageLoader.get(customViewTarget, url, width, height, errorResourceId, errorDrawable, config);
    }

    /**
     * 加载bitmap
     */
    public void get(ImageView imageView, String url, int width, int height, Bitmap.Config config) {
        ensureNotNull();
        mImageLoader.get(imageView, url, width, height, config);
    }

    /**
     * 加载bitmap
     */
    public void get(ImageView imageView, String url, int width, int height, int errorResourceId, Drawable errorDrawable, Bitmap.Config config) {
        ensureNotNull();
        mImageLoader.get(imageView, url, width, height, errorResourceId, errorDrawable, config);
    }

    /**
     * 获取资源位图
     */
    public Bitmap get(Context context, int resourceId) {
        // Synchronous and not routed through Glide or mImageLoader, so it needs no init and
        // returns whatever BitmapCache yields for the id.
        return BitmapCache.getInstance().get(context, resourceId);
    }

}
