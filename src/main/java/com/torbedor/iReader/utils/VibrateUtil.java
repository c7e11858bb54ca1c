/*
 * Wraps the system vibrator service. Each start method fetches the vibrator from the given context
 * and caches it, and stopVibrate cancels whichever vibrator was cached last.
 */
package com.torbedor.iReader.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtil {
    /**
     * Null until a start method runs, so calling stopVibrate before any start does nothing.
     */
    private static Vibrator vibrator;

    /**
     * 启动简易震动
     **/
    public static void startSimpleVibrate(Context context) {
        startSimpleVibrate(context, 60);
    }

    /**
     * 启动简易震动
     **/
    public static void startSimpleVibrate(Context context, int time) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(time);
    }

    /**
     * 启动复杂震动
     **/
    public static void startComplicatedVibrate(Context context, long[] pattern, int repeat) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, repeat);
    }

    /**
     * 停止震动
     **/
    public static void stopVibrate() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
