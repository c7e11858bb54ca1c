/*
 * Caches one module proxy per class in a static map that is created on the first createProxy call.
 * getProxy only reads the cache. createProxy reuses a cached proxy only if its module is bound;
 * otherwise it builds a new one by reflection and replaces the entry.
 */
package com.torbedor.iReader.module.proxy;

import com.torbedor.iReader.tools.LogUtil;

import java.util.concurrent.ConcurrentHashMap;

/**
 * <h2>代理map管理</h2>
 */
public class ProxyManager {

    private static ConcurrentHashMap<Class<?>, ModuleProxy> proxies;

    public static <T extends ModuleProxy> T getProxy(Class<T> clazz) {
        if (proxies == null) {
            // Before any createProxy call the map does not exist, so every lookup returns null.
            return null;
        }

        ModuleProxy proxy = proxies.get(clazz);
        if (proxy != null) {
            return (T) proxy;
        }
        return null;
    }

    public static <T extends ModuleProxy> T createProxy(Class<T> clazz) {
        if (proxies == null) {
            proxies = new ConcurrentHashMap<>();
        }

        ModuleProxy proxy = proxies.get(clazz);
        // An entry whose delegate is still null is rebuilt. Repeated calls before binding
        // therefore construct a new proxy each time, and each new proxy registers its own bind
        // listener.
        if (proxy != null && proxy.getBinder() != null) {
            return (T) proxy;
        }

        try {
            // getConstructor needs a public no-argument constructor. Any failure is logged and
            // null is returned.
            proxy = clazz.getConstructor().newInstance();
            proxies.put(clazz, proxy);
            return (T) proxy;
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
        }
        return null;
    }

    public static <T extends ModuleProxy> void removeProxy(Class<T> clazz) {
        if (proxies != null) {
            proxies.remove(clazz);
        }
    }

    /**
     * Empties the cache, so the next createProxy for each class constructs a new proxy.
     */
    public static <T extends ModuleProxy> void clearProxy() {
        if (proxies != null) {
            proxies.clear();
        }
    }

}
