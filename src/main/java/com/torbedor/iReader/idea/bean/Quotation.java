/*
 * Plain holder for a quoted passage: chapter number and name, book number, quoted text and
 * creation time, each set through its own setter.
 */
package com.torbedor.iReader.idea.bean;

/**
 * The book text a wonderful note quotes; makeTime is milliseconds as text.
 */
public class Quotation {
    private int chapter;
    /**
     * Has a setter but no getter, so the book number cannot be read back from this class.
     */
    private int book;
    private String chapterName;
    private String summary;
    private String makeTime;

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public void setBook(int book) {
        this.book = book;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getMakeTime() {
        return makeTime;
    }

    public void setMakeTime(String makeTime) {
        this.makeTime = makeTime;
    }
}
