package com.torbedor.iReader.online.ui.booklist.detail;

/**
 * What every item of a book list's detail page has: the book's id.
 */
public class AbsBeanDetail {
    public String mBookId;
}
