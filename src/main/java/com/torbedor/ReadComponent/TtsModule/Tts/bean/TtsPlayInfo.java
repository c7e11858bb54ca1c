/*
 * Mutable snapshot of what is playing: a status code, book, chapter, cover and author text, and a
 * duration and current position as longs, each set and read through plain accessors.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.bean;

public class TtsPlayInfo {
    private int playStatus;// 播放状态
    private String bookName; // 书名
    private String chapterName; // 章节名称
    private String coverUrl; // 封面
    private String author;
    /**
     * Set separately from curPosition; nothing here keeps curPosition within duration.
     */
    private long duration;
    private long curPosition;


    public String getAuthor() {
        return author;
    }

    public String getBookName() {
        return bookName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public long getCurPosition() {
        return curPosition;
    }

    public long getDuration() {
        return duration;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCurPosition(long curPosition) {
        this.curPosition = curPosition;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }
}
