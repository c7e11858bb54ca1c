/*
 * Low-level player events: an int state, position with track and track length, prepared position,
 * completion, error and buffering progress.
 */
package com.torbedor.iReader.voice.media;

public interface PlaybackCallback {

	void onPlayerStateChanged(int playerState);

	void onPlayPositionChanged(int track, int position, int trackLength);

	void onParepared(int position);

	void onCompletion();

	void onMediaError(Exception ex);

	void onBufferingProgressChanged(int progress);
}
