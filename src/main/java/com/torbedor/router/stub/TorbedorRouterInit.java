package com.torbedor.router.stub;

/**
 * Registers the routes of the host app's own modules when Router.init runs. The plug-ins'
 * mappings (readcomponent, plugin) are registered by ReaderProviderImpl.initReader and those of
 * "/plugin/..." keys are loaded on demand by Router.initPlugin; the example host has no modules
 * of its own.
 */
public class TorbedorRouterInit {
    public static void init() {
    }
}
