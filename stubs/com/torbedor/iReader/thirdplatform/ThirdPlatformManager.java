package com.torbedor.iReader.thirdplatform;

/**
 * Stand-in for the push SDKs' manager: the push platform the app registered with. No push SDK
 * is part of this build, so there is none: getPlatformPush() gives "none".
 */
public class ThirdPlatformManager {
    private static final ThirdPlatformManager sInstance = new ThirdPlatformManager();
    private String platformPush;

    public static ThirdPlatformManager getInstance() {
        return sInstance;
    }

    public void init() {
        platformPush = "none";
    }

    public String getPlatformPush() {
        return platformPush;
    }
}
