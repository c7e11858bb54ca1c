package com.torbedor.iReader.plugin;

/**
 * The name the bookshelf helpers use for PluginManager4.
 */
public class CpuArchUtil extends PluginManager4 {
}
