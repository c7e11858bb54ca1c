/*
 * Decodes stored note-page bitmaps into ARGB_8888 bitmaps taken from BitmapPool. parseNoteBitmap
 * tries the native loader first. If that loader reports a format error, it falls back to
 * parseOldNoteBitmap. That method inflates the whole file as raw deflate data and passes the
 * result to parseNoteBitmapV2 when the header type is 2. The V2 layout is four header ints (width,
 * height, type, palette size), then the palette colours, then one byte per run of pixels. Every
 * failure path returns null instead of throwing.
 */
package com.torbedor.iReader.handwrite;

import android.graphics.Bitmap;

import com.torbedor.iReader.handwrite.engine.BitmapPool;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

public class NoteBitmapParser {
    /**
     * Sixteen ARGB colours: index 0 is fully transparent and the rest are opaque greys running
     * from black to white. LEVEL_TABLE holds black with alpha rising by index.
     */
    public static final int[] PALETTE = new int[16];
    public static final int[] LEVEL_TABLE = new int[16];
    static {
        PALETTE[0] = 0x00000000;
        PALETTE[1] = 0xFF000000;
        PALETTE[2] = 0xFF111111;
        PALETTE[3] = 0xFF222222;
        PALETTE[4] = 0xFF333333;
        PALETTE[5] = 0xFF444444;
        PALETTE[6] = 0xFF555555;
        PALETTE[7] = 0xFF666666;
        PALETTE[8] = 0xFF777777;
        
        PALETTE[9] = 0xFF999999;
        PALETTE[10] = 0xFFAAAAAA;
        PALETTE[11] = 0xFFBBBBBB;
        PALETTE[12] = 0xFFCCCCCC;
        PALETTE[13] = 0xFFDDDDDD;
        PALETTE[14] = 0xFFEEEEEE;
        PALETTE[15] = 0xFFFFFFFF;
        
        LEVEL_TABLE[0] = 0x00000000;
        LEVEL_TABLE[1] = 0x0F000000;
        LEVEL_TABLE[2] = 0x1F000000;
        LEVEL_TABLE[3] = 0x2F000000;
        LEVEL_TABLE[4] = 0x3F000000;
        LEVEL_TABLE[5] = 0x4F000000;
        LEVEL_TABLE[6] = 0x5F000000;
        LEVEL_TABLE[7] = 0x6F000000;
        LEVEL_TABLE[8] = 0x7F000000;
        
        LEVEL_TABLE[9] = 0x8F000000;
        LEVEL_TABLE[10] = 0x9F000000;
        LEVEL_TABLE[11] = 0xAF000000;
        LEVEL_TABLE[12] = 0xBF000000;
        LEVEL_TABLE[13] = 0xDF000000;
        LEVEL_TABLE[14] = 0xEF000000;
        LEVEL_TABLE[15] = 0xFF000000;
    }
    
    public static Bitmap parseNoteBitmap(final String path) {
        return NBPBitmap.load(path, new NBPBitmap.LoadCallback() {
            
            @Override
            public Bitmap onCreateBitmap(int w, int h) {
                // The native loader picks the size from the file; the bitmap comes from the pool
                // rather than being newly allocated each time.
                return BitmapPool.getBitmap(w, h, Bitmap.Config.ARGB_8888,
                        false);
            }
            
            @Override
            public Bitmap onFormatError() {
                return parseOldNoteBitmap(path);
            }
        });
    }
    
    public static Bitmap parseNoteBitmapV2(byte[] bmpData) {
        // Sixteen bytes is the fixed header of four 4-byte ints; anything shorter cannot be
        // parsed.
        if (bmpData == null || bmpData.length < 16) {
            return null;
        }
        try {
            int w = FileUtil.readInt(bmpData, 0);
            int h = FileUtil.readInt(bmpData, 4);
            // format type, not needed here
            FileUtil.readInt(bmpData, 8);
            int paletteSize = FileUtil.readInt(bmpData, 12);
            int offset = 16;
            
            // Rejects empty sizes and pixel counts that overflow an int. For example, 50000 ×
            // 50000 is 2.5 billion, which is more than Integer.MAX_VALUE.
            if (w <= 0 || h <= 0 || (long) w * h > Integer.MAX_VALUE) {
                return null;
            }
            // The palette must fit in the bytes after the header. A 40-byte input allows at most
            // (40 − 16) / 4 = 6 entries.
            if (paletteSize < 0 || paletteSize > (bmpData.length - offset) / 4) {
                return null;
            }
            
            int[] palette = new int[paletteSize];
            for (int i = 0; i < paletteSize; i++) {
                palette[i] = FileUtil.readInt(bmpData, offset);
                offset += 4;
            }
            
            // run-length data: high nibble = run length - 1, low nibble = palette index
            int pos = 0;
            int[] buf = BitmapPool.getIntArrayBuf(w * h);
            byte b, c, r;
            for (int i = offset, size = bmpData.length; i < size; i++) {
                b = bmpData[i];
                // Worked example: the byte 0x3A has high nibble 3, giving a run of 4 pixels, and
                // low nibble 10, giving the colour palette[10]. The variable r is reused for both
                // values.
                r = (byte) ((b & 0xF0) >>> 4);
                c = (byte) (r + 1);
                r = (byte) (b & 0x0F);
                // A colour index beyond the palette read from the header makes the whole image
                // invalid.
                if (r >= palette.length) {
                    return null;
                }
                
                for (int j = 0; j < c; j++) {
                    // Pixels past the end of the buffer are dropped but still counted. If the runs
                    // cover fewer than w × h pixels, the remaining buffer entries are not written
                    // here.
                    if (pos < buf.length)
                        buf[pos] = palette[r];
                    pos++;
                }
            }
            
            Bitmap bitmap = BitmapPool.getBitmap(w, h, Bitmap.Config.ARGB_8888,
                    false);
            bitmap.setPixels(buf, 0, w, 0, 0, w, h);
            return bitmap;
            
        } catch (IOException e) {
            LogUtil.e(e);
        }
        return null;
    }
    
    public static Bitmap parseOldNoteBitmap(String filePath) {
        byte[] data;
        ByteArrayOutputStream os = null;
        InflaterOutputStream in = null;
        Inflater inflater = null;
        try {
            data = FileUtil.read(filePath, 0, -1);
            os = new ByteArrayOutputStream();
            // true selects raw deflate data with no zlib header or checksum.
            inflater = new Inflater(true);
            in = new InflaterOutputStream(os, inflater);
            // Writing the compressed bytes into the stream pushes the inflated output into os.
            in.write(data, 0, data.length);
            byte[] bmpData = os.toByteArray();
            if (bmpData.length < 16) {
                return null;
            }
            int type = FileUtil.readInt(bmpData, 8);
            // Only type 2 is decoded; any other type falls through to the final null.
            switch (type) {
                case 2:
                    return parseNoteBitmapV2(bmpData);
            }
            
        } catch (IOException e) {
            LogUtil.e(e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LogUtil.e(e);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtil.e(e);
                }
            }
            if (inflater != null) {
                inflater.end();
            }
        }
        return null;
    }
}
