package com.torbedor.iReader.bookshelf.item;

/**
 * Where a shelf search keyword matched a book: index is the match position (-1 for none).
 */
public class MatchInfo {
    public int index = -1;
    public float score;
}
