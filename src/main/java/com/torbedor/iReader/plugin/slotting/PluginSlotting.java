package com.torbedor.iReader.plugin.slotting;

import com.torbedor.iReader.hotfix.Plug_Manifest;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Plugin manifests known before the plugin files are read, by plugin id. Plugins read their
 * plugin.meta when their id is not here.
 */
public class PluginSlotting {
    private static final PluginSlotting sInstance = new PluginSlotting();
    private final ConcurrentHashMap<String, Plug_Manifest> plugManifestHashMap = new ConcurrentHashMap<String, Plug_Manifest>();

    public static PluginSlotting Instance() {
        return sInstance;
    }

    public ConcurrentHashMap<String, Plug_Manifest> getPlug_manifestHashMap() {
        return plugManifestHashMap;
    }
}
