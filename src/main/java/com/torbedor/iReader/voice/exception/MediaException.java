package com.torbedor.iReader.voice.exception;

import com.torbedor.aac.player.AacError;

/**
 * A media failure (missing file, player start) reported by the audio player, with the player's error behind it.
 */
public class MediaException extends Exception {
    private final AacError error;

    public MediaException(String message, AacError error) {
        super(message);
        this.error = error;
    }

    public AacError getError() {
        return error;
    }
}
