package com.torbedor.iReader.plugin;

/**
 * The name PluginBridge's search entry points use for PluginManager2.
 */
public class SearchPluginLauncher extends PluginManager2 {
}
