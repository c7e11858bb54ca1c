package com.torbedor.iReader.thirdplatform;

/**
 * Stand-in for the third-party platform SDKs (statistics, push, ad exposure), which are not part
 * of this build: it only records whether they have been started.
 */
public class ThirdPlatform {
    static volatile boolean sInit;

    public static boolean isInit() {
        return sInit;
    }
}
