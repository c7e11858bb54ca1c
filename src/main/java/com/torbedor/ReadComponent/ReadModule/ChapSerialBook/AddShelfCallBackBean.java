/*
 * Serializable pair of an integer result code and a book id, read and written only through plain
 * getters and setters.
 */
package com.torbedor.ReadComponent.ReadModule.ChapSerialBook;

import java.io.Serializable;

public class AddShelfCallBackBean implements Serializable {
    private int result;
    private int bookId;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }
}
