/*
 * Callbacks from the TTS side to the reading view: adding marks, adding a flip-page mark that
 * returns an int, entering and exiting TTS, and status changes.
 */
package com.torbedor.ReadComponent.TtsModule.Tts;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

public interface TtsViewListener {

    void addTTSMark(String bookId, String chapId, boolean showMarkView);

    int addTTSMarkFlipPage(String startPos, String endPos, String text);

    void onEnterTTS();

    void onExitTTS();

    void onStateChange(TTSStatus status);
}
