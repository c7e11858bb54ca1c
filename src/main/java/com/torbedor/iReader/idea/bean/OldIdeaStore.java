package com.torbedor.iReader.idea.bean;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.utils.dao.BookItem;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Highlight notes saved without paragraph data, by highlight id. The reader takes each one out
 * (remove) when it draws the page, gives it its paragraph and files it as a paragraph note.
 */
public class OldIdeaStore {
    private BookItem book;
    private ConcurrentHashMap<Long, BookHighLight> notes = new ConcurrentHashMap<Long, BookHighLight>();

    public OldIdeaStore(BookItem book) {
        this.book = book;
    }

    public void init() {
        notes.clear();
    }

    public BookHighLight remove(long id) {
        return notes.remove(id);
    }
}
