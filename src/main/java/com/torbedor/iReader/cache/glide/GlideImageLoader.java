/*
 * Loads images through Glide in three ways: downloading a URL into a local file, decoding to a
 * Bitmap for a ZyImageLoaderListener or GlideLoadListener, and binding straight into an ImageView
 * or custom view target. Each request first turns the caller's Bitmap.Config into a Glide
 * DecodeFormat with getDecodeFormat, and turns a non-positive width or height into a size marker.
 * Hand-built callbacks are posted through AppState's handler or runOnUiThread rather than called
 * on the worker that produced them. The class keeps no instance state beyond constants, and
 * ZyImageLoader is the facade that owns one instance and forwards to it.
 */
package com.torbedor.iReader.cache.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.cache.BitmapCache;
import com.torbedor.iReader.cache.glide.request.target.BitmapCustomViewTarget7400;
import com.torbedor.iReader.cache.glide.request.target.BitmapCustomViewTarget790Compat;
import com.torbedor.iReader.cache.glide.request.target.ZyImageTargetView;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.threadpool.ThreadPool;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class GlideImageLoader {

    /**
     * Size marker for view-bound loads: there a non-positive width or height becomes -1, while the
     * file and listener loads use SIZE_ORIGINAL, so the two kinds of load treat a width of 0
     * differently.
     */
    public static final int UNSET = -1;

    /**
     * Re-exports Glide's Target.SIZE_ORIGINAL, which asks Glide to keep the image's own dimensions
     * instead of downsampling.
     */
    public static final int SIZE_ORIGINAL = Target.SIZE_ORIGINAL;

    /**
     * 获取 RequestManager
     *
     * @return RequestManager
     */
    public static RequestManager getRequestManager() {
        // Bound to the application context, so requests are not tied to any Activity or Fragment
        // lifecycle and are not cancelled when a screen stops.
        return Glide.with(AppState.getAppContext());
    }

    /**
     * 下载图片文件并复制到本地路径
     *
     * @param picUrl    地址
     * @param localPath PATH
     */
    protected void downloadImage(final String picUrl, final String localPath, int width, int height, final Bitmap.Config config) {
        // A null or empty URL or path returns without starting anything, and there is no callback
        // to report it.
        if (StringUtil.isEmptyNull(picUrl) || StringUtil.isEmptyNull(localPath)) {
            return;
        }
        // Example: width 0 and height 300 give SIZE_ORIGINAL by 300, so only the height is
        // bounded.
        int w = width <= 0 ? Target.SIZE_ORIGINAL : width;
        int h = height <= 0 ? Target.SIZE_ORIGINAL : height;
        // asFile makes Glide fetch the source into its own disk cache and hand back that cache
        // file; submit starts the request without waiting, so the copy happens later in the
        // listener.
        Glide.with(PluginBridge.getAppContext())
                .asFile()
                .load(picUrl)
                .format(getDecodeFormat(config))
                .addListener(new RequestListener<File>() {
                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        // Copies out of Glide's cache file rather than moving it, so Glide's cache
                        // entry stays intact; the copy result is not checked and nothing is
                        // reported.
                        FileUtil.copy(resource.getAbsolutePath(), localPath);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        return false;
                    }
                }).submit(w, h);
    }

    /**
     * 保存到本地
     *
     * @param picUrl    地址
     * @param localPath PATH
     */
    @Deprecated
    protected void downloadImage(final String picUrl, final String localPath, ZyImageLoaderListener listener, int width, int height, final Bitmap.Config config) {
        // Unlike the GlideLoadListener overload, an existing file at localPath short-circuits the
        // download and is reported as cached; the overlay overload deletes the file first to force
        // a fresh fetch.
        if (StringUtil.isEmptyNull(picUrl) || StringUtil.isEmptyNull(localPath)) {
            return;
        }
        // Checked before any Glide request, so an existing file is used even if the URL now serves
        // a different image.
        if (FileUtil.isExist(localPath)) {//缓存存在时，直接返回文件loadUrl
            if (listener != null) {
                AppState.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the existing file through BitmapCache inside the posted Runnable
                        // instead of decoding it here; a missing or recycled bitmap turns into
                        // onError.
                        Bitmap cachedBmp = BitmapCache.getInstance().get(AppState.getAppContext(), localPath);
                        if (!BitmapUtil.isRecycle(cachedBmp)) {
                            listener.onResponse(cachedBmp, picUrl, true);
                        } else {
                            listener.onError(new Exception("Failed to load bitmap"), picUrl, null);
                        }
                    }
                });
            }
            return;
        }
        // Final copies because the worker Runnable below captures them.
        final int w = width <= 0 ? Target.SIZE_ORIGINAL : width;
        final int h = height <= 0 ? Target.SIZE_ORIGINAL : height;
        // The blocking get() below would stall the calling thread, so the fetch, the PNG write and
        // the callback dispatch all run on the thread pool.
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // asBitmap decodes to pixels at w by h; get() waits for the decode and throws
                    // on failure, which lands in the catch.
                    final Bitmap bitmap = Glide.with(PluginBridge.getAppContext()).asBitmap().load(picUrl).format(getDecodeFormat(config)).submit(w, h).get();
                    // A recycled bitmap can't be written, so it is reported as a download failure
                    // and no file is created.
                    if (BitmapUtil.isRecycle(bitmap)) {
                        if (listener != null) {
                            AppState.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError(new Exception("Failed to download bitmap"), picUrl, null);
                                }
                            });
                        }
                        return;
                    }
                    // compress throws on a failed write, which reaches onError through the catch
                    // below. cached is always false on this path.
                    compress(bitmap, localPath);
                    if (listener != null) {
                        AppState.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Hands back the decoded Bitmap rather than the file, so the
                                // caller gets pixels without reading localPath.
                                listener.onResponse(bitmap, picUrl, false);
                            }
                        });
                    }
                } catch (final Throwable e) {
                    LogUtil.e(e);
                    if (listener != null) {
                        AppState.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(new Exception(e), picUrl, null);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Reports to a GlideLoadListener through runOnUiThread: onResponse only after the copy to
     * localPath succeeds, onError when Glide fails or the copy fails. There is no existing-file
     * check, so each call goes through Glide, which may answer from its own disk cache.
     */
    public void downloadImage(final String picUrl, final String localPath, final GlideLoadListener<File> listener, int width, int height, final Bitmap.Config config) {
        if (StringUtil.isEmptyNull(picUrl) || StringUtil.isEmptyNull(localPath)) {
            return;
        }
        int w = width <= 0 ? Target.SIZE_ORIGINAL : width;
        int h = height <= 0 ? Target.SIZE_ORIGINAL : height;
        Glide.with(PluginBridge.getAppContext())
                .asFile()
                .load(picUrl)
                .format(getDecodeFormat(config))
                .addListener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        if (listener != null) {
                            AppState.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError(e, picUrl);
                                }
                            });
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        // FileUtil.copy signals failure with -1; any other value counts as
                        // success.
                        boolean copyResult = FileUtil.copy(resource.getAbsolutePath(), localPath) != -1;
                        if (listener != null) {
                            if (copyResult) {
                                AppState.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The listener receives Glide's cache file, not the copy
                                        // at localPath, and cached is always false here even when
                                        // Glide answered from disk.
                                        listener.onResponse(resource, picUrl, false);
                                    }
                                });
                            } else {
                                AppState.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onError(new Exception("glide file copy fail"), picUrl);
                                    }
                                });
                            }
                        }
                        return false;
                    }
                }).submit(w, h);
    }

    /**
     * 解码策略
     */
    private DecodeFormat getDecodeFormat(Bitmap.Config config) {
        // Null, RGB_565 and any config without a case give PREFER_RGB_565, while ALPHA_8,
        // ARGB_4444 and ARGB_8888 give PREFER_ARGB_8888, since those three carry alpha. These are
        // preferences, so Glide may still decode in another format.
        DecodeFormat result = DecodeFormat.PREFER_RGB_565;
        if (config != null) {
            switch (config) {
                case ALPHA_8:
                case ARGB_4444:
                case ARGB_8888:
                    result = DecodeFormat.PREFER_ARGB_8888;
                    break;
                case RGB_565:
                    result = DecodeFormat.PREFER_RGB_565;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Decodes a URL into a Bitmap delivered through buildSimpleTarget; a null or empty URL returns
     * with no callback.
     */
    @Deprecated
    protected void get(String URL, ZyImageLoaderListener listener, int width, int height, final Bitmap.Config config) {
        if (StringUtil.isEmptyNull(URL)) {
            return;
        }
        int w = width <= 0 ? Target.SIZE_ORIGINAL : width;
        int h = height <= 0 ? Target.SIZE_ORIGINAL : height;
        // The SimpleTarget has no view, so the listener is the only consumer of the bitmap;
        // dontAnimate skips any transition.
        getRequestManager()
                .asBitmap()
                .override(w, h)
                .load(URL)
                .format(getDecodeFormat(config))
                .dontAnimate()
                .into(buildSimpleTarget(listener));
    }

    /**
     * Same flow as the URL overload but loads an Android resource id; the id is passed to Glide
     * without any check.
     */
    protected void get(int resourceId, ZyImageLoaderListener listener, int width, int height, final Bitmap.Config config) {
        int w = width <= 0 ? Target.SIZE_ORIGINAL : width;
        int h = height <= 0 ? Target.SIZE_ORIGINAL : height;
        getRequestManager()
                .asBitmap()
                .override(w, h)
                .load(resourceId)
                .format(getDecodeFormat(config))
                .dontAnimate()
                .into(buildSimpleTarget(listener));
    }

    /**
     * Uri variant; override comes after load here, which builds the same request because options
     * only take effect at into().
     */
    protected void get(Uri URI, ZyImageLoaderListener listener, int width, int height, final Bitmap.Config config) {
        int w = width <= 0 ? Target.SIZE_ORIGINAL : width;
        int h = height <= 0 ? Target.SIZE_ORIGINAL : height;
        getRequestManager()
                .asBitmap()
                .load(URI)
                .format(getDecodeFormat(config))
                .dontAnimate()
                .override(w, h)
                .into(buildSimpleTarget(listener));
    }

    /**
     * 保存图片到本地
     */
    @Deprecated
    protected void downloadImage(final String picUrl, final String localPath, final ZyImageLoaderListener listener, int width, int height, final Bitmap.Config config, boolean isOverlay) {
        // With isOverlay set, deleting the file first makes the delegate miss its existing-file
        // check and download again; otherwise an existing file is returned as cached.
        if (isOverlay && FileUtil.isExist(localPath)) {
            FileUtil.delete(localPath);
        }
        downloadImage(picUrl, localPath, listener, width, height, config);
    }

    /**
     * Writes the bitmap as PNG, which is lossless, so the quality value 100 has no effect. A
     * recycled bitmap returns silently and leaves no file; any failure deletes the partial file
     * and rethrows unchecked so the caller's catch reports it.
     */
    private void compress(final Bitmap videoFrameBmp, String compressSavePath) {
        BufferedOutputStream out = null;
        try {
            if (BitmapUtil.isRecycle(videoFrameBmp)) {
                return;
            }
            FileUtil.createEmptyFile(compressSavePath);
            out = new BufferedOutputStream(new FileOutputStream(compressSavePath));
            if (!videoFrameBmp.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IllegalStateException("Failed to write bitmap");
            }
            out.flush();
        } catch (Exception e) {
            // 写入失败时删除文件并抛出
            FileUtil.delete(compressSavePath);
            throw new RuntimeException(e);
        } finally {
            // Runs after the catch as well, so the stream is closed whether or not the write
            // succeeded.
            FileUtil.close(out);
        }
    }

    /**
     * Binds into a ZyImageTargetView by wrapping it in BitmapCustomViewTarget790Compat;
     * non-positive sizes become UNSET, unlike the listener loads.
     */
    @Deprecated
    protected void get(ZyImageTargetView targetView, String url, int width, int height, Bitmap.Config config) {
        if (StringUtil.isEmptyNull(url) || targetView == null) {
            return;
        }
        int w = width <= 0 ? UNSET : width;
        int h = height <= 0 ? UNSET : height;
        DecodeFormat decode = getDecodeFormat(config);
        BitmapCustomViewTarget790Compat customViewTarget = new BitmapCustomViewTarget790Compat(targetView);
        getRequestManager()
                .asBitmap()
                .load(url)
                .override(w, h)
                .format(decode)
                .dontAnimate()
                .into(customViewTarget);
    }

    @Deprecated
    protected void get(ZyImageTargetView targetView, String url, int width, int height, int errorResourceId, Drawable errorDrawable, Bitmap.Config config) {
        if (StringUtil.isEmptyNull(url) || targetView == null) {
            return;
        }
        int w = width <= 0 ? UNSET : width;
        int h = height <= 0 ? UNSET : height;
        DecodeFormat decode = getDecodeFormat(config);
        BitmapCustomViewTarget790Compat customViewTarget = new BitmapCustomViewTarget790Compat(targetView);
        // errorResourceId is used as the placeholder shown while loading, and errorDrawable is
        // what Glide shows on failure.
        getRequestManager()
                .asBitmap()
                .load(url)
                .placeholder(errorResourceId)
                .error(errorDrawable)
                .override(w, h)
                .format(decode)
                .dontAnimate()
                .into(customViewTarget);
    }

    /**
     * Delegates with a placeholder id of 0 and no error drawable.
     */
    protected <T extends View> void get(BitmapCustomViewTarget7400<T> customViewTarget, String url, int width, int height, Bitmap.Config config) {
        get(customViewTarget, url, width, height, 0, null, config);
    }

    /**
     * Passing the same target again lets Glide clear the earlier request on it before this one
     * starts.
     */
    protected <T extends View> void get(BitmapCustomViewTarget7400<T> customViewTarget, String url, int width, int height, int errorResourceId, Drawable errorDrawable, Bitmap.Config config) {
        if (StringUtil.isEmptyNull(url) || customViewTarget == null) {
            return;
        }
        int w = width <= 0 ? UNSET : width;
        int h = height <= 0 ? UNSET : height;
        DecodeFormat decode = getDecodeFormat(config);
        getRequestManager()
                .asBitmap()
                .load(url)
                .placeholder(errorResourceId)
                .error(errorDrawable)
                .override(w, h)
                .format(decode)
                .dontAnimate()
                .into(customViewTarget);
    }

    /**
     * Binds straight into the ImageView as a Bitmap; dontAnimate keeps the new image from
     * cross-fading over the previous one.
     */
    protected void get(ImageView imageView, String url, int width, int height, Bitmap.Config config) {
        if (StringUtil.isEmptyNull(url) || imageView == null) {
            return;
        }
        int w = width <= 0 ? UNSET : width;
        int h = height <= 0 ? UNSET : height;
        DecodeFormat decode = getDecodeFormat(config);
        getRequestManager()
                .asBitmap()
                .load(url)
                .override(w, h)
                .format(decode)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Same as the overload above plus placeholder and error drawable; their place after format
     * does not change the request.
     */
    protected void get(ImageView imageView, String url, int width, int height, int errorResourceId, Drawable errorDrawable, Bitmap.Config config) {
        if (StringUtil.isEmptyNull(url) || imageView == null) {
            return;
        }
        int w = width <= 0 ? UNSET : width;
        int h = height <= 0 ? UNSET : height;
        DecodeFormat decode = getDecodeFormat(config);
        getRequestManager()
                .asBitmap()
                .load(url)
                .override(w, h)
                .format(decode)
                .dontAnimate()
                .placeholder(errorResourceId)
                .error(errorDrawable)
                .into(imageView);
    }

    /**
     * Adapts a ZyImageLoaderListener to a Glide RequestListener. cached is true only when Glide
     * served the bitmap from its memory cache, so a disk-cache hit reports false; a non-String
     * model gives a null url on failure and an empty url on success.
     */
    public static RequestListener<Bitmap> buildDefaultListener(final ZyImageLoaderListener listener) {
        return new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                if (listener != null) {
                    String url = model instanceof String ? (String) model : null;
                    listener.onError(e, url, null);
                }
                // false lets Glide go on and hand the failure to the target as well.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                if (listener != null) {
                    if (model instanceof String) {
                        listener.onResponse(resource, (String) model, dataSource == DataSource.MEMORY_CACHE);
                    } else {
                        listener.onResponse(resource, "", dataSource == DataSource.MEMORY_CACHE);
                    }
                }
                // true tells Glide the result is handled, so the target's onResourceReady is not
                // called and the listener alone receives the bitmap.
                return true;
            }
        };
    }

    /**
     * Wraps the listener in a target with no view. Since no model reaches a target, onError always
     * gets a null url and onResponse always gets an empty url with cached false.
     */
    @Deprecated
    public static SimpleTarget<Bitmap> buildSimpleTarget(final ZyImageLoaderListener listener) {
        return new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                super.onLoadCleared(placeholder);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                Object model = null; // Glide 4.11 hands no model to a target
                super.onLoadFailed(errorDrawable);
                if (listener != null) {
                    String url = model instanceof String ? (String) model : null;
                    listener.onError(new Exception("onLoadFailed"), url, errorDrawable);
                }
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                Object model = null; // Glide 4.11 hands no model or cache flag to a target
                boolean isFirstResource = false;
                if (listener != null) {
                    if (model instanceof String) {
                        listener.onResponse(resource, (String) model, isFirstResource);
                    } else {
                        listener.onResponse(resource, "", isFirstResource);
                    }
                }
            }
        };
    }
}
