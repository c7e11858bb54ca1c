package com.torbedor.ReadComponent.TtsModule.Tws.listener;

/**
 * Receives sleep-timer ticks with the remaining time and one final call when the timer ends.
 */
public interface ClockTimerListener {

    /**
     * 计时
     *
     * @param time 剩余时间
     */
    void onClockTimer(long time);


    /**
     * 定时完成
     */
    void onClockTimerFinish();
}
