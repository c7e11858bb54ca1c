/*
 * Pauses, stops or resumes one Player in response to audio focus changes, headset unplug
 * broadcasts and incoming calls. The constructor registers the headset receiver and, if the
 * telephony service is there, a call state listener. Audio focus itself is handled only through
 * requestFocus and releaseFocus. onDestroy undoes both registrations and should be paired with
 * construction. Focus events are sent to the UI thread, while headset and call events act on the
 * thread that delivers them.
 */
package com.torbedor.iReader.voice.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.tools.LogUtil;

public class AudioFocusManager {
	private Player player;

	private AudioManager audioManager;

	private PhoneCallListener phoneListener;

	AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {

		// Set only when a focus loss paused playback, so regaining focus undoes that pause alone;
		// a pause made elsewhere leaves it false and playback stays paused.
		private boolean resumeOnFocus;

		@Override
		public void onAudioFocusChange(final int focusChange) {

			// Player calls from focus changes run on the UI thread, whatever thread delivered the
			// change.
			AppState.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					switch (focusChange) {
						case AudioManager.AUDIOFOCUS_GAIN: {
							if (!player.isPlaying() && resumeOnFocus) {
								player.start();
								resumeOnFocus = false;
							}
							break;
						}
						// Stops instead of pausing and leaves resumeOnFocus unset, so a later
						// AUDIOFOCUS_GAIN does not restart playback.
						case AudioManager.AUDIOFOCUS_NONE: {
							if (player.isPlaying()) {
								player.stop();
							}
							break;
						}
						case AudioManager.AUDIOFOCUS_LOSS:
						// Permanent and transient loss are treated alike: both pause and mark for
						// resume, so a later gain restarts playback in either case.
						case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
							if (player.isPlaying()) {
								player.pause();
								resumeOnFocus = true;
							}
						}
					}
				}
			});
		}
	};

	public AudioFocusManager(Player player) {
		this.player = player;

		Context context = AppState.application;

		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// If the telephony lookup throws, the error is only logged and playback goes on without
		// call handling.
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				// Each instance listens with its own listener, which drives this instance's player.
				phoneListener = new PhoneCallListener();
				telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}

		registerBroadcast();
	}

	public void onDestroy() {
		AppState.application.unregisterReceiver(headsetReceiver);
		if (phoneListener != null) {
			TelephonyManager telephonyManager = (TelephonyManager) AppState.application.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			}
		}
	}

	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		AppState.application.registerReceiver(headsetReceiver, filter);
	}

	public void releaseFocus() {
		audioManager.abandonAudioFocus(focusListener);
	}

	public void requestFocus() {
		audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
				// A missing extra defaults to 0, so a plug broadcast without a state is treated as
				// an unplug.
				int state = intent.getIntExtra("state", 0);
				if (state == 0) { // 耳机拔出
					if (player.isPlaying()) {
						player.pause();
					}
				}
			}
		}
	};

	private class PhoneCallListener extends PhoneStateListener {

		/**
		 * Only RINGING pauses. Off-hook falls to default, so a call made from the device does not
		 * pause. IDLE restarts only playback that ringing paused.
		 */
		private boolean wasPlayingBeforeCall;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE: {
					if (wasPlayingBeforeCall && !player.isPlaying()) {
						player.start();
						wasPlayingBeforeCall = false;
					}
					break;
				}
				case TelephonyManager.CALL_STATE_RINGING:
					if (player.isPlaying()) {
						player.pause();
						wasPlayingBeforeCall = true;
					}
					break;
				default:
					break;
			}
		}
	}
}
