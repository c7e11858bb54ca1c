/*
 * Gives a plugin its own assets, resources, theme and class loader while passing everything else
 * to the host context. setmPluginName must be called first, because it fills apkPath, libPath and
 * pluginInfo, which every later getter reads. Each getter builds its object lazily and caches it.
 * When building fails, it logs and returns the host's object (or null for the class loader)
 * without caching, so the next call tries again. The resources sit on the plugin AssetManager, and
 * the theme sits on those resources.
 */
package com.torbedor.iReader.plugin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.tools.LogUtil;

import java.lang.reflect.Method;

/**
 * Context that serves a plugin APK's assets, resources and classes on top of the host context.
 */
public class PluginContext extends ContextWrapper {
    public  String        pluginName;
    public  String        pluginInfo;

    /**
     * The wrapped base context; its assets, resources and class loader serve as fallbacks and
     * parents for the plugin ones.
     */
    private Context       hostContext;

    private String        apkPath;
    private String        libPath;

    private AssetManager  assetManager = null;
    private Resources     resources    = null;
    private Resources.Theme theme      = null;
    /**
     * Loader for the plugin's own dex; classLoader wraps it and is what callers receive.
     */
    private PluginDexClassLoader pluginLoader  = null;
    private ClassLoader   classLoader  = null;

    public PluginContext(Context base) {
        super(base);
        this.hostContext = base;
    }

    @Override
    public AssetManager getAssets() {
        // A fresh AssetManager gets only the plugin APK added through the hidden addAssetPath
        // method, so it sees the plugin's assets, not the host's.
        if (assetManager == null) {
            try {
                AssetManager manager = AssetManager.class.newInstance();
                Method method = manager.getClass().getMethod("addAssetPath", String.class);
                method.invoke(manager, apkPath);
                assetManager = manager;
            } catch (Exception e) {
                LogUtil.E("log", e.getMessage());
                return hostContext.getAssets();
            }
        }
        return assetManager;
    }

    @Override
    public ClassLoader getClassLoader() {
        if (classLoader == null) {
            try {

                // The native library search path lists the extracted plugin libraries first, then
                // the host's private "lib" directory. With libPath "/p/lib" and separator ":", the
                // result is "/p/lib:" followed by the host lib directory.
                StringBuilder sb = new StringBuilder();
                final String localPath = System.getProperty("path.separator", ":");
                sb.append(libPath).append(localPath)//解压的so文件文件
                        .append(hostContext.getDir("lib", Context.MODE_PRIVATE));

                pluginLoader = new PluginDexClassLoader(pluginName, apkPath,
                        PluginUtil.getDexCacheParentDirectPath(pluginName), sb.toString(),  pluginInfo,
                        hostContext.getClassLoader());
                // Lookups try the plugin dex first and fall back to the host loader only when the
                // plugin loader returns null. A ClassNotFoundException thrown by the plugin loader
                // propagates instead of falling back.
                classLoader = new ClassLoader(hostContext.getClassLoader()) {
                    @Override
                    public Class<?> loadClass(String className) throws ClassNotFoundException {
                        Class<?> clazz = pluginLoader.loadClass(className);
                        if (clazz == null) {
                            clazz = getParent().loadClass(className);
                        }
                        if (clazz == null) {
                            throw new ClassNotFoundException(className);
                        }
                        return clazz;
                    }
                };
                // For the TTS plugin, when the app-wide class loader is a PluginClassLoader, the
                // plugin loader is also added to it so host code can resolve the plugin's classes.
                if ("plugin_tts".equals(pluginName)) {
                    ClassLoader cl = AppState.getClassLoader();
                    if (cl instanceof PluginClassLoader) {
                        ((PluginClassLoader) cl).addClassLoader(pluginLoader);
                        if (AppState.debugToastEnabled) {
                            LogUtil.D("字节tts", "add tts plugin classLoader to host classLoaders");
                        }
                    }
                }
                
            } catch (Exception e) {
                LogUtil.E("log", e.getMessage());
                return null;
            }
        }
        return classLoader;
    }

    /**
     * Builds a new plugin class loader, replacing the cached one.
     */
    public ClassLoader getClassLoaderNoCache() {
        // Unlike getClassLoader, this always rebuilds and overwrites both cached loaders, and it
        // skips the TTS registration.
        try {
            StringBuilder sb = new StringBuilder();
            final String localPath = System.getProperty("path.separator", ":");
            sb.append(libPath).append(localPath)//解压的so文件文件
                    .append(hostContext.getDir("lib", Context.MODE_PRIVATE));

            pluginLoader = new PluginDexClassLoader(pluginName, apkPath,
                    PluginUtil.getDexCacheParentDirectPath(pluginName), sb.toString(),  pluginInfo,
                    hostContext.getClassLoader());
            classLoader = new ClassLoader(hostContext.getClassLoader()) {
                @Override
                public Class<?> loadClass(String className) throws ClassNotFoundException {
                    Class<?> clazz = pluginLoader.loadClass(className);
                    if (clazz == null) {
                        clazz = getParent().loadClass(className);
                    }
                    if (clazz == null) {
                        throw new ClassNotFoundException(className);
                    }
                    return clazz;
                }
            };
        } catch (Exception e) {
            LogUtil.E("log", e.getMessage());
            return null;
        }
        return classLoader;
    }

    @Override
    public Resources getResources() {
        if (resources == null) {
            try {
                resources = new Resources(getAssets(), hostContext.getResources().getDisplayMetrics(), hostContext
                        .getResources().getConfiguration());
            } catch (Exception e) {
                LogUtil.E("log", e.getMessage());
                return hostContext.getResources();
            }
        } else {
            // On later calls the cached resources are brought in line with the host configuration
            // whenever it has changed, for example after an orientation or locale change.
            if (hostContext.getResources().getConfiguration() != null
                    && !hostContext.getResources().getConfiguration().equals(resources.getConfiguration())) {
                try {
                    resources.updateConfiguration(hostContext.getResources().getConfiguration(), hostContext
                            .getResources().getDisplayMetrics());
                } catch (Exception e) {
                    LogUtil.E("log", e.getMessage());
                    return hostContext.getResources();
                }
            }
        }
        return resources;
    }

    @Override
    public Resources.Theme getTheme() {
        // Built from getResources, which creates the resources if needed. The theme
        // starts as a copy of the host theme.
        if(theme == null){
            theme = getResources().newTheme();
            theme.setTo(hostContext.getTheme());
        }
        return theme;
    }

    /**
     * Derives the plugin's APK path, native library path and path info from its name, then loads
     * its manifest through the factory's shared plugin instance.
     */
    public void setmPluginName(String pluginName) {
        this.pluginName = pluginName;
        apkPath = PluginUtil.getAPKPath(pluginName);
        libPath = PluginUtil.getLibFileInside(pluginName);
        pluginInfo = PluginUtil.getPathInfo(pluginName);
        LocalPlugin plugin = (LocalPlugin) PluginFactory.createPlugin(pluginName);
        plugin.getPluginMeta();
    }

}
