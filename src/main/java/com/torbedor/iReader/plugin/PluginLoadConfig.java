/*
 * Reports whether installed plugins are loaded; it always returns true.
 */
package com.torbedor.iReader.plugin;

public class PluginLoadConfig {

    public static boolean isLoadIntalledPlugins() {
        return true;
    }
}
