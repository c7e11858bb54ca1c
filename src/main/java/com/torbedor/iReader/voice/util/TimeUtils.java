package com.torbedor.iReader.voice.util;

public class TimeUtils {

    public static long hour2Millisecond(int hours) {
        return hours * 60L * 60L * 1000L;
    }
}
