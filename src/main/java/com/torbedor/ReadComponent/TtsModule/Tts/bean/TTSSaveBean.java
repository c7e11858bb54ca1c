/*
 * Serializable snapshot of a place in a book: book id, chapter index and name, a position string,
 * file and cover paths, and a forbid flag, each read and written through its own getter and
 * setter.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.bean;

import java.io.Serializable;

public class TTSSaveBean implements Serializable {
    /**
     * Serialization checks this id, so instances written earlier stay readable after compatible
     * field changes, while changing the id makes them fail to deserialize.
     */
    private final static long serialVersionUID = 1L;
    private String curPosition;
    private int bookId;
    private String filePath;
    private String curChapterName;
    private String bookCoverPath;
    private int curChapterIndex;
    private boolean forbid;

    public String getBookCoverPath() {
        return bookCoverPath;
    }

    public int getBookID() {
        return bookId;
    }

    public int getCurChapterIndex() {
        return curChapterIndex;
    }

    public String getCurChapterName() {
        return curChapterName;
    }

    /**
     * The position is kept as a string rather than a number.
     */
    public String getCurPositon() {
        return curPosition;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isForbid() {
        return forbid;
    }

    public void setBookCoverPath(String bookCoverPath) {
        this.bookCoverPath = bookCoverPath;
    }

    public void setBookID(int id) {
        this.bookId = id;
    }

    public void setCurChapterIndex(int curChapterIndex) {
        this.curChapterIndex = curChapterIndex;
    }

    public void setCurChapterName(String curChapterName) {
        this.curChapterName = curChapterName;
    }

    public void setCurPositon(String position) {
        this.curPosition = position;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setForbid(boolean forbid) {
        this.forbid = forbid;
    }
}
