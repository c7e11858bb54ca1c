package com.torbedor.utils.db;

import com.torbedor.iReader.DB.SocketPreferences;

/**
 * SocketPreferences under the name the reader activity uses.
 */
public class SPHelperTemp extends SocketPreferences {
    private static final SPHelperTemp instance = new SPHelperTemp();

    private SPHelperTemp() {
        super();
    }

    public static SPHelperTemp getInstance() {
        return instance;
    }
}
