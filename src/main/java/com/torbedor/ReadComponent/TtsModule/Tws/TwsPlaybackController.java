/*
 * Holds process-wide audio playback state in static fields: the current reading mode, a countdown
 * timer run through PluginBridge, and a quick-click guard. setTimeout starts or cancels the
 * countdown and registers one shared callback. That callback stores the remaining time, forwards
 * ticks to the single listener set by setAudioReadTimeoutListener, and stops TTS when the timer
 * finishes.
 */
package com.torbedor.ReadComponent.TtsModule.Tws;

import com.torbedor.ReadComponent.TtsModule.Tts.TtsManager;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.UtilTools;
import com.torbedor.ReadComponent.TtsModule.Tws.listener.ClockTimerListener;
import com.torbedor.iReader.plugin.PluginBridge;

public class TwsPlaybackController {

    private static int audioReadType = -1;// 阅读类型：-1 :空闲 0 :朗读 1 :听书

    // 阅读时长定时器
    private static ClockTimerListener timeoutListener;
    /**
     * Holds the last remaining time delivered by the callback; it is -1 when no countdown is
     * tracked.
     */
    public static long remainingClockTime = -1;


    public static int getAudioReadType() {
        return audioReadType;
    }

    /**
     * 切换 朗读、听书时,建议先暂停,或停止当前内容
     *
     * @param type 1：听书 ; 0:朗读
     */
    public static void setAudioReadType(int type) {
        audioReadType = type;
    }


    /**
     * 设置 听书、朗读 的时长
     *
     * @param minute 时长，单位分钟；不大于0时取消定时
     */
    public static void setTimeout(long minute) {
        // Minutes become milliseconds, e.g. 30 becomes 1,800,000. The callback is added only if
        // the callback list is non-null and does not already contain it.
        if (minute > 0) {
            if (PluginBridge.getAlarmClockCallbacks() != null && !PluginBridge.getAlarmClockCallbacks().contains(clockTimerCallback)) {
                PluginBridge.addClockTimerCallback(clockTimerCallback);
            }
            PluginBridge.startAlarmClock(minute * 60 * 1000);
        } else {
            remainingClockTime = -1;
            PluginBridge.cancelAlarmClock();
            PluginBridge.removeClockTimerCallback(clockTimerCallback);
        }

    }

    /**
     * Re-attaches the callback while PluginBridge reports a positive clocking time, without
     * restarting the countdown.
     */
    public static void startClock() {
        if (PluginBridge.getClockingTime() > 0 && PluginBridge.getAlarmClockCallbacks() != null && !PluginBridge.getAlarmClockCallbacks().contains(clockTimerCallback)) {
            PluginBridge.addClockTimerCallback(clockTimerCallback);
        }
    }

    public static void setAudioReadTimeoutListener(ClockTimerListener listener) {
        timeoutListener = listener;
    }


    private static long lastClickTime;

    /**
     * Returns true when the previous call was under 600 ms earlier, e.g. calls at 1000 and 1400
     * ms. lastClickTime updates on every call, so the first call returns false.
     */
    public static boolean isQuickClick() {
        boolean flag;
        flag = System.currentTimeMillis() - lastClickTime > 0 && System.currentTimeMillis() - lastClickTime < 600;
        lastClickTime = System.currentTimeMillis();
        return flag;
    }


    public static boolean isIdle() {
        return audioReadType == -1;
    }

    public static boolean isTtsMode() {
        return audioReadType == 0;
    }

    public static boolean isTwsMode() {
        return audioReadType == 1;
    }

    private static PluginBridge.ClockTimerCallback clockTimerCallback = new PluginBridge.ClockTimerCallback() {

        @Override
        public void clockTimer(long time) {
            TwsPlaybackController.remainingClockTime = time;
            if (timeoutListener != null)
                timeoutListener.onClockTimer(time);


        }

        @Override
        public void clockTimerFinish() {
            if (timeoutListener != null)
                timeoutListener.onClockTimerFinish();

            // TTS is stopped and the callback unregistered only when TTS is playing; the alarm is
            // cancelled in either case.
            if (TtsManager.isTTSPlaying()) {
                TtsManager.stopTTS(UtilTools.TTSStopBy.menu);
                setTimeout(-1);
            }
            PluginBridge.cancelAlarmClock();



        }

    };


    /**
     * Forgets the remaining time and unregisters the callback but leaves the PluginBridge alarm
     * running.
     */
    public static void stopCountDown() {
        remainingClockTime = -1;
        PluginBridge.removeClockTimerCallback(clockTimerCallback);

    }

}
