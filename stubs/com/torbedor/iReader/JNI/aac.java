package com.torbedor.iReader.JNI;

/**
 * Stand-in for the native audio (aac) helper: it keeps the DRM clock the app gives it and reads
 * no audio headers, so getAacInfo reports no info (length 0).
 */
public class aac {
    private static long timeOffsetSeconds;

    public static int setMemTime(String timeStamp) {
        try {
            timeOffsetSeconds = Long.parseLong(timeStamp.trim()) - System.currentTimeMillis() / 1000;
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static int setPhoneCurtTime(long seconds) {
        timeOffsetSeconds = seconds - System.currentTimeMillis() / 1000;
        return 0;
    }

    public static int getAacInfo(String path, byte[] out, int len) {
        return 0;
    }
}
