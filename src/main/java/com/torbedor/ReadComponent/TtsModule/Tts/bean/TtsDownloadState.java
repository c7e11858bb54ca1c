/*
 * Mutable pair of an integer status code and a progress value kept as a string.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.bean;

public class TtsDownloadState {
    private int status;
    private String progress;

    public String getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
