package com.torbedor.iReader.bookshelf.item;

/**
 * One book as the shelf and the shelf search show it, read from a row of the book table
 * (BookshelfCursorData, SearchBookCursor).
 */
public class BookShelfItem {
    public int id;
    public String name;
    public String bookName;
    public int type;
    public int bookType;
    public int bookId;
    public boolean coverIsDefault;
    public boolean notUseDefaultCover;
    public String coverPath;
    public String filePath;
    public String pinyin;
    public String secondaryName;
    public int bookStatus;
    public boolean hasNewChapter;
    public String author;
    public String readSummary;
    public String readPosition;
    public String readPercent;
    public int downTotalSize;
    public int sortValue;
    public int sort;
    public BookItemState state;
    public MatchInfo matchInfo = new MatchInfo();
    public DownloadEntity downloadEntity = new DownloadEntity();

    /** A cloud shelf book: its row id, server book id and cover. */
    public long mId;
    public int mBookId;
    public String mCoverPath;

    public String getBookPath() {
        return filePath;
    }

    /**
     * Download status (0 done, 1 running, 2 paused, 3 waiting) and percent of a searched book.
     */
    public static class DownloadEntity {
        public int status;
        public float percent;
    }
}
