/*
 * Parses a TrueType collection header: a case-insensitive ttcf tag, version 1.0 or 2.0, the font
 * count and each font's offset. A missing tag throws ERR_TTC_TAG_EXCEPTION, which FontNameReader
 * treats as a single font rather than an error.
 */
package com.torbedor.iReader.read.Font;

import java.io.DataInput;
import java.io.IOException;

/**
 * TrueType字集合头
 *
 */
public final class TtcHeader
{
    byte tag[];
    
    int version;
    int numTables;
    long tableOffsets[];
    
    public TtcHeader()
    {
        tag = new byte[4];
    }
    /**
     * 标签是否为ttcf
     */
    public final boolean isTTC() throws IOException
    {
        if (    (tag[0] == 0x74 || tag[0] == 0x54) &&
                (tag[1] == 0x74 || tag[1] == 0x54) &&
                (tag[2] == 0x63 || tag[2] == 0x43) &&
                (tag[3] == 0x66 || tag[3] == 0x46))
        {
            return true;
        }
        return false;
    }
    
    /**
     * 解析ttc字段头
     */
    public boolean read(DataInput input) throws IOException, FontException
    {
        tag[0] = 0x00;
        input.readFully(tag); // 读取前四位
        if (!isTTC())
        {
            throw new FontException(FontException.ERR_TTC_TAG_EXCEPTION, 0);
        }
        
        version = input.readInt();
        if (version != 0x10000 && version != 0x20000) //不支持的版本
        {
            throw new FontException(FontException.ERR_VERSION_NOT_SUPPORT, version);
        }
        
        numTables = input.readInt();  // 读取字体个数
        
        // The array is reused and may be longer than numTables, so callers must bound loops by
        // numTables, not by its length.
        if (tableOffsets == null || tableOffsets.length < numTables) //简单重用对象
        {
            tableOffsets = new long[numTables];
        }
        
        for (int i = 0; i < numTables; i++)
        {
            tableOffsets[i] = input.readInt() & 0x7FFFFFFF;
        }
        
        if (version == 0x20000)
        {
            // Version 2.0 headers carry three more 32-bit fields, which are skipped to leave the
            // input just after the header.
            input.readInt();
            input.readInt();
            input.readInt();
        }
        
        return true;
    }
}
