/*
 * Posted by TokenHttpListener when a token reply fails and no DRM dialog should show; it marks the
 * guide shown and cancels the controller's play ids.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.ReadComponent.TtsModule.Tts.utils.TtsFloatController;

class RetryPlayRunnable implements Runnable {
	final TokenHttpListener listener;

	RetryPlayRunnable(TokenHttpListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		TtsFloatController.instance().guideShown = true;
		listener.playController.cancelPlay(listener.playController.playBookId, listener.playController.playChapterId);
	}
}
