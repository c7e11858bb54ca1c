package com.torbedor.iReader.JNI.ui;

import java.util.List;

/**
 * Gives the engine the items to place after a chapter's text (the chapter-end fee panel).
 */
public interface JNIChapterPatchLoadCallback {
    List<JNIChapterPatchItem> loadChapterFooter(int chapIndex);

    JNIAdItem[] loadChapterFooterAdItem(int chapID);
}
