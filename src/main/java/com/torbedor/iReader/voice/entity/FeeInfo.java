package com.torbedor.iReader.voice.entity;

/**
 * The fee check answer for a chapter being played; code 3 means not bought, with an optional
 * preview ("Y") that can be played instead.
 */
public class FeeInfo {

    public int code;
    public String preview;
    public String previewUrl;
    /** Seconds. */
    public int previewDuration;
    public int duration;
}
