package com.torbedor.iReader.voice;

import com.torbedor.iReader.tools.LogUtil;

/**
 * Logs how long each step of starting a paid audio chapter takes: the time since the previous step.
 */
public class VoiceStats {
    private static long lastTime;

    public static synchronized void consumptionTime(String step) {
        long now = System.currentTimeMillis();
        if (lastTime > 0) {
            LogUtil.D("VoiceStats", step + ":" + (now - lastTime));
        }
        lastTime = now;
    }
}
