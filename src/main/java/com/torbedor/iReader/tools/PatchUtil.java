/*
 * patch reads the old file and the patch fully into memory, apply builds the new file's bytes, and
 * patch writes them out. apply checks the header and opens the three blocks as separate bzip2
 * streams. It then consumes control triples of add length, copy length and seek. A thrown failure
 * deletes newPath, so no partial file is left; a false return from writeFile does not delete it.
 */
package com.torbedor.iReader.tools;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Applies a binary patch in the bsdiff format (header "BSDIFF40", then bzip2-compressed control,
 * diff and extra blocks) to an old file, giving the new file.
 */
public class PatchUtil {

    /**
     * The 8-byte magic, then three 8-byte numbers: control block length, diff block length and new
     * file size.
     */
    private static final int HEADER_SIZE = 32;

    /**
     * Writes oldPath patched by patchPath to newPath; true when it succeeded.
     */
    public static boolean patch(String oldPath, String newPath, String patchPath) {
        try {
            byte[] oldData = FileUtil.readToByte(oldPath);
            byte[] patch = FileUtil.readToByte(patchPath);
            if (oldData == null || patch == null) {
                return false;
            }
            byte[] newData = apply(oldData, patch);
            return FileUtil.writeFile(newData, newPath);
        } catch (Exception e) {
            LogUtil.e(e);
            FileUtil.delete(newPath);
            return false;
        }
    }

    static byte[] apply(byte[] oldData, byte[] patch) throws IOException {
        if (patch.length < HEADER_SIZE || !"BSDIFF40".equals(new String(patch, 0, 8, "US-ASCII"))) {
            throw new IOException("not a bsdiff patch");
        }
        long ctrlLen = offtin(patch, 8);
        long diffLen = offtin(patch, 16);
        long newSize = offtin(patch, 24);
        // newSize must fit an int for the array, and the control and diff blocks must lie inside
        // the patch; the extra block is whatever remains.
        if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || newSize > Integer.MAX_VALUE
                || HEADER_SIZE + ctrlLen + diffLen > patch.length) {
            throw new IOException("corrupt bsdiff header");
        }
        DataInputStream ctrl = block(patch, HEADER_SIZE, ctrlLen);
        DataInputStream diff = block(patch, HEADER_SIZE + ctrlLen, diffLen);
        DataInputStream extra = block(patch, HEADER_SIZE + ctrlLen + diffLen, patch.length - HEADER_SIZE - ctrlLen - diffLen);

        byte[] newData = new byte[(int) newSize];
        byte[] buf = new byte[8];
        int newPos = 0;
        long oldPos = 0;
        while (newPos < newSize) {
            ctrl.readFully(buf);
            long addLen = offtin(buf, 0);
            ctrl.readFully(buf);
            long copyLen = offtin(buf, 0);
            ctrl.readFully(buf);
            long seek = offtin(buf, 0);
            // Keeps every write inside newData: with newSize 100 and newPos 90, addLen 8 plus
            // copyLen 5 reaches 103 and is rejected.
            if (addLen < 0 || copyLen < 0 || newPos + addLen + copyLen > newSize) {
                throw new IOException("corrupt bsdiff control block");
            }
            diff.readFully(newData, newPos, (int) addLen);
            // Diff bytes are differences: each new byte is the diff byte plus the old byte at the
            // same offset, wrapping in byte arithmetic. Offsets outside the old data add nothing.
            for (int i = 0; i < addLen; i++) {
                long o = oldPos + i;
                if (o >= 0 && o < oldData.length) {
                    newData[newPos + i] += oldData[(int) o];
                }
            }
            newPos += addLen;
            oldPos += addLen;
            extra.readFully(newData, newPos, (int) copyLen);
            newPos += copyLen;
            // seek may be negative and move oldPos backward, which is why oldPos is a long and
            // each offset is range-checked above.
            oldPos += seek;
        }
        return newData;
    }

    private static DataInputStream block(byte[] patch, long offset, long length) throws IOException {
        // Each block is its own bzip2 stream, decompressed as the loop reads from it.
        InputStream in = new BZip2CompressorInputStream(new ByteArrayInputStream(patch, (int) offset, (int) length));
        return new DataInputStream(in);
    }

    /**
     * bsdiff's 64-bit number: little-endian magnitude, top bit the sign.
     */
    private static long offtin(byte[] b, int offset) {
        // Bytes 0..6 are the low bytes and the low 7 bits of byte 7 are the top bits; bytes 05 00
        // 00 00 00 00 00 80 give -5, and with a last byte of 00 they give 5.
        long y = b[offset + 7] & 0x7F;
        for (int i = 6; i >= 0; i--) {
            y = (y << 8) | (b[offset + i] & 0xFF);
        }
        return (b[offset + 7] & 0x80) != 0 ? -y : y;
    }
}
