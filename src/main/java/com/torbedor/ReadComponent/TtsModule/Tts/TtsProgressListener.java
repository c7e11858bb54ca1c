/*
 * Callbacks for catalog index changes and speaking progress with played and total times.
 */
package com.torbedor.ReadComponent.TtsModule.Tts;

public interface TtsProgressListener {
    void onCatalogIndexChange(int index);
    void onSpeakProgress(float progress, int playedTime, int totalTime,boolean reloaded);
}
