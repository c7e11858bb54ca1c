/*
 * Serves bitmaps from one shared in-memory LRU and fills it three ways. Resource ids are decoded
 * on the calling thread under "res:" keys, and local paths are decoded on the calling thread too.
 * Asynchronous loads read a local file or first download it, then decode it, optionally scale it,
 * store it in memory and report to a listener on the main thread. switchSkinName drops only the
 * resource entries, and init must run before a keyless load can reuse a file in the cache
 * directory.
 */
package com.torbedor.iReader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import com.torbedor.iReader.cache.base.ErrorVolley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's bitmap cache: decoded bitmaps in memory (an LRU of an eighth of the heap), keyed by
 * CacheKeyUtil. Resources are decoded for the current skin; an image is loaded from its local
 * file (the cache key) or else downloaded from its address into that file, in the background,
 * and the listener is told on the main thread.
 */
public class BitmapCache {
    private static final BitmapCache instance = new BitmapCache();

    /**
     * The budget is in bytes because sizeOf reports each bitmap's byte count: a 256 MB heap gives
     * a 32 MB cache, and the least recently used bitmaps are dropped beyond that.
     */
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most two loads run at once; further requests wait in the pool's queue.
     */
    private final ExecutorService loader = Executors.newFixedThreadPool(2);
    private File cacheDir;
    private String skinName = "";

    public static BitmapCache getInstance() {
        return instance;
    }

    /** Downloads without a cache key of their own are kept in dir/name. */
    public void init(String dir, String name) {
        cacheDir = new File(dir, name);
        cacheDir.mkdirs();
    }

    /** Resource bitmaps depend on the skin, so a new skin drops them. */
    public void switchSkinName(String skin) {
        if (skin == null || skin.equals(skinName)) {
            return;
        }
        skinName = skin;
        // Iterates a snapshot copy, so removing entries inside the loop does not disturb the
        // iteration; file and download entries stay.
        for (String key : memory.snapshot().keySet()) {
            if (key.startsWith("res:")) {
                memory.remove(key);
            }
        }
    }

    public Bitmap get(Context context, int resId) {
        String key = "res:" + resId;
        Bitmap bitmap = memory.get(key);
        // A miss with a null context returns null without decoding; a failed decode is not cached,
        // so the next call tries again.
        if (bitmap == null && context != null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bitmap != null) {
                memory.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /** A plugin's picture is its default resource here: plugins' own resources are not loaded. */
    public Bitmap get(Context context, int defaultRes, String pluginName) {
        return get(context, defaultRes);
    }

    public Bitmap get(Context context, String localPath) {
        String key = CacheKeyUtil.getMemCachKey(localPath, 0, 0);
        Bitmap bitmap = memory.get(key);
        // Decodes at full size on the calling thread; with no cached entry, a null path or one
        // that is not a file returns null.
        if (bitmap == null && localPath != null && new File(localPath).isFile()) {
            bitmap = BitmapFactory.decodeFile(localPath);
            if (bitmap != null) {
                memory.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public Bitmap get(String cacheKey, int width, int height) {
        return getCachedBitmap(cacheKey, width, height);
    }

    public Bitmap getCachedBitmap(String cacheKey) {
        return getCachedBitmap(cacheKey, 0, 0);
    }

    public Bitmap getCachedBitmap(String cacheKey, int width, int height) {
        return cacheKey == null ? null : memory.get(CacheKeyUtil.getMemCachKey(cacheKey, width, height));
    }

    public void addCache(String memKey, Bitmap bitmap) {
        if (memKey != null && bitmap != null) {
            memory.put(memKey, bitmap);
        }
    }

    public void get(View view, String url, String cacheKey, ImageCacheListener listener) {
        get(url, cacheKey, listener, 0, 0, Bitmap.Config.ARGB_8888);
    }

    public void get(String url, String cacheKey, ImageCacheListener listener) {
        get(url, cacheKey, listener, 0, 0, Bitmap.Config.ARGB_8888);
    }

    public void get(String url, String cacheKey, ImageCacheListener listener, int width, int height) {
        get(url, cacheKey, listener, width, height, Bitmap.Config.ARGB_8888);
    }

    public void get(final String url, String key, final ImageCacheListener listener, final int width, final int height,
                    final Bitmap.Config config) {
        // How the key is chosen: a given key is used as it is; otherwise, after init, the key is
        // the file cacheDir/<url.hashCode()>; with no key and either no init or no url, the key is
        // null and nothing is cached in memory.
        final String cacheKey = key != null ? key : cacheDir == null || url == null ? null : new File(cacheDir, String.valueOf(url.hashCode())).getPath();
        // Some callers pass a name first and the cover's path or address as the key: an address
        // key is then downloaded, into the cache dir like a download without a key.
        final boolean keyIsAddress = cacheKey != null && cacheKey.startsWith("http");
        final String address = keyIsAddress ? cacheKey : url;
        final String path = !keyIsAddress ? cacheKey : cacheDir == null ? null : new File(cacheDir, String.valueOf(cacheKey.hashCode())).getPath();
        Bitmap cached = getCachedBitmap(cacheKey, width, height);
        // A memory hit calls the listener at once on the caller's thread with the cached flag
        // true; misses are reported later on the main thread with false.
        if (cached != null) {
            if (listener != null) {
                listener.onResponse(new ImageCacheResult(cached, cacheKey, true), true);
            }
            return;
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                try {
                    File file = path == null ? null : new File(path);
                    // The network is used only when the local file is absent and the address
                    // starts with "http"; an existing file is reused even if the address behind it
                    // changed.
                    if ((file == null || !file.isFile()) && address != null && address.startsWith("http")) {
                        file = download(address, file);
                    }
                    if (file != null && file.isFile()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = config;
                        bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                        // Scaling happens only when both sizes are positive; 0 and 0 keep the
                        // decoded size.
                        if (bitmap != null && width > 0 && height > 0) {
                            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                        }
                    }
                } catch (Exception e) {
                    error = e.getMessage();
                }
                final Bitmap result = bitmap;
                final String message = error != null ? error : "no image";
                // The bitmap is stored under the same width and height the lookup used, so the
                // next call with those sizes hits memory.
                if (result != null && cacheKey != null) {
                    memory.put(CacheKeyUtil.getMemCachKey(cacheKey, width, height), result);
                }
                if (listener == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onResponse(new ImageCacheResult(result, cacheKey, false), false);
                        } else {
                            // The error carries the exception message, or "no image" when the file
                            // was missing or would not decode.
                            listener.onErrorResponse(new ErrorVolley(cacheKey, message));
                        }
                    }
                });
            }
        });
    }

    private static File download(String url, File target) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // With no target path, as when init has not run, the image goes to a new temporary file on
        // each download.
        if (target == null) {
            target = File.createTempFile("image", null);
        }
        // Creates the parent folders, so a cacheDir removed after init is made again.
        target.getParentFile().mkdirs();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // A failed copy deletes the partial file so that a later load does not decode a
            // truncated image, then rethrows so that run reports the error.
            target.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
        return target;
    }
}
