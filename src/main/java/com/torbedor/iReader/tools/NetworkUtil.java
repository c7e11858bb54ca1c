/*
 * Reports whether the device has a connected active network, using the application context held by
 * AppState. A missing context or service, or any exception, counts as no network; isNetInvalid is
 * its negation.
 */
package com.torbedor.iReader.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torbedor.iReader.app.AppState;

public class NetworkUtil {

    public static boolean isNetworkAvailable() {
        try {
            Context context = AppState.getAppContext();
            if (context == null) {
                return false;
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // With no active network, info is null and the result is false.
            return info != null && info.isConnected();
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
    }

    /**
     * True when there is no usable network connection.
     */
    public static boolean isNetInvalid() {
        return !isNetworkAvailable();
    }
}
