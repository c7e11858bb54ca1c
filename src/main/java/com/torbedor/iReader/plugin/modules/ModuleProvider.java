/*
 * Binds the drift-bottle plugin module through ModuleManager and returns the binder its listener
 * receives.
 */
package com.torbedor.iReader.plugin.modules;

import com.torbedor.iReader.module.ModuleBindListener;
import com.torbedor.iReader.module.ModuleManager;
import com.torbedor.iReader.plugin.modules.driftbottle.DriftBottleConnection;

/**
 * Hands out the binders of plugin modules; null while the module's plugin is not installed.
 */
public class ModuleProvider {

    public static DriftBottleConnection provideDriftBottle() {
        // A one-slot array, because the anonymous listener can only write to an effectively final
        // local.
        final DriftBottleConnection[] conn = new DriftBottleConnection[1];
        ModuleManager.instance().bindModule("pluginwebdiff_driftbottle", new ModuleBindListener<DriftBottleConnection>() {
            @Override
            public void onBinded(DriftBottleConnection obj) {
                conn[0] = obj;
            }

            @Override
            public void onUnbinded(int module, String error) {
            }
        });
        // Holds a binder only if onBinded ran before bindModule returned; otherwise null comes
        // back.
        return conn[0];
    }
}
