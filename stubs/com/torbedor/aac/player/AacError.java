package com.torbedor.aac.player;

import com.torbedor.iReader.JNI.engine.ZLError;

/**
 * Stand-in for the audio player library's error: what went wrong, and the engine error behind a
 * DRM failure (none here).
 */
public class AacError {
    public enum ErrorType {
        FILE_NOT_FOUND, READ_AT_CANCEL, PLAYER_INIT_FAIL, DRM_INVALID, DATA_BAD, NET_CONNECT_FAIL, NET_INTERRUPTION
    }

    public final ErrorType mErrorType;
    public ZLError mZLError;

    public AacError(ErrorType type) {
        mErrorType = type;
    }
}
