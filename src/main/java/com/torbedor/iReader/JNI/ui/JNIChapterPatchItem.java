package com.torbedor.iReader.JNI.ui;

/**
 * A block placed after a chapter's text; it carries the item drawn there.
 */
public class JNIChapterPatchItem {
    public JNIAdItem adItem;
}
