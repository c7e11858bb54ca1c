package com.torbedor.iReader.voice.entity;

/**
 * A chapter of a legacy voice book's chapter list (_chapters.info).
 */
public class ChapterInfo {

    public int chapterId;
    public String chapterName;
    public long size;
    public boolean isFree;
    /** Length in seconds. */
    public int duration;

    public int getDuration() {
        return duration;
    }
}
