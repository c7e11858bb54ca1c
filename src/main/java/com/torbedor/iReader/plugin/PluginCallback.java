/*
 * Listener for plugin loading outcomes; onSuccess receives a Class object, the other callbacks
 * take no arguments.
 */
package com.torbedor.iReader.plugin;

public interface PluginCallback {
    public void onSuccess(Class<?> cls);

    public void onPluginIsLoading();

    public void onPluginFailed();

    public void onPluginNotSupport();

    public void onPlugingNotInstalled();

    public void onNotAllowTraffic();

    public void onPluginLoadFinish();
}
