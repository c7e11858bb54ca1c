package com.torbedor.iReader.plugin.service;

import android.content.Context;
import android.content.Intent;

/**
 * Maps a service intent to the one the system can start. The app's services are all declared in
 * its manifest, so their intents go as they are.
 */
public class PluginServiceProxy {

    public static Intent getProxyIntent(Context context, Intent service) {
        return service;
    }
}
