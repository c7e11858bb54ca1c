package com.torbedor.iReader.voice.entity;

/**
 * A voice book as saved in the legacy download folder (_book.info), read again when it is moved
 * to the new records.
 */
public class BookInfoEntity {

    public int bookId;
    public String bookName;
    public String author;
    public String speakerName;
    public int bookType;
    public int bookStatus;
    public int chapterCount;
    /** Counted from the downloaded files while migrating. */
    public int fileCount;
    public long totalSize;
}
