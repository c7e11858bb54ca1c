package com.torbedor.iReader.Plug.Tts;

/**
 * One sentence the app pushes to a TTS plugin. mPos is the app's own position object, handed back
 * unchanged in the callbacks; mId marks special content ("IGNORE_TTS_CANCEL").
 */
public class TTSContent {
    public Object mPos;
    public String mContent;
    public String mId;

    public TTSContent(Object pos, String content) {
        mPos = pos;
        mContent = content;
    }
}
