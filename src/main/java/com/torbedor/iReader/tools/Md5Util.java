/*
 * Computes MD5 digests of text, byte arrays and files, and converts between bytes and lower-case
 * hex. The text and byte overloads hash in memory and pass the 16-byte digest to getString. The
 * file overload streams the content in 8 KB chunks and returns the raw digest bytes. Failures are
 * logged and give null instead of throwing.
 */
package com.torbedor.iReader.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 digests; text results are lower-case hex.
 */
public class Md5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String getMD5(String str) {
        if (str == null) {
            return null;
        }
        // Text is hashed as its UTF-8 bytes, so the same text gives the same digest whatever the
        // device's default charset.
        return getMD5(str.getBytes(StandardCharsets.UTF_8));
    }

    public static String getMD5(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return getString(digest.digest(data));
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    public static String md5(String str) {
        return getMD5(str);
    }

    /**
     * The MD5 of the file's content, or null when it cannot be read.
     */
    public static byte[] md5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 only at the end of the file; only the len bytes actually read go
            // into the digest, since a chunk can be short.
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
            return digest.digest();
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        } finally {
            FileUtil.close(in);
        }
    }

    /**
     * Bytes as lower-case hex; "" for null.
     */
    public static String getString(byte[] data) {
        if (data == null) {
            return "";
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Each byte becomes two digits, high nibble first; & 0x0F removes the sign bits the
            // shift keeps, so byte -1 (0xFF) gives "ff" and not a negative index.
            out[i * 2] = HEX[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[data[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * The bytes of a hex text (the reverse of getString); null when it is not hex.
     */
    public static byte[] getByte(String hex) {
        // An odd length cannot form whole bytes and is rejected; an empty text gives an empty
        // array.
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit accepts either case, so "Af" gives 0xAF; a character that is not hex
            // gives -1.
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            // The cast wraps values above 127, e.g. 0xAF is stored as -81.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
