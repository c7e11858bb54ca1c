package com.torbedor.iReader.JNI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the native data helpers: a keyed in-place scrambling of bytes (DataDecode undoes
 * DataEncode with the same key) and files saved with a 2-byte CRC-16 tail that is checked on load.
 */
public class Common {

    public static void DataEncode(byte[] data, int len, int key) {
        scramble(data, len, key);
    }

    public static void DataDecode(byte[] data, int len, int key) {
        scramble(data, len, key);
    }

    /** XOR with a keystream from a linear congruential generator seeded by the key. */
    private static void scramble(byte[] data, int len, int key) {
        int state = key;
        for (int i = 0; i < Math.min(len, data.length); i++) {
            state = state * 1103515245 + 12345;
            data[i] ^= (byte) (state >>> 16);
        }
    }

    /** Writes len bytes and their CRC; returns the bytes written, or -1. */
    public static int FileSaveDataCRC(String path, byte[] data, int len) {
        FileOutputStream out = null;
        try {
            File f = new File(path);
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            out = new FileOutputStream(f);
            out.write(data, 0, len);
            int crc = crc16(data, len);
            out.write(crc >>> 8);
            out.write(crc & 0xff);
            return len + 2;
        } catch (IOException e) {
            return -1;
        } finally {
            close(out);
        }
    }

    /** Reads len bytes into data; returns len, or -1 when the file is short or its CRC differs. */
    public static int FileLoadDataCRC(String path, byte[] data, int len) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] all = new byte[len + 2];
            int read = 0;
            while (read < all.length) {
                int n = in.read(all, read, all.length - read);
                if (n <= 0) {
                    return -1;
                }
                read += n;
            }
            int crc = ((all[len] & 0xff) << 8) | (all[len + 1] & 0xff);
            if (crc != crc16(all, len)) {
                return -1;
            }
            System.arraycopy(all, 0, data, 0, len);
            return len;
        } catch (IOException e) {
            return -1;
        } finally {
            close(in);
        }
    }

    /** CRC-16/CCITT-FALSE. */
    private static int crc16(byte[] data, int len) {
        int crc = 0xffff;
        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xff) << 8;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xffff : (crc << 1) & 0xffff;
            }
        }
        return crc;
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
