package com.torbedor.iReader.ui.view.theme;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The nine-patch data of a bitmap (Bitmap.getNinePatchChunk()): the stretch divisions, the
 * colours and the content padding.
 */
public class NinePatchChunk {
    public final Rect padding = new Rect();
    public int[] mDivX;
    public int[] mDivY;
    public int[] mColor;

    /**
     * Layout of the chunk, in native byte order: wasDeserialized, numXDivs, numYDivs, numColors
     * (one byte each), xDivs and yDivs offsets (two ints), padding left, right, top, bottom (four
     * ints), colours offset (one int), then the x divisions, y divisions and colours.
     */
    public static NinePatchChunk deserialize(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        if (buffer.get() == 0) {
            return null;
        }
        NinePatchChunk chunk = new NinePatchChunk();
        chunk.mDivX = new int[buffer.get()];
        chunk.mDivY = new int[buffer.get()];
        chunk.mColor = new int[buffer.get()];
        buffer.getInt();
        buffer.getInt();
        chunk.padding.left = buffer.getInt();
        chunk.padding.right = buffer.getInt();
        chunk.padding.top = buffer.getInt();
        chunk.padding.bottom = buffer.getInt();
        buffer.getInt();
        readInts(chunk.mDivX, buffer);
        readInts(chunk.mDivY, buffer);
        readInts(chunk.mColor, buffer);
        return chunk;
    }

    private static void readInts(int[] values, ByteBuffer buffer) {
        for (int i = 0; i < values.length; i++) {
            values[i] = buffer.getInt();
        }
    }
}
