/*
 * Serializable voice entry with an id and a name, plus selected and pointed flags for list state;
 * equality depends only on voiceId.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.bean;

import java.io.Serializable;

public class TTSVoice implements Serializable {
    private String voiceId;
    private String voiceName;
    private boolean selected;
    private boolean pointed;

    public TTSVoice(String voiceId, String voiceName) {
        this.voiceId = voiceId;
        this.voiceName = voiceName;
    }

    /**
     * Name, selected and pointed are ignored, so two entries with the same id and different names
     * are equal, which is what List.contains and indexOf will match on.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (o instanceof TTSVoice) {// 同类型对象比较
            return ((TTSVoice) o).voiceId.equals(this.voiceId);
        }

        return false;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public boolean isPointed() {
        return pointed;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setPointed(boolean pointed) {
        this.pointed = pointed;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }
}
