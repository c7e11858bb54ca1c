package com.torbedor.router.stub;

import com.torbedor.login.open.LoginActivity;
import com.torbedor.router.api.Router;

/**
 * Registers the routes of the host app's own modules when Router.init runs. The plug-ins'
 * mappings (readcomponent, plugin) are registered by ReaderProviderImpl.initReader and those of
 * "/plugin/..." keys are loaded on demand by Router.initPlugin. The example host's modules are
 * the login SDK's stand-in and the stand-in of its main provider.
 */
public class TorbedorRouterInit {
    public static void init() {
        Router.getInstance().add("/login/LoginActivity", LoginActivity.class);
        new TorbedorRouterMapping_main().map();
    }
}
