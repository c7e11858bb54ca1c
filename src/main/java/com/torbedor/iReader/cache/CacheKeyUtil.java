package com.torbedor.iReader.cache;

/**
 * Memory-cache keys of BitmapCache: one bitmap per source and requested size.
 */
public class CacheKeyUtil {
    public static String getMemCachKey(String source, int width, int height) {
        return width + "x" + height + "#" + source;
    }
}
