/*
 * Registers the PluginProvider class with the Router singleton under a fixed path when map() runs.
 */
package com.torbedor.router.stub;

import com.torbedor.iReader.provider.PluginProvider;
import com.torbedor.router.api.IBinder;
import com.torbedor.router.api.Router;

public class TorbedorRouterMapping_plugin implements IBinder {
    @Override
    public void map() {
        Router.getInstance().addProvider("/plugin/PluginProviderImpl", PluginProvider.class);
    }
}
