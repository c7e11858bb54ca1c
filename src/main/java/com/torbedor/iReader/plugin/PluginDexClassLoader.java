package com.torbedor.iReader.plugin;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * The class loader of one installed plugin file. The dex is opened on first need (ensureInit),
 * with its optimized output in the plugin's dex cache folder and its native libraries in soDir.
 */
public class PluginDexClassLoader extends ClassLoader {

    private final String pluginId;
    private final String apkPath;
    private final String optimizedDir;
    private final String soDir;
    private final String pathInfo;
    private SelfLoader loader;

    private static class SelfLoader extends DexClassLoader {
        SelfLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
            super(dexPath, optimizedDirectory, librarySearchPath, parent);
        }

        Class<?> findOwnClass(String name) throws ClassNotFoundException {
            return findClass(name);
        }
    }

    public PluginDexClassLoader(String pluginId, String apkPath, String optimizedDir, String soDir, String pathInfo, ClassLoader parent) {
        super(parent);
        this.pluginId = pluginId;
        this.apkPath = apkPath;
        this.optimizedDir = optimizedDir;
        this.soDir = soDir;
        this.pathInfo = pathInfo;
    }

    /**
     * The optimized dex file for a plugin file: its name with ".dex" in the cache folder.
     */
    public static String generateOutputName(String sourcePathName, String outputDir) {
        String name = new File(sourcePathName).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        if (!outputDir.endsWith(File.separator)) {
            outputDir += File.separator;
        }
        return outputDir + name + ".dex";
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getPathInfo() {
        return pathInfo;
    }

    public synchronized void ensureInit() {
        if (loader == null) {
            loader = new SelfLoader(apkPath, optimizedDir, soDir, getParent());
        }
    }

    /**
     * Looks the class up in this plugin's own dex only.
     */
    public Class<?> loadClassByself(String className) throws ClassNotFoundException {
        ensureInit();
        Class<?> cls = loader.findOwnClass(className);
        if (cls == null) {
            throw new ClassNotFoundException(className);
        }
        return cls;
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        return loadClassByself(name);
    }
}
