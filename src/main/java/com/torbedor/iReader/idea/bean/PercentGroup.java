package com.torbedor.iReader.idea.bean;

import android.text.TextUtils;

import com.torbedor.iReader.idea.db.IdeaDbHelper;
import com.torbedor.utils.dao.BookItem;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The book's percent notes in memory, loaded from the local idea table by init.
 */
public class PercentGroup {
    private BookItem book;
    private CopyOnWriteArrayList<PercentIdeaBean> notes = new CopyOnWriteArrayList<PercentIdeaBean>();

    public PercentGroup(BookItem book) {
        this.book = book;
        init();
    }

    public void init() {
        notes.clear();
        if (book == null) {
            return;
        }
        ArrayList<PercentIdeaBean> list = IdeaDbHelper.getInstance().queryList(book.mID);
        if (list != null) {
            notes.addAll(list);
        }
    }

    public void clear() {
        notes.clear();
    }

    public void add(PercentIdeaBean note) {
        if (note == null) {
            return;
        }
        delete(note);
        notes.add(note);
    }

    public void delete(PercentIdeaBean note) {
        if (note == null) {
            return;
        }
        for (PercentIdeaBean b : notes) {
            if (b == note || (b.unique != null && b.unique.equals(note.unique))) {
                notes.remove(b);
            }
        }
    }

    /**
     * Replaces the note that has the same unique. The chapter offset the caller parsed is not
     * needed here: the note carries its own chapter.
     */
    public void update(PercentIdeaBean note, int parseChapterOffSet) {
        add(note);
    }

    /**
     * Counts the notes of chapter chapterId whose percent is above start and at most end. With
     * onlyLocal true only notes the server does not count (private ones or ones without a
     * remark) are counted.
     */
    public int getNum(int chapterId, Double end, Double start, boolean onlyLocal) {
        if (end == null || start == null) {
            return 0;
        }
        int num = 0;
        for (PercentIdeaBean b : notes) {
            if (b.chapterId != chapterId || b.percent <= start || b.percent > end) {
                continue;
            }
            if (onlyLocal && !b.isPrivate() && !TextUtils.isEmpty(b.remark)) {
                continue;
            }
            num++;
        }
        return num;
    }
}
