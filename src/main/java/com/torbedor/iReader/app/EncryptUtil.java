package com.torbedor.iReader.app;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encoding of the device identifiers sent as the p7, p30 and p31 URL parameters
 * (DeviceInforPlugin). No key is named anywhere in the code, so the value travels as URL-safe
 * Base64 of its UTF-8 bytes.
 */
public class EncryptUtil {

    /**
     * "" for null or empty text.
     */
    public static String encryptP7(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
