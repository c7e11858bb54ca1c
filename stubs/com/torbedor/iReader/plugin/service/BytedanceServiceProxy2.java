package com.torbedor.iReader.plugin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the host service of an ad SDK (ads are not part of this build): it binds to
 * nothing; the app only stops it at start.
 */
public class BytedanceServiceProxy2 extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
