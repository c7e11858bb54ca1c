/*
 * Posted to AppState's handler by ChapterListHttpListener, it hands the network JSON and its
 * parsed, stamped chapter list, with the listener's book id and type, to the listener's callback
 * when one exists.
 */
package com.torbedor.iReader.voice.fetcher;

import java.util.List;

class ChapterListFinishRunnable implements Runnable {

    final ChapterListHttpListener outer;
    final String jsonStr;
    final List parsedList;

    ChapterListFinishRunnable(ChapterListHttpListener listener, String json, List list) {
        this.outer = listener;
        this.jsonStr = json;
        this.parsedList = list;
    }

    @Override
    public void run() {
        ChapterListHttpListener ol = this.outer;
        if (ol.callback != null) {
            ol.callback.onFinish(ol.bookId, ol.type, this.jsonStr, this.parsedList);
        }
    }
}
