/*
 * Keeps one lazily created MediaPlayer for the process. stop releases it and clears the field, so
 * the next getPlayer builds a fresh one.
 */
package com.torbedor.iReader.app;

import android.media.MediaPlayer;

public class MediaPlayerManager {

	private static MediaPlayerManager instance;

	private MediaPlayer player;

	private MediaPlayerManager() {

	}

	/**
	 * Checks again inside the class lock so that two threads racing here create only one instance.
	 */
	public static final MediaPlayerManager getInstance() {
		if (instance == null) {
			synchronized (MediaPlayerManager.class) {
				if (instance == null) {
					instance = new MediaPlayerManager();
				}
			}
		}
		return instance;
	}

	public MediaPlayer getPlayer() {
		if (player == null) {
			player = new MediaPlayer();
		}
		return player;
	}

	public boolean isMediaPlaying() {
		return (player != null && player.isPlaying());
	}

	public void stop() {
		if (player != null) {
			player.stop();
			// A released MediaPlayer cannot be reused, so the field is nulled, and isMediaPlaying
			// reports false afterwards.
			player.release();
			player = null;
		}
	}

}
