package com.torbedor.report.collector.base;

import android.os.Environment;

import com.torbedor.iReader.app.AppConfig;

/**
 * The device conditions a collector rates a failure by.
 */
public class CollectorEnvironment {

    /**
     * True when the device has a network.
     */
    public static boolean ping() {
        return AppConfig.getNetType() != -1;
    }

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
