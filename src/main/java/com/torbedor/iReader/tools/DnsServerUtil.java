/*
 * Looks up the DNS servers of the device's active network and returns one at random as address
 * text. Every case where no server is found, or an error occurs, gives "".
 */
package com.torbedor.iReader.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import com.torbedor.iReader.app.AppState;

import java.net.InetAddress;
import java.util.List;
import java.util.Random;

public class DnsServerUtil {

    /**
     * One Random is shared by all calls, so successive calls can return different servers when the
     * network lists several.
     */
    private static final Random RANDOM = new Random();

    /**
     * One of the DNS servers of the active network, picked at random, as text; "" when none is
     * known.
     */
    public static String getRadomDNSServer() {
        try {
            Context context = AppState.getAppContext();
            if (context == null) {
                return "";
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing connectivity service or no active network both leave properties null,
            // which returns "" below.
            Network network = cm == null ? null : cm.getActiveNetwork();
            LinkProperties properties = network == null ? null : cm.getLinkProperties(network);
            if (properties == null) {
                return "";
            }
            List<InetAddress> servers = properties.getDnsServers();
            if (servers.isEmpty()) {
                return "";
            }
            // nextInt(size) gives 0 to size-1; with two servers it picks index 0 or 1.
            return servers.get(RANDOM.nextInt(servers.size())).getHostAddress();
        } catch (Exception e) {
            // Any failure is logged and gives "" like the cases where no server is found.
            LogUtil.e(e);
            return "";
        }
    }
}
