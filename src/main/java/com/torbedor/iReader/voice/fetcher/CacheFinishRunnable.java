/*
 * Posted to AppState's handler by ChapterListCacheLoader, it hands the cached JSON and its parsed,
 * stamped chapter list, with the loader's book id and type, to the loader's callback when one
 * exists.
 */
package com.torbedor.iReader.voice.fetcher;

import java.util.List;

class CacheFinishRunnable implements Runnable {

    final ChapterListCacheLoader outer;
    final String jsonStr;
    final List parsedList;

    CacheFinishRunnable(ChapterListCacheLoader loader, String json, List list) {
        this.outer = loader;
        this.jsonStr = json;
        this.parsedList = list;
    }

    @Override
    public void run() {
        ChapterListCacheLoader ol = this.outer;
        if (ol.callback != null) {
            ol.callback.onFinish(ol.bookId, ol.type, this.jsonStr, this.parsedList);
        }
    }
}
