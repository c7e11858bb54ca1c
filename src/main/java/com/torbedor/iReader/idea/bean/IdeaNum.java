package com.torbedor.iReader.idea.bean;

/**
 * One row of "serverIdeaNum": num ideas at group groupId of chapter chapterId. isEpub marks
 * percent counts.
 */
public class IdeaNum {
    public int bookId;
    public int chapterId;
    public double groupId;
    public boolean isEpub;
    public int num;
}
