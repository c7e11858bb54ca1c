package com.torbedor.iReader.bookshelf.item;

/**
 * Download state of a shelf book: progress is the downloaded fraction (0 to 1), downloadStatus the
 * DOWNLOAD_INFO status. id identifies the book (its path's hash code).
 */
public class BookItemState {
    public int id;
    public float progress;
    public int downloadStatus;

    public BookItemState() {
    }

    public BookItemState(int id) {
        this.id = id;
    }
}
