/*
 * Static text helpers for search. createProgress formats a fraction as a percentage with two
 * decimals. getPinYin builds a lowercase pinyin key for a title from PinyinDict entries.
 */
package com.torbedor.iReader.bookshelf.search;

import android.text.TextUtils;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.tools.LogUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class SearchTextUtils {
    private static DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    private static DecimalFormat intDecimalFormat = new DecimalFormat("0");

    /**
     * Multiplies the fraction by 100, so 0.1234 gives "12.34". A null argument fails on unboxing,
     * the exception is caught, and "0.00" is returned.
     */
    public static String createProgress(Float progress) {
        try {
            if (progress == 0) {
                return "0.00";
            } else {
                return twoDecimalFormat.format(progress * 100);
            }
        } catch (Exception e) {
            LogUtil.e(e);

        }
        return "0.00";
    }

    public static String getPinYin(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // The title is passed through getBookNameNoQuotation before the dictionary lookup.
        text = AppPaths.getBookNameNoQuotation(text);
        ArrayList<PinyinDict.PinyinEntry> list = PinyinDict.getInstance().get(text);
        StringBuilder buf = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (Iterator<PinyinDict.PinyinEntry> iterator = list.iterator(); iterator
                    .hasNext(); ) {
                PinyinDict.PinyinEntry entry = iterator
                        .next();
                // Entries of type 2 add their own text and all other entries add their pinyin. A
                // null or empty lookup result yields "".
                if (2 == entry.type) {
                    buf.append(entry.text);
                } else {
                    buf.append(entry.pinyin);
                }
            }
        }
        return buf.toString().toLowerCase();
    }
}
