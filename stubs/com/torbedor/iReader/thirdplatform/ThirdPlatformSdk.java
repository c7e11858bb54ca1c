package com.torbedor.iReader.thirdplatform;

import android.app.Application;

/**
 * Stand-in for starting the third-party SDKs once the user has agreed to the privacy terms. The
 * SDKs themselves (statistics, push, ads) are not part of this build, so starting them only marks
 * the platform as started.
 */
public class ThirdPlatformSdk {

    public static synchronized void initSdk(Application application) {
        ThirdPlatform.sInit = true;
    }
}
