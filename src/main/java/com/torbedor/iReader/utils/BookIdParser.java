package com.torbedor.iReader.utils;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds a book id in copied text: either the app's Base64 JSON jump text ({"Data":{"BookId":..}})
 * or a link or text with bid=, bookId= or book_id= followed by digits.
 */
public class BookIdParser {

    private static final Pattern ID_PARAM = Pattern.compile("(?:bid|bookId|book_id|BookId)[=:](\\d+)");

    public static String parseBookId(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            String decoded = new String(Base64.decode(text.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
            JSONObject data = new JSONObject(decoded).optJSONObject("Data");
            if (data != null) {
                String id = data.optString("BookId", data.optString("bookId", ""));
                if (id.matches("\\d+")) {
                    return id;
                }
            }
        } catch (Exception e) {
            // not the JSON jump text
        }
        Matcher matcher = ID_PARAM.matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }
}
