/*
 * Binds a module id to a ModuleDriver created once and cached. The first request checks that the
 * plugin is installed and then loads it through PluginManager. It instantiates the manifest's main
 * class through AppState's class loader and attaches the driver. Later requests skip straight to
 * the cached driver's binder, and failures reach the listener with codes 1 or 2.
 */
package com.torbedor.iReader.module;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.module.idriver.ModuleDriver;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.tools.LogUtil;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Binds modules by id. A module is the plugin of that id: its main class is a ModuleDriver whose
 * binder the caller gets. A plugin that is not installed or cannot be loaded is reported through
 * onUnbinded (code 1 not installed, 2 load failed).
 */
public class ModuleManager {
    public static final int ERROR_NOT_INSTALLED = 1;
    public static final int ERROR_LOAD_FAILED = 2;

    private static final ModuleManager sInstance = new ModuleManager();
    /**
     * Cache of attached drivers per module id; entries are never removed here.
     */
    private final ConcurrentHashMap<String, ModuleDriver> mDrivers = new ConcurrentHashMap<String, ModuleDriver>();

    public static ModuleManager instance() {
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    public <T> void bindModule(String moduleId, ModuleBindListener<T> listener) {
        // Unlocked read first, then a second read under the lock, so concurrent first calls create
        // and attach only one driver.
        ModuleDriver driver = mDrivers.get(moduleId);
        if (driver == null) {
            synchronized (mDrivers) {
                driver = mDrivers.get(moduleId);
                if (driver == null) {
                    if (!PluginManager.isInstall(moduleId)) {
                        listener.onUnbinded(ERROR_NOT_INSTALLED, moduleId + " not installed");
                        return;
                    }
                    try {
                        if (!PluginManager.loadDiffPlugin(moduleId)) {
                            listener.onUnbinded(ERROR_LOAD_FAILED, moduleId + " not loaded");
                            return;
                        }
                        Plug_Manifest meta = PluginManager.getLoadedDiffPlugin().get(moduleId);
                        // loadDiffPlugin has just put the plugin into AppState's class loader, so
                        // its main class can be found there.
                        driver = (ModuleDriver) AppState.getClassLoader().loadClass(meta.mainClass).newInstance();
                        driver.attach();
                        // Cached only after attach succeeds, so other callers never get an
                        // unattached driver.
                        mDrivers.put(moduleId, driver);
                    } catch (Throwable e) {
                        LogUtil.e(e);
                        // String.valueOf turns a null message into the text "null".
                        listener.onUnbinded(ERROR_LOAD_FAILED, String.valueOf(e.getMessage()));
                        return;
                    }
                }
            }
        }
        // The unchecked cast fails in the caller if T does not match the binder's type.
        listener.onBinded((T) driver.getBinder());
    }
}
