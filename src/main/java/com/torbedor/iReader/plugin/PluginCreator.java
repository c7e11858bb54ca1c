package com.torbedor.iReader.plugin;

/**
 * The name the bookshelf helpers use for PluginManager2.
 */
public class PluginCreator extends PluginManager2 {
}
