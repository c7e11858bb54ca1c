package com.torbedor.iReader.Plug.Tts;

/**
 * Error a TTS plugin reports through ITtsPlayListener.onError; the app shows its name.
 */
public enum ErrorCode {
    INIT_FAILED, SPEAK_FAILED, NETWORK_ERROR, VOICE_NOT_FOUND
}
