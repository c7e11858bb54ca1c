/*
 * Wraps a BookItem and exposes its fields through shelf-style accessors. Name, file path, cover
 * path, read time and page index are read from and written to the wrapped item directly, while
 * added time and tag live only on the wrapper. Because getBookPath and getFileIdentity share the
 * mFile field, setting either one changes both. toBookItem finalises the shared item in place,
 * stamping its type and filling a default cover path, and returns that same object.
 */
package com.torbedor.iReader.read.Book;

import android.widget.ImageView;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.utils.dao.BookItem;

public class BookWrapper {
    public BookItem bookItem;
    private long    addedTime;
    private String  tag;

    /**
     * Wraps the given book without copying it, so changes made through the setters land on the
     * caller's BookItem.
     */
    public static BookWrapper convertFrom(String mLastCharpter, BookItem book) {
        BookWrapper bookWrapper = new BookWrapper();
        bookWrapper.bookItem = book;
        return bookWrapper;
    }

    public long getAddedTime() {
        return addedTime;
    }

    public String getBookName() {
        return bookItem.mName;
    }

    /**
     * Cuts at the last ".pdf" found case-insensitively anywhere in the name: "Notes.PDF" gives
     * "Notes", "a.pdf.bak" gives "a", and a name without ".pdf" is returned whole.
     */
    public String getBookNameWithoutLastfix() {
        String bookName = getBookName();
        int index = -1;

        index = bookName.toLowerCase().lastIndexOf(".pdf");
        if (index < 0) {
            // 没有扩展名
            return bookName;
        }

        return bookName.substring(0, index);
    }

    public String getBookPath() {
        return bookItem.mFile;
    }

    public String getCoverPath() {
        return bookItem.mCoverPath;
    }


    public String getFileIdentity() {
        return this.bookItem.mFile;
    }

    /**
     * The page index is kept in the mReadPercent field, which setLastPageIndex writes.
     */
    public int getLastPageIndex() {
        return (int) bookItem.mReadPercent;
    }

    public long getLastReadedTime() {

        return bookItem.mReadTime;
    }

    public String getTag() {
        return tag;
    }

    public void setAddedTime(long addedTime) {
        this.addedTime = addedTime;
    }

    public void setBookName(String bookName) {

        bookItem.mName = bookName;
    }

    public void setBookPath(String bookPath) {
        bookItem.mFile = bookPath;
    }

    public void setCoverPath(String coverPath) {
        bookItem.mCoverPath = coverPath;
    }

    public void setFileIdentity(String mFileIdentity) {

        bookItem.mFile = mFileIdentity;
    }

    public void setLastPageIndex(int lastPageIndex) {
        bookItem.mReadPercent = lastPageIndex;
    }

    public void setLastReadedTime(long lastReadedTime) {
        bookItem.mReadTime = lastReadedTime;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Mutates the wrapped item: the type is overwritten on every call, and a null or empty cover
     * path is replaced with one that AppPaths builds from this wrapper.
     */
    public BookItem toBookItem() {
        bookItem.mType = 12;
        if(bookItem.mCoverPath ==null || "".equals(bookItem.mCoverPath)){
            bookItem.mCoverPath= AppPaths.getBookCoverPath(this);
        }
        return bookItem;
    }

    public boolean setCoverOnImageView(ImageView cover) {

        return true;
    }

	@SuppressWarnings("unused")
	public void setPinyinCode(String name) {
	}

}
