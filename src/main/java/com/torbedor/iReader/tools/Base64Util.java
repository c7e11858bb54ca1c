/*
 * Wraps Android's Base64 for byte arrays and strings, passing null through as null.
 */
package com.torbedor.iReader.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Standard Base64 without line breaks.
 */
public class Base64Util {

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        // NO_WRAP keeps the output on one line with no line feed.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        if (str == null) {
            return null;
        }
        // Malformed input throws IllegalArgumentException rather than returning null.
        return Base64.decode(str.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }
}
