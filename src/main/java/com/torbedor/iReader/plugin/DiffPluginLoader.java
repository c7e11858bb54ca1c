package com.torbedor.iReader.plugin;

/**
 * The name the bookshelf helpers use for PluginManager3.
 */
public class DiffPluginLoader extends PluginManager3 {
}
