/*
 * Text helpers: emptiness checks, character classification, progress percentages, URL query
 * building and line wrapping for drawing. isEmptyNull and parseEmpty build on isEmpty;
 * appendUrlQuery encodes keys and values through encode; parser relies on Paint.breakText to
 * measure each line.
 */
package com.torbedor.iReader.tools;

import android.graphics.Paint;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Empty also when the text is the word "null", as a JSON field or String.valueOf(null) gives.
     */
    public static boolean isEmptyNull(String str) {
        // isEmpty runs first, so trim is never called on null; because of trim, " NULL " counts as
        // empty too.
        return isEmpty(str) || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * The text itself, or "" for null and "null".
     */
    public static String parseEmpty(String str) {
        return isEmptyNull(str) ? "" : str;
    }

    /**
     * True when the text holds at least one CJK ideograph.
     */
    public static boolean isChinese(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // UnicodeBlock.of looks at one UTF-16 unit, so the halves of a supplementary character
            // fall in surrogate blocks, not in these three.
            Character.UnicodeBlock block = Character.UnicodeBlock.of(str.charAt(i));
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPunctuation(char c) {
        // Whitespace counts as punctuation, and so do symbols such as '+', '$' and '©'.
        if (Character.isWhitespace(c)) {
            return true;
        }
        int type = Character.getType(c);
        switch (type) {
            case Character.CONNECTOR_PUNCTUATION:
            case Character.DASH_PUNCTUATION:
            case Character.START_PUNCTUATION:
            case Character.END_PUNCTUATION:
            case Character.INITIAL_QUOTE_PUNCTUATION:
            case Character.FINAL_QUOTE_PUNCTUATION:
            case Character.OTHER_PUNCTUATION:
            case Character.MATH_SYMBOL:
            case Character.CURRENCY_SYMBOL:
            case Character.MODIFIER_SYMBOL:
            case Character.OTHER_SYMBOL:
                return true;
            default:
                return false;
        }
    }

    /**
     * curr out of max as a whole percent (0..100) text; "0" when max is not positive.
     */
    public static String onProgress(int max, int curr) {
        if (max <= 0) {
            return "0";
        }
        // 100L makes the product a long, so it cannot overflow; max 3 with curr 2 gives 66
        // (truncated), curr 5 gives 166, clamped to 100, and a negative curr clamps to 0.
        int percent = (int) (curr * 100L / max);
        percent = Math.max(0, Math.min(100, percent));
        return String.valueOf(percent);
    }

    /**
     * Adds the parameters, URL-encoded, to the URL's query with '?' or '&'.
     */
    public static String appendUrlQuery(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        // An existing '?' means the parameters continue that query.
        boolean hasQuery = url.indexOf('?') >= 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null keys are skipped; a null value becomes empty, giving "key=".
            if (entry.getKey() == null) {
                continue;
            }
            if (!hasQuery) {
                builder.append('?');
                hasQuery = true;
            } else if (builder.charAt(builder.length() - 1) != '?' && builder.charAt(builder.length() - 1) != '&') {
                builder.append('&');
            }
            builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue() == null ? "" : entry.getValue()));
        }
        return builder.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this fallback to the raw text is not reached in
            // practice.
            return s;
        }
    }

    /**
     * Breaks the text into lines that fit maxWidth with the paint; a '\n' always breaks.
     */
    public static ArrayList<String> parser(Paint paint, String str, int maxWidth) {
        ArrayList<String> lines = new ArrayList<>();
        if (paint == null || str == null) {
            return lines;
        }
        // The -1 limit keeps trailing empty parts, so "a\n" gives the lines "a" and "", and each
        // blank paragraph gives an empty line.
        for (String paragraph : str.split("\n", -1)) {
            int start = 0;
            if (paragraph.length() == 0) {
                lines.add("");
                continue;
            }
            while (start < paragraph.length()) {
                // With measureForwards true, breakText returns how many characters from start fit
                // within maxWidth.
                int count = paint.breakText(paragraph, start, paragraph.length(), true, maxWidth, null);
                // When not even one character fits (for example maxWidth 0), one is forced per
                // line, so start always advances and the loop ends.
                if (count <= 0) {
                    count = 1;
                }
                lines.add(paragraph.substring(start, start + count));
                start += count;
            }
        }
        return lines;
    }
}
