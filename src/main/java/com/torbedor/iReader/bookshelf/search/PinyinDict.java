package com.torbedor.iReader.bookshelf.search;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits a text into entries for pinyin search: each Chinese character becomes an entry with its
 * pinyin (type 1); every run of other characters stays as it is (type 2). The pinyin comes from
 * the platform's ICU transliterator; where that is missing, Chinese characters are kept as text.
 */
public class PinyinDict {

    public static class PinyinEntry {
        /** 1: a Chinese character with its pinyin; 2: other text, kept as it is. */
        public int type;
        public String text;
        public String pinyin;

        PinyinEntry(int type, String text, String pinyin) {
            this.type = type;
            this.text = text;
            this.pinyin = pinyin;
        }
    }

    private static PinyinDict instance;
    private Transliterator transliterator;
    private boolean transliteratorTried;

    public static synchronized PinyinDict getInstance() {
        if (instance == null) {
            instance = new PinyinDict();
        }
        return instance;
    }

    private synchronized String toPinyin(String han) {
        if (!transliteratorTried) {
            transliteratorTried = true;
            try {
                transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            } catch (Throwable e) {
                transliterator = null;
            }
        }
        if (transliterator == null) {
            return null;
        }
        return transliterator.transliterate(han).replace(" ", "");
    }

    public ArrayList<PinyinEntry> get(String text) {
        ArrayList<PinyinEntry> list = new ArrayList<PinyinEntry>();
        if (text == null) {
            return list;
        }
        StringBuilder other = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            String pinyin = Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN ? toPinyin(ch) : null;
            if (pinyin != null && pinyin.length() > 0) {
                if (other.length() > 0) {
                    list.add(new PinyinEntry(2, other.toString(), null));
                    other.setLength(0);
                }
                list.add(new PinyinEntry(1, ch, pinyin));
            } else {
                other.append(ch);
            }
            i += Character.charCount(cp);
        }
        if (other.length() > 0) {
            list.add(new PinyinEntry(2, other.toString(), null));
        }
        return list;
    }
}
