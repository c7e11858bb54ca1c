/*
 * Plain holder for a note author's account name, nickname, level, VIP flag, avatar and avatar
 * frame, with one getter and one setter per field.
 */
package com.torbedor.iReader.idea.bean;

/**
 * The author of a wonderful note.
 */
public class User {
    private String name;
    private String nick;
    private int level;
    /**
     * Read through isVip() and written through setIsVip; false until set, just as level starts at
     * 0 and the strings at null.
     */
    private boolean isVip;
    private String avatar;
    private String avatarFrame;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarFrame() {
        return avatarFrame;
    }

    public void setAvatarFrame(String avatarFrame) {
        this.avatarFrame = avatarFrame;
    }
}
