/*
 * Holds server-selection settings. The main one is a table of candidate base URLs keyed by index,
 * filled once by the static initialiser when the class loads. serverIndex is a public, mutable
 * index into that table and starts at 3. getSavedChannel reads a channel from the app's shared
 * preferences and falls back to AppConfig.getP2() when none is stored.
 */
package com.torbedor.iReader.app;

import android.content.SharedPreferences;
import android.util.SparseArray;

/**
 * Description:服务器相关设置
 *
 */
public class ServerConfig {

    /**
     * 3 is one of the populated keys. Any index outside 0 to 25 has no entry, so SparseArray.get
     * returns null for it.
     */
    public static int serverIndex = 3;

    /**
     * 是否启用服务器配置
     */
    public static boolean enabled = true;

    public static String channel = "";
    public static SparseArray<String> serverUrls = new SparseArray<String>();

    static {
        initServerUrls();
    }

    /**
     * Fills indices 0 through 25 with no gaps, 26 entries in all, each mapping to one base URL. A
     * second put on the same key would replace the earlier URL.
     */
    private static void initServerUrls() {
        serverUrls.put(0, "http://preparetest.example");
        serverUrls.put(1, "http://203.0.113.10:12345");
        serverUrls.put(2, "http://203.0.113.20:12345");
        serverUrls.put(3, "http://203.0.113.10:8810");
        serverUrls.put(4, "http://203.0.113.10:8811");
        serverUrls.put(5, "http://203.0.113.10:8812");
        serverUrls.put(6, "http://203.0.113.10:8813");
        serverUrls.put(7, "http://203.0.113.10:8814");
        serverUrls.put(8, "http://203.0.113.10:8815");
        serverUrls.put(9, "http://203.0.113.10:8816");
        serverUrls.put(10, "http://203.0.113.10:8817");
        serverUrls.put(11, "http://203.0.113.10:8818");
        serverUrls.put(12, "http://203.0.113.10:8819");
        serverUrls.put(13, "http://203.0.113.10:8820");
        serverUrls.put(14, "http://203.0.113.10:8821");
        serverUrls.put(15, "http://203.0.113.10:8822");
        serverUrls.put(16, "http://203.0.113.10:8823");
        serverUrls.put(17, "http://203.0.113.10:8824");
        serverUrls.put(18, "http://203.0.113.10:8825");
        serverUrls.put(19, "http://203.0.113.10:8826");
        serverUrls.put(20, "http://203.0.113.10:8827");
        serverUrls.put(21, "http://203.0.113.10:8828");
        serverUrls.put(22, "http://203.0.113.10:8829");
        serverUrls.put(23, "http://203.0.113.10:8830");
        serverUrls.put(24, "http://203.0.113.20:12311");
        serverUrls.put(25, "http://203.0.113.20:18801");

    }

    public static final void config() {
    }

    public static final void configForManual() {
    }

    public static String getSavedChannel() {
        SharedPreferences prefs = AppState.application.getSharedPreferences("com.torbedor.iReader.dg.SP",
                AppState.getPreferenceMode());
        // A stored value is returned as it is, even an empty string. Only a missing key yields p2.
        return prefs.getString("com.torbedor.iReader.channel", AppConfig.getP2());
    }

}
