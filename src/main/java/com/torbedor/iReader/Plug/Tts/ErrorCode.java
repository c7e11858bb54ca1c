package com.torbedor.iReader.Plug.Tts;

/**
 * Error a TTS plugin reports through ITtsPlayListener.onError; the app shows its name.
 */
public enum ErrorCode {
    VOICE_NOT_FOUND
}
