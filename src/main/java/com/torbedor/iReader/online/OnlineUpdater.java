/*
 * Base for updaters of one book: subclasses implement update for a BookItem, a file path and an
 * update type, and report through the optional UpdateListener. key and host are never set here.
 */
package com.torbedor.iReader.online;

import com.torbedor.utils.dao.BookItem;

public abstract class OnlineUpdater {
    protected String bookId;

    protected String key;

    protected String host;

    protected UpdateListener listener;

    public OnlineUpdater(String bookId) {
        this.bookId = bookId;
    }

    public abstract void update(BookItem bookItem, String filePath, int updateType);

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public interface UpdateListener {

        void onSuccess(String result);

        void onError(String errorInfo);
    }
}
