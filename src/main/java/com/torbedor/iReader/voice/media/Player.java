/*
 * Minimal playback control, used by AudioFocusManager: start, pause, stop and a playing check.
 */
package com.torbedor.iReader.voice.media;

public interface Player {
	public void start();

	public void pause();

	public void stop();

	public boolean isPlaying();
}
