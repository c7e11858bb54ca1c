package com.torbedor.network;

import com.torbedor.iReader.app.AppConfig;

public class NetUtil {

    /**
     * True when the device has no network (AppConfig reports net type -1).
     */
    public static boolean isNetInvalid() {
        return AppConfig.getNetType() == -1;
    }
}
