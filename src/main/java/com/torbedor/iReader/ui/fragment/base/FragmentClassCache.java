package com.torbedor.iReader.ui.fragment.base;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Classes loaded by name from plugins, kept so each is loaded once. Cleared when plugins change.
 */
public class FragmentClassCache {
    private static final ConcurrentHashMap<String, Class> sCache = new ConcurrentHashMap<String, Class>();

    public static Class getCacheClass(String name) {
        return name == null ? null : sCache.get(name);
    }

    public static void putCacheClass(String name, Class cls) {
        if (name != null && cls != null) {
            sCache.put(name, cls);
        }
    }

    public static void clearCache() {
        sCache.clear();
    }
}
