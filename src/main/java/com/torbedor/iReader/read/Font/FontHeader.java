/*
 * Reads a single font's offset table: only version 1.0 passes, the table count is kept and three
 * 16-bit search fields are skipped.
 */
package com.torbedor.iReader.read.Font;

import java.io.DataInput;
import java.io.IOException;

public final class FontHeader
{
    int majorVersion;
    int minorVersion;
    int numTables; //表数
    
    public void read(DataInput input) throws IOException, FontException
    {
        majorVersion = input.readShort() & 0x7FFFFFFF;
        minorVersion = input.readShort() & 0x7FFFFFFF;
        if (!(majorVersion == 0x01 && minorVersion == 0x00)) //非常规格式
        {
            // Packs both halves into one value for the error, e.g. major 2 and minor 1 give
            // 0x00020001.
            int version = (majorVersion << 16) | minorVersion;
            throw new FontException(FontException.ERR_VERSION_NOT_SUPPORT, version);
        }
        numTables = input.readShort() & 0x7FFFFFFF;
        input.readShort();
        input.readShort();
        input.readShort();
    }
}
