package com.torbedor.router.stub;

import android.content.Context;
import android.content.Intent;

import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.router.api.IBinder;
import com.torbedor.router.api.IProvider;
import com.torbedor.router.api.Router;

/**
 * Stand-in for the host app's main provider ("/main/MainProviderImpl"), which the example host does
 * not have; TorbedorRouterInit maps it with the host's own routes. Its welcome screen is the
 * example host's launcher, ActivityCartoon. There is no host lifecycle, welcome flow or mine tab
 * behind it: every other member is ReflexUtil's fallback for a missing provider.
 */
public class TorbedorRouterMapping_main implements IBinder {
    public static final String MAIN = "/main/MainProviderImpl";

    @Override
    public void map() {
        Router.getInstance().addProvider(MAIN, (Class<? extends IProvider>) (Class) MainStandIn.class);
        Router.getInstance().addPath(MAIN, MainStandIn.class.getName());
    }

    public static class MainStandIn extends ReflexUtil.MainProviderFallback {
        @Override
        public Intent getWelcomeActivityIntent(Context context) {
            return new Intent(context, ActivityCartoon.class);
        }
    }
}
