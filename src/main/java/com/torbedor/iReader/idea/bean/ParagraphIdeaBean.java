package com.torbedor.iReader.idea.bean;

/**
 * Where a highlight note sits in the book: its chapter (from 1), paragraph and offset in that
 * paragraph. notesId is the id of the highlight it belongs to.
 */
public class ParagraphIdeaBean {
    public long id;
    public long notesId;
    public int chapterId;
    public String chapterName;
    public double paragraphId;
    public long paragraphOffset;
    /** 2 public, 1 private. */
    public int noteType;
    public int versionId;
}
