package com.torbedor.iReader.thirdplatform;

/**
 * Whether the third-party platform services (statistics, push, ad exposure) have been started.
 */
public class ThirdPlatform {
    static volatile boolean sInit;

    public static boolean isInit() {
        return sInit;
    }
}
