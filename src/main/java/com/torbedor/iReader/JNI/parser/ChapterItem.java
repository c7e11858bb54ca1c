package com.torbedor.iReader.JNI.parser;

/**
 * A catalog entry: 0-based chapter id, name, nesting level, length, word count and whether the
 * chapter's content is missing (not yet downloaded).
 */
public class ChapterItem {
    public int mId;
    public String mName;
    public int mLevel;
    public int mLen;
    public int mWordCount;
    public boolean mMissing;

    public ChapterItem(String name) {
        mName = name;
    }

    public ChapterItem(String name, int id) {
        mName = name;
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
