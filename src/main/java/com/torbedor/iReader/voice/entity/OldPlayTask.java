package com.torbedor.iReader.voice.entity;

/**
 * The last played chapter as saved by older versions (JSON), read once to restore the position.
 */
public class OldPlayTask {

    public int bookId;
    public String bookName;
    public int chapterId;
    public String chapterName;
    public int position;
    public int duration;
}
