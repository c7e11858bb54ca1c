package com.torbedor.iReader.JNI.engine;

/**
 * One piece of text (a sentence for TTS) with its start and end positions.
 */
public class JNIPositionContent {
    public String posStart;
    public String posEnd;
    public String content;

    public JNIPositionContent() {
    }

    public JNIPositionContent(String posStart, String posEnd, String content) {
        this.posStart = posStart;
        this.posEnd = posEnd;
        this.content = content;
    }

    @Override
    public String toString() {
        return "[" + posStart + "-" + posEnd + "]" + content;
    }
}
