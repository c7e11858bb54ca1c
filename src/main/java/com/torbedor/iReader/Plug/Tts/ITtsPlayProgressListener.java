package com.torbedor.iReader.Plug.Tts;

/**
 * Speaking progress a TTS plugin reports to the app: a new sentence starts, progress inside it,
 * a sentence ends, and the plugin needs more text (startContent is the sentence to load from, or
 * null to load from the app's saved start).
 */
public interface ITtsPlayProgressListener {
    void onContentChange(TTSContent content);

    void onSpeakProgress(TTSContent content, float progress);

    void onContentComplete(TTSContent content);

    void onNeedMoreContent(LoadDirction direction, TTSContent startContent);
}
