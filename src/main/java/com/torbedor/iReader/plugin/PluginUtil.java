package com.torbedor.iReader.plugin;

/**
 * The name the TTS screens and the app start use for PluginManager4.
 */
public class PluginUtil extends PluginManager4 {
}
