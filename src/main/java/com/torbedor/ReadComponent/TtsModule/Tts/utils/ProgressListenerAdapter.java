/*
 * Passes speaking progress from the TTS controller to the cover ring of the owning
 * PlayStateObserver's float view, rounding the float to an int (for example, 42.6 becomes 43).
 * Catalog index changes are ignored.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.utils;

import com.torbedor.ReadComponent.TtsModule.Tts.TtsProgressListener;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.PlayRotateView;

class ProgressListenerAdapter implements TtsProgressListener {

    final PlayStateObserver owner;

    ProgressListenerAdapter(PlayStateObserver outerInstance) {
        owner = outerInstance;
    }

    @Override
    public void onSpeakProgress(float progress, int playedTime, int totalTime, boolean reloaded) {
        PlayRotateView coverView = owner.floatView.coverView;
        if (coverView != null) {
            coverView.setProgress(Math.round(progress));
        }
    }

    @Override
    public void onCatalogIndexChange(int index) {
    }
}
