package com.torbedor.iReader.JNI.parser;

/**
 * A chapter of an ebk3 (online) book, as read from its chapter list: the 0-based chapter index,
 * its edit version and whether the chapter was deleted.
 */
public class EBK3ChapterItem extends ChapterItem {
    private int editVersion;
    private boolean deleted;

    public EBK3ChapterItem(String name, int index) {
        super(name, index);
    }

    public int getChapIndex() {
        return mId;
    }

    public void setIndex(int index) {
        mId = index;
    }

    public int getEditVersion() {
        return editVersion;
    }

    public void setEditVersion(int editVersion) {
        this.editVersion = editVersion;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
