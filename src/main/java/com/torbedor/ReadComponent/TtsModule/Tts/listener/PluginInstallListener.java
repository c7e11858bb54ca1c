/*
 * Single-method callback used to report that a plugin is not installed.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.listener;

public interface PluginInstallListener{

    void onPluginNotInstall();
}
