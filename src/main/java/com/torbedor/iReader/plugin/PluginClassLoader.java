/*
 * Class loader with an empty own path that asks its parent first and then each registered
 * PluginDexClassLoader in registration order, returning the first class found. Loaders live in an
 * array grown on demand, with classLoaderCount marking how many leading slots are in use;
 * removePlugin keeps that prefix contiguous. Plugin lookup is skipped for refused R classes and
 * for android.webkit, android.widget and android.app classes the parent lacks.
 */
package com.torbedor.iReader.plugin;

import android.text.TextUtils;

import com.torbedor.iReader.app.AppState;

import dalvik.system.PathClassLoader;

/**
 * 支持多个jar(如果两个类存在包路径、包名均相同的请注意初始化加载)
 **/

public class PluginClassLoader extends PathClassLoader{
    /**
     * Starts at 20 slots on the first add and grows by 6 when full, e.g. the 21st add moves to 26
     * slots; slots at and above classLoaderCount are null.
     */
    private PluginDexClassLoader[] classLoaders = null;
    private int classLoaderCount = 0;
    public void addAPKPath(String pid,String apkPath,String soDir,String pathInfo) {
        if (classLoaders == null) {
            classLoaders = new PluginDexClassLoader[20];
        } else {
            int len = classLoaders.length;
            if (classLoaderCount == len) {
                PluginDexClassLoader[] classLoadersNew = new PluginDexClassLoader[len + 6];
                System.arraycopy(classLoaders, 0, classLoadersNew, 0, len);
                classLoaders = classLoadersNew;
            }
        }
        // Each new loader gets this loader's parent, not this loader, and the dex cache directory
        // for pid; duplicate pids are not checked.
        PluginDexClassLoader newLoader = new PluginDexClassLoader(pid,apkPath, PluginUtil.getDexCacheParentDirectPath(pid),soDir,pathInfo,getParent());
        classLoaders[classLoaderCount++] = newLoader;
    }

    public void addClassLoader(PluginDexClassLoader loader) {
        if (classLoaders == null) {
            classLoaders = new PluginDexClassLoader[20];
        } else {
            int len = classLoaders.length;
            if (classLoaderCount == len) {
                PluginDexClassLoader[] classLoadersNew = new PluginDexClassLoader[len + 6];
                System.arraycopy(classLoaders, 0, classLoadersNew, 0, len);
                classLoaders = classLoadersNew;
            }
        }
        classLoaders[classLoaderCount++] = loader;
    }

    public int getClassLoaderCount() {
        return classLoaderCount;
    }

    /**
     * The backing array itself, including null slots past getClassLoaderCount, or null before the
     * first add.
     */
    public PluginDexClassLoader[] getClassLoaders() {
        return classLoaders;
    }

    public PluginDexClassLoader getPluginClassLoader(String pluginId){
        if (classLoaders != null) {
            // Scanning from the end makes the latest loader for a repeated pid win here, whereas
            // loadClass tries the earliest first.
            for (int i = classLoaders.length - 1; i >= 0; i--) {
                if (i < classLoaders.length && classLoaders[i] != null && pluginId.equals(classLoaders[i].getPluginId())) {
                    return classLoaders[i];
                }
            }
        }
        return null;
    }

    public PluginClassLoader(ClassLoader parent) {
        // The empty dex path means this loader finds no class by itself.
        super("",parent);
    }

    @Override
    protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
        // Unless volatileFlagG is set, R classes under com.torbedor or com.vellelor are refused
        // before the parent or any plugin is asked.
        if (!AppState.volatileFlagG && className.endsWith(".R") && (className.startsWith("com.torbedor") || className.startsWith("com.vellelor"))) {
            throw new ClassNotFoundException(className + " in loader ");
        }
        Class<?> cz = null;
        try{
            // A class missing from the parent is expected here and falls through to the plugin
            // search.
            cz = getParent().loadClass(className);
        }catch (ClassNotFoundException e){
        }

        if (cz != null){
            return cz;
        }

        if (className.startsWith("android.webkit.") || className.startsWith("android.widget.") || className.startsWith("android.app.")){
            throw new ClassNotFoundException(className + " in loader ");
        }
        
        if (classLoaders != null) {
            // The first plugin loader that returns a class wins, so two plugins with the same
            // class name resolve to the one added first.
            for (int j=0; j < classLoaderCount; j++) {
                if( classLoaders[j] == null){
                    continue;
                }
                PluginDexClassLoader loader = classLoaders[j];
                try {
                    cz = loader.loadClassByself(className);
                    if (cz != null) {
                        return cz;
                    }
                } catch (ClassNotFoundException ee) {

                }
            }
        }
        throw new ClassNotFoundException(className + " in loader " + this);
    }

    public void removePlugin(String pid){
        if (classLoaders == null || TextUtils.isEmpty(pid)){
            return;
        }
        for (int i=0; i<classLoaderCount; i++) {
            // Only the first loader with this pid is removed; later ones shift left to keep order,
            // e.g. with count 3, removing index 0 copies two entries and nulls slot 2.
            if(pid.equals(classLoaders[i].getPluginId())){
                if(i != classLoaderCount-1){
                    System.arraycopy(classLoaders,i+1,classLoaders,i,classLoaderCount-1-i);
                }
                classLoaders[--classLoaderCount] = null;
                
                break;
            }
        }
    }
}
