package com.torbedor.iReader.DB;

/**
 * SocketPreferences under the name the percent-idea loader uses (isIdeaSwitchOn lives there).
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
