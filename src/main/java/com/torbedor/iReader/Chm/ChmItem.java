/*
 * List entry built on ChapterItem that carries a name, path, index, chapter flag and expanded
 * state. An entry whose path is exactly ".." counts as a back item. Length is always 0 and offset
 * always -1.
 */
package com.torbedor.iReader.Chm;

import com.torbedor.iReader.JNI.parser.ChapterItem;

public final class ChmItem extends ChapterItem {
    boolean expanded;
    int index;
    boolean isChapter;
    String path;

    static {
        new ChmItem("..", "..", false);
    }

    public ChmItem() {
        super("");
    }

    public final int getIndex() {
        return index;
    }

    /**
     * The argument is not read; returns the same name as toString.
     */
    public final String getName(String str) {
        return super.mName;
    }

    public final String getPath() {
        return path;
    }

    public final boolean hasChild() {
        return isChapter;
    }

    public boolean hasExpanded() {
        return expanded;
    }

    /**
     * A null path gives false, as does any path other than "..".
     */
    public final boolean isBackItem() {
        if (path == null || !path.equals("..")) {
            return false;
        }
        return true;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public final String toString() {
        return super.mName;
    }

    /**
     * This constructor sets the index and leaves isChapter false.
     */
    public ChmItem(String name, String path, int i) {
        super(name);
        super.mName = name;
        this.path = path;
        index = i;
    }

    /**
     * This constructor sets the chapter flag and leaves the index at 0.
     */
    public ChmItem(String name, String path, boolean isChapter) {
        super(name);
        super.mName = name;
        this.path = path;
        this.isChapter = isChapter;
    }

    public long getLength() {
        return 0L;
    }

    public long getOffset() {
        return -1L;
    }
}
