package com.torbedor.iReader.plugin;

/**
 * The name the TTS screens use for PluginBridge.
 */
public class PluginHelper extends PluginBridge {
}
