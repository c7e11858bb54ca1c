/*
 * Holds one page of notes with its note count, rel text and page info; the count and rel can be
 * set but not read here.
 */
package com.torbedor.iReader.idea.bean;

import java.util.LinkedList;
import java.util.List;

/**
 * One page of wonderful notes.
 */
public class WonderfulNoteInfo {
    private LinkedList<Note> list;
    private int noteCount;
    private String rel;
    private NotePageInfo pageInfo;

    public LinkedList<Note> getList() {
        return list;
    }

    public void setList(List<Note> list) {
        // Copies into a new LinkedList, so later changes to the caller's list do not reach this
        // one; null stays null.
        this.list = list == null ? null : new LinkedList<Note>(list);
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public NotePageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(NotePageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }
}
