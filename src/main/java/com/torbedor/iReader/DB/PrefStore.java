package com.torbedor.iReader.DB;

/**
 * TmpBookPreferences under the name the reader uses: the per-book flag
 * "chapter_content_delete_dialog" + bookId is set there by SerializedEpubChapterListXML and read
 * and removed here.
 */
public class PrefStore extends TmpBookPreferences {
    private static PrefStore instance;

    public static synchronized PrefStore getInstance() {
        if (instance == null) {
            instance = new PrefStore();
        }
        return instance;
    }
}
