/*
 * Loads the catalog of type-10 books into the engine. pushCatalog clears the engine's catalog,
 * opens it with the book's chapter versions, adds one item for each EBK3ChapterItem, and then
 * closes it.
 */
package com.torbedor.ReadComponent.TtsModule.Tts;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.EBK3ChapterItem;

import java.util.List;

class Ebk3CatalogLoader extends ChapterListLoader {

    protected Ebk3CatalogLoader(BaseBook book) {
        super(book);
    }

    @Override
    protected boolean pushCatalog(List<ChapterItem> list) {
        ChapterItem chapterItem;
        int count = list.size();
        // An empty list returns false before anything is cleared, so the engine keeps its existing
        // catalog.
        if (count <= 0) return false;
        engine.clearCatalogList();
        engine.addCatalogStart(book.getChapterVs(), book.getChapterPvs());
        for (int i = 0; i < count; i++) {
            chapterItem = list.get(i);
            // Null entries and entries of other types are skipped silently, but the catalog is
            // still opened and closed around them.
            if (chapterItem != null && chapterItem instanceof EBK3ChapterItem) {
                EBK3ChapterItem c = (EBK3ChapterItem) chapterItem;
                int editVersion = c.getEditVersion();
                engine.addCatalogItem(c.mName, c.mWordCount, c.getChapIndex(), editVersion, c.isDeleted());
            }
        }
        engine.addCatalogOver();
        return true;
    }

}
