package com.torbedor.router.api;

/**
 * Given to Router.initPlugin: asked to load the plugin that owns a route the router doesn't know.
 */
public interface RouterInitCallback {
    void initPlugin(String pluginId, Postcard postcard);
}
