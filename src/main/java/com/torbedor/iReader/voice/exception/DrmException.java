package com.torbedor.iReader.voice.exception;

import com.torbedor.aac.player.AacError;

/**
 * A DRM failure (expired trial, bad data) reported by the audio player, with the player's error behind it.
 */
public class DrmException extends Exception {
    private final AacError error;

    public DrmException(String message, AacError error) {
        super(message);
        this.error = error;
    }

    public AacError getError() {
        return error;
    }
}
