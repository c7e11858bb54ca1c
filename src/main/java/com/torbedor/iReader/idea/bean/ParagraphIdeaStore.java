/*
 * Keeps highlights in two indexes that add and delete update together: notes by highlight id, and
 * chapters, a map from chapter id to paragraph id to ParagraphHolder, where a holder is searched
 * by the highlight's unique. Every add or delete first strips the highlight from all holders, so a
 * note whose paragraph changed ends up only under its new place, and init runs add again on every
 * note to rebuild the paragraph index.
 */
package com.torbedor.iReader.idea.bean;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.utils.dao.BookItem;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The book's highlight notes that sit on a paragraph (those with an mIdea), indexed by chapter and
 * paragraph, and by highlight id.
 */
public class ParagraphIdeaStore {
    private BookItem book;
    /**
     * Inner keys are mIdea.paragraphId boxed as Double, so a lookup must pass the same double
     * value that was stored.
     */
    private ConcurrentHashMap<Integer, ConcurrentHashMap<Double, ParagraphHolder>> chapters =
            new ConcurrentHashMap<Integer, ConcurrentHashMap<Double, ParagraphHolder>>();
    private ConcurrentHashMap<Long, BookHighLight> notes = new ConcurrentHashMap<Long, BookHighLight>();

    public ParagraphIdeaStore(BookItem book) {
        this.book = book;
    }

    /**
     * Rebuilds the paragraph index from the notes held, since a note's paragraph can change.
     */
    public void init() {
        // Copied before clear empties notes, otherwise nothing would be left to add back.
        ArrayList<BookHighLight> all = new ArrayList<BookHighLight>(notes.values());
        clear();
        for (BookHighLight h : all) {
            add(h);
        }
    }

    public void clear() {
        chapters.clear();
        notes.clear();
    }

    /**
     * Adds or moves a note; one without paragraph data is only kept by id.
     */
    public void add(BookHighLight highLight) {
        if (highLight == null) {
            return;
        }
        // Example: the same object moved from chapter 3 paragraph 5.0 to chapter 4 paragraph 2.0
        // comes back here as old, is removed from 3/5.0, and is then put under 4/2.0 below.
        BookHighLight old = notes.put(highLight.id, highLight);
        if (old != null) {
            removeFromHolders(old);
        }
        // Also strips the new object itself, in case it already sits in a holder while a different
        // object was stored under its id.
        removeFromHolders(highLight);
        if (highLight.mIdea == null) {
            return;
        }
        ConcurrentHashMap<Double, ParagraphHolder> paragraphs = chapters.get(highLight.mIdea.chapterId);
        if (paragraphs == null) {
            paragraphs = new ConcurrentHashMap<Double, ParagraphHolder>();
            chapters.put(highLight.mIdea.chapterId, paragraphs);
        }
        ParagraphHolder holder = paragraphs.get(highLight.mIdea.paragraphId);
        if (holder == null) {
            holder = new ParagraphHolder();
            paragraphs.put(highLight.mIdea.paragraphId, holder);
        }
        holder.put(highLight);
    }

    public void delete(BookHighLight highLight) {
        if (highLight == null) {
            return;
        }
        BookHighLight old = notes.remove(highLight.id);
        if (old != null) {
            removeFromHolders(old);
        }
        removeFromHolders(highLight);
    }

    private void removeFromHolders(BookHighLight highLight) {
        // Without a unique no holder entry can be matched, so nothing is removed.
        if (highLight.unique == null) {
            return;
        }
        for (ConcurrentHashMap<Double, ParagraphHolder> paragraphs : chapters.values()) {
            for (ParagraphHolder holder : paragraphs.values()) {
                // Identity check: only this very object is removed, not another note that shares
                // its unique.
                if (holder.getMap().get(highLight.unique) == highLight) {
                    holder.remove(highLight);
                }
            }
        }
    }

    public BookHighLight get(long id) {
        return notes.get(id);
    }

    public BookHighLight get(int chapterId, double paragraphId, String unique) {
        ParagraphHolder holder = getHolder(chapterId, paragraphId);
        return holder == null || unique == null ? null : holder.getMap().get(unique);
    }

    public ParagraphHolder getHolder(int chapterId, double paragraphId) {
        ConcurrentHashMap<Double, ParagraphHolder> paragraphs = chapters.get(chapterId);
        return paragraphs == null ? null : paragraphs.get(paragraphId);
    }
}
