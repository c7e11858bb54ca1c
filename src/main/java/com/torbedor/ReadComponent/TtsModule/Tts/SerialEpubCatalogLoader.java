/*
 * Loads the catalog of type-24 books into the engine. For each SerialEpubChapterItem it adds the
 * catalog item, then that chapter's data: its level, its file list, and its word and size counts
 * parsed from semicolon-separated strings.
 */
package com.torbedor.ReadComponent.TtsModule.Tts;

import android.text.TextUtils;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;
import com.torbedor.iReader.tools.LogUtil;

import java.util.List;

class SerialEpubCatalogLoader extends ChapterListLoader {

    public SerialEpubCatalogLoader(BaseBook book) {
        super(book);
    }

    // Entries that are not numbers become -1
    private static int[] splitToInts(String[] strs) {
        // Null or empty input gives null. Each entry is trimmed before parsing, so "120; x;30"
        // gives [120, -1, 30].
        if (strs == null || strs.length == 0) return null;
        int[] nums = new int[strs.length];
        for (int i = 0; i < strs.length; i++) {
            try {
                nums[i] = Integer.parseInt(strs[i].trim());
            } catch (NumberFormatException e) {
                nums[i] = -1;
            }
        }
        return nums;
    }

    @Override
    protected boolean pushCatalog(List<ChapterItem> list) {
        SerialEpubChapterItem item;
        ChapterItem chapterItem;
        int count = list.size();
        // An empty list returns false before the engine catalog is cleared.
        if (count <= 0) return false;
        engine.clearCatalogList();
        engine.addCatalogStart(book.getChapterVs(), book.getChapterPvs());
        for (int i = 0; i < count; i++) {
            chapterItem = list.get(i);
            if (chapterItem != null && chapterItem instanceof SerialEpubChapterItem) {
                item = (SerialEpubChapterItem) chapterItem;

                engine.addCatalogItem(item.mName, item.mWordCount, item.getChapIndex(), item.getEditVersion(), item.isDeleted());
                // This writes back into the item. An empty string splits into a one-element array
                // holding "", so the engine always gets a non-null file array.
                if (item.mChapFiles == null) item.mChapFiles = "";
                // The data call follows the item call for the same chapter index, inside the
                // start/over pair. Empty word or size strings pass null rather than an empty
                // array.
                engine.addCatalogData(item.getChapIndex(), item.mLevel, item.mChapFiles.split(";"),
                        TextUtils.isEmpty(item.mChapWords) ? null : splitToInts(item.mChapWords.split(";")),
                        TextUtils.isEmpty(item.mChapSizes) ? null : splitToInts(item.mChapSizes.split(";")));

            }
        }
        engine.addCatalogOver();
        LogUtil.D("tts_catalog", "catalog finish");
        return true;
    }
}
