package com.torbedor.iReader.plugin;

/**
 * The name the TTS screens use for PluginManager2.
 */
public class PluginFactory extends PluginManager2 {
}
