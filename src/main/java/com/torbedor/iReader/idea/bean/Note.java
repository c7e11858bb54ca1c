/*
 * Holds one note's values as plain properties that are filled through setters and read back by the
 * notes list. getUIType always returns 5, so the list draws this row with the wonderful-note
 * layout. The quoted book text is reached through ext, the writer through user, and the circle it
 * was posted in through circle. The name and rel fields have setters only.
 */
package com.torbedor.iReader.idea.bean;

/**
 * A wonderful note: another reader's public note on this book, as listed in the notes page.
 */
public class Note extends NoteListItem {
    private int id;
    private boolean liked;
    private int replyNum;
    private int likeNum;
    /**
     * Kept as the raw int the setter gets; isAuthor() compares it with 1, so 0, 2 or any other
     * value reads as false.
     */
    private int isAuthor;
    private String name;
    /**
     * Stored as the string it was set with; it is never parsed into a time here.
     */
    private String ts;
    private String content;
    private String rel;
    private NoteCircle circle;
    private User user;
    /**
     * Null until setExt is called, so a caller going through getExt().getNote() must handle a
     * missing ext.
     */
    private ExtendInfo ext;
    /** The content as shown, when it was reformatted; null shows content as it is. */
    public CharSequence remarkFormat;

    @Override
    public int getUIType() {
        // Replaces the base default of 0.
        return 5;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    /**
     * 1 when the note's writer is the book's author.
     */
    public boolean isAuthor() {
        return isAuthor == 1;
    }

    public void setIsAuthor(int isAuthor) {
        this.isAuthor = isAuthor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public NoteCircle getCircle() {
        return circle;
    }

    public void setCircle(NoteCircle circle) {
        this.circle = circle;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ExtendInfo getExt() {
        return ext;
    }

    public void setExt(ExtendInfo ext) {
        this.ext = ext;
    }
}
