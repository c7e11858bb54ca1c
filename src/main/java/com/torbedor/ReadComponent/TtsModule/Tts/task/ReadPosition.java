/*
 * Listening position of a book: book, chapter, position and duration, optionally read from a
 * playback Bundle. Two positions count as equal when they share book and chapter. getReadPosition
 * flattens the chapter and progress into one string, which fastjson leaves out when serializing.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.task;

import android.os.Bundle;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.LinkedList;

public class ReadPosition {

    public int bookId;

    public int chapterId;

    public int position;

    public int duration;
    private LinkedList list = new LinkedList<Bundle>();

    public ReadPosition() {
    }

    /**
     * This overloads rather than overrides Object.equals, so collections and hash maps do not use
     * it. Position and duration are ignored, so two points in the same chapter compare equal.
     */
    public boolean equals(ReadPosition obj) {
        if (obj != null && obj.bookId == bookId && obj.chapterId == chapterId) return true;
        return false;
    }

    @JSONField(serialize = false)
    public String getReadPosition() {
        // Joins chapter, position and duration with underscores. For example, chapterId 3,
        // position 1200 and duration 5000 give "3_1200_5000".
        return new StringBuilder().append(chapterId).append("_").append(position).append("_").append(duration).toString();
    }

    /**
     * Keeps bookId, chapterId, position and duration from the bundle. Bundle.getInt returns 0 for
     * a missing key, so an incomplete bundle yields zeros.
     */
    public ReadPosition(Bundle bundle) {
        bookId = bundle.getInt("mBookId");
        String bookName = bundle.getString("mBookName");
        String picUrl = bundle.getString("mPicUrl");
        chapterId = bundle.getInt("mChapterId");
        String chapterName = bundle.getString("mChapterName");
        int mediaType = bundle.getInt("mType");
        position = bundle.getInt("mPosition");
        duration = bundle.getInt("mDuration");
        String mediaUrl = bundle.getString("mMediaUrl");
        String token = bundle.getString("mToken");
        String webUrl = bundle.getString("mWebUrl");
        String bookPath = bundle.getString("mFilePath");
        int bufferingProgress = bundle.getInt("mBufferingProgress");
    }
}
