/*
 * Holds one reading-time record: the user, book, resource type, format, seconds read and an
 * encoded copy of those seconds, plus an optional date string and a book name and path. The six-
 * and seven-argument constructors fill the record through set, which takes the duration codec from
 * TaskJsonHelper. getDateString, getEncryDuration and getDuration fall back to other fields or
 * derive a value when the stored one is empty or cannot be read.
 */
package com.torbedor.iReader.task;

import android.text.TextUtils;

import com.torbedor.ReadComponent.ReadModule.util.BookUtil;

import java.util.Date;

public class ReadTask extends BaseTask {
    public String userName;
    public String bookId;
    public int readTime;
    public String format;
    public String encryDuration;
    public String dateString;

    public String bookName;
    public String bookPath;
    public String resType;

    public ReadTask() {
        super();
    }

    public ReadTask(Date date) {
        super(date);
    }

    public ReadTask(Date date, String bookName, String bookPath) {
        this(date);
        this.bookName = bookName;
        this.bookPath = bookPath;
    }

    /**
     * The encoded duration is derived from readTime here, so both fields agree when the task is
     * created.
     */
    public ReadTask(Date date, String account, String bookId, String resType, String format,
            int readTime) {
        this(date);
        set(account, bookId, resType, format, readTime,
                TaskJsonHelper.getEncryDudation(readTime));
    }

    public ReadTask(Date date, String account, String bookId, String resType, String format,
            int readTime, String encryDuration) {
        this(date);
        set(account, bookId, resType, format, readTime, encryDuration);
    }

    /**
     * Empties bookName and bookPath each time it runs, so a name or path set earlier is lost.
     * Format is stored as "" for ids that BookUtil.isLocalBook accepts.
     */
    public void set(String account, String bookId, String resType, String format, int readTime,
            String encryDuration) {
        this.userName = account;
        this.bookId = bookId;
        this.resType = resType;
        this.readTime = readTime;
        this.format = BookUtil.isLocalBook(bookId) ? "" : format;
        this.bookName = "";
        this.bookPath = "";
        this.encryDuration = encryDuration;
    }

    /**
     * A non-empty dateString takes precedence; otherwise the base date is formatted as yyyy-MM-dd,
     * or "" when no date was given.
     */
    public String getDateString() {
        if (TextUtils.isEmpty(dateString)) {
            return getTaskDate();
        }
        return dateString;
    }

    /**
     * Decodes encryDuration and parses the result as an int. Any failure gives 0, including a null
     * encryDuration or a decoded string that is not a number. For example, a value encoded from 90
     * decodes to "90" and returns 90.
     */
    public int getDuration() {
        int duration = 0;
        try {
            duration = Integer.parseInt(TaskJsonHelper.getDecodeDuration(encryDuration));
        } catch (Throwable e) {
        }
        return duration;
    }

    /**
     * When nothing is stored, the value is encoded from readTime on each call. A readTime of 0
     * gives "" rather than the encoding of "0".
     */
    public String getEncryDuration() {
        if (TextUtils.isEmpty(encryDuration)) {
            return (readTime == 0) ? "" : TaskJsonHelper.getEncryDudation(readTime);
        }

        return encryDuration;
    }

    public String getBookId() {
        return bookId;
    }

    public String getFormat() {
        return format;
    }

    public int getReadTime() {
        return readTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setDateString(String date) {
        dateString = date;
    }

    public void setEncryDuration(String encryDuration) {
        this.encryDuration = encryDuration;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setReadTime(int readTime) {
        this.readTime = readTime;
    }

    public String getResType() {
        return resType;
    }

    public void setUserName(String account) {
        this.userName = account;
    }

    /**
     * Decoding a null encryDuration throws, so the text shows "null" for the duration instead of
     * failing.
     */
    @Override
    public String toString() {
        String duration;
        try {
            duration = TaskJsonHelper.getDecodeDuration(encryDuration);
        } catch (Throwable e) {
            duration = "null";
        }
        return "ReadTask{" + "mAccount='" + userName + '\'' + ", mBookId='" + bookId + '\''
                + ", mReadTime=" + readTime + ", mFormat='" + format + '\''
                + ", mEncryDuration='" + encryDuration + '\'' + ", Duration='" + duration + '\''
                + ", mBookName='" + bookName + '\'' + ", mBookPath='" + bookPath + '\''
                + ", mResType='" + resType + '\'' + '}';
    }
}
