/*
 * Process-wide singleton sleep timer that counts down in one-second ticks. It keeps the remaining
 * time and the first total, and calls each registered ClockListener on every tick and at the end.
 * startClock sets both values and starts a timer. pauseClock cancels the timer but keeps the
 * remaining time, so continueClock can start a new timer from it. cancelClock sets both to zero,
 * also stops the TwsPlaybackController countdown, and tells no listener.
 */
package com.torbedor.iReader.voice.media;

import android.os.CountDownTimer;

import com.torbedor.ReadComponent.TtsModule.Tws.TwsPlaybackController;

import java.util.ArrayList;
import java.util.List;

public class ClockManager {

	private static ClockManager instance = new ClockManager();

	/**
	 * Listeners are called in the order they were added; add does not check for duplicates, so one
	 * listener added twice gets each event twice.
	 */
	private List<ClockListener> clockCallbacks = new ArrayList<ClockManager.ClockListener>();

	public boolean clockEnabled;

	private long clockingTime;//定时剩余时间

	private long bookId; //定时书籍ID

	private long clockDuration; //最初定时的总时间

	private boolean clockRunning;

	private CountDownTimer countDownTimer;

	public static ClockManager getInstance() {
		return instance;
	}

	public void addClockTimerCallback(ClockListener callback) {
		if (callback != null) {
			clockCallbacks.add(callback);
		}
	}

	public void cancelClock() {
		this.clockingTime = 0;
		this.clockDuration = 0;
		TwsPlaybackController.stopCountDown();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	public void continueClock() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (clockingTime > 0) {
			// Builds a new timer from the time last left: pausing with 95,000 ms remaining and
			// continuing gives a 95-second countdown. Unlike startClock, this onFinish keeps
			// clockDuration, so getClockDuration still reports the first total after it ends.
			countDownTimer = new CountDownTimer(clockingTime, 1 * 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// Updated on each tick so that a pause keeps the remaining time to within
					// about one second.
					clockingTime = millisUntilFinished;
					for (int i = 0; i < clockCallbacks.size(); i++) {
						clockCallbacks.get(i).clockTimer(millisUntilFinished);
					}
				}

				@Override
				public void onFinish() {
					clockRunning = false;
					clockingTime = 0;
					for (int i = 0; i < clockCallbacks.size(); i++) {
						clockCallbacks.get(i).clockTimerFinish();
					}
				}
			};

			countDownTimer.start();
		}
	}

	public long getClockDuration() {
		return clockDuration;
	}

	public long getClockingTime() {
		return clockingTime;
	}

	public boolean isClockBookId(long bookId) {
		boolean is = false;
		// Zero means no book was set, so it never matches, even when asked about id 0.
		if (this.bookId != 0 && this.bookId == bookId) {
			is = true;
		}
		return is;
	}

	public boolean isContinue() {
		return clockingTime > 0 ? true : false;
	}

	public void pauseClock() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	public void removeClockTimerCallback(ClockListener callback) {
		if (callback != null) {
			clockCallbacks.remove(callback);
		}
	}

	public void setBookId(long bookId) {
		this.bookId = bookId;
	}

	/**
	 * Sets both values without starting a timer; continueClock is what starts counting from them.
	 */
	public void setClockingTime(long time) {
		this.clockingTime = time;
		this.clockDuration = time;
	}

	public void startClock(long time) {

		if (countDownTimer != null) {
			countDownTimer.cancel();
		}

		this.clockDuration = time;
		this.clockingTime = time;

		// A zero or negative time leaves no timer running, since any earlier one was already
		// cancelled above.
		if (clockingTime > 0) {
			countDownTimer = new CountDownTimer(clockingTime, 1 * 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					clockingTime = millisUntilFinished;
					for (int i = 0; i < clockCallbacks.size(); i++) {
						clockCallbacks.get(i).clockTimer(millisUntilFinished);
					}
				}

				@Override
				public void onFinish() {
					clockRunning = false;
					clockingTime = 0;
					clockDuration = 0;
					for (int i = 0; i < clockCallbacks.size(); i++) {
						clockCallbacks.get(i).clockTimerFinish();
					}
				}
			};

			countDownTimer.start();
		}
	}

	private ClockManager() {

	}

	public interface ClockListener {
		public void clockTimer(long time);

		public void clockTimerFinish();
	}
}
