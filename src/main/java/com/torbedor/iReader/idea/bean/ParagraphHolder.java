package com.torbedor.iReader.idea.bean;

import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.BookHighLight;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user's highlight notes on one paragraph, keyed by their unique. The server's idea count of
 * the paragraph is shown on one of them, the min highlight: the one with the lowest id.
 */
public class ParagraphHolder {
    private ConcurrentHashMap<String, BookHighLight> map = new ConcurrentHashMap<String, BookHighLight>();

    public Map<String, BookHighLight> getMap() {
        return map;
    }

    void put(BookHighLight highLight) {
        if (highLight.unique == null) {
            return;
        }
        map.put(highLight.unique, highLight);
    }

    void remove(BookHighLight highLight) {
        if (highLight.unique == null) {
            return;
        }
        map.remove(highLight.unique);
    }

    public int getSize() {
        return map.size();
    }

    /**
     * Notes the server also counts: public ones with a remark.
     */
    public int getPublicSize() {
        int size = 0;
        for (BookHighLight h : map.values()) {
            if (!h.isPrivate() && !TextUtils.isEmpty(h.remark)) {
                size++;
            }
        }
        return size;
    }

    public boolean isMinHighLight(BookHighLight highLight) {
        if (highLight == null || map.isEmpty()) {
            return false;
        }
        BookHighLight min = null;
        for (BookHighLight h : map.values()) {
            if (min == null || h.id < min.id) {
                min = h;
            }
        }
        return min.id == highLight.id;
    }

    /**
     * The remarks of the paragraph's notes, one a line, lowest id first; null when none has one.
     */
    public String getMergerRemark() {
        StringBuilder builder = new StringBuilder();
        BookHighLight[] notes = map.values().toArray(new BookHighLight[0]);
        java.util.Arrays.sort(notes, new java.util.Comparator<BookHighLight>() {
            @Override
            public int compare(BookHighLight a, BookHighLight b) {
                return Long.compare(a.id, b.id);
            }
        });
        for (BookHighLight h : notes) {
            if (!TextUtils.isEmpty(h.remark)) {
                if (builder.length() > 0) {
                    builder.append("\n");
                }
                builder.append(h.remark);
            }
        }
        return builder.length() == 0 ? null : builder.toString();
    }

    /**
     * 0 no note, 1 only private notes or notes without a remark, 2 at least one public remark.
     */
    public int getIdeasType() {
        if (map.isEmpty()) {
            return 0;
        }
        return getPublicSize() > 0 ? 2 : 1;
    }
}
