package com.torbedor.iReader.tools;

import com.torbedor.iReader.DB.SocketPreferences;

/**
 * The book a delivery (promotion) link opened, kept for the next start.
 */
public class PresetBookUtil {

    public static final String KEY_PRESET_BOOK_ID = "PRESET_BOOK_ID";

    public static void setPresetBook(String bookId) {
        if (StringUtil.isEmptyNull(bookId) || "0".equals(bookId)) {
            return;
        }
        SocketPreferences.getInstance().setString(KEY_PRESET_BOOK_ID, bookId);
    }
}
