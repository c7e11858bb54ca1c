package com.torbedor.ReadComponent.TtsModule.Tts.bean;

/**
 * Engine positions of one sentence pushed to the TTS plugin (TTSContent.mPos). hasDrawMark is set
 * when the sentence's page flip marked it; drawn once the mark is drawn.
 */
public class TtsPosition {
    public String startPos;
    public String endPos;
    public boolean hasDrawMark;
    public boolean drawn;

    public TtsPosition(String startPos, String endPos) {
        this.startPos = startPos;
        this.endPos = endPos;
    }
}
