package com.torbedor.iReader.batch.model;

/**
 * A chapter of a legacy album's chapter list, read once when the old download records are moved.
 */
public class AlbumChapter {

    public int chapterId;
    public String chapterName;
    /** Seconds. */
    public int duration;
    public boolean free;
    public long size;
}
