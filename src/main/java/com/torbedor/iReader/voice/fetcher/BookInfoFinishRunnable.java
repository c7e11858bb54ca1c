/*
 * Runs on AppState's handler to give a finished album-info JSON, with the listener's album type
 * and book id, to the listener's callback, if one was given.
 */
package com.torbedor.iReader.voice.fetcher;

class BookInfoFinishRunnable implements Runnable {

    final BookInfoHttpListener outer;
    final String response;

    BookInfoFinishRunnable(BookInfoHttpListener listener, String json) {
        this.outer = listener;
        this.response = json;
    }

    @Override
    public void run() {
        BookInfoHttpListener ol = this.outer;
        if (ol.callback != null) {
            ol.callback.onFinish(ol.albumType, ol.bookId, this.response);
        }
    }
}
