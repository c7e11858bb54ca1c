/*
 * Reads the name table header, skipping the format and keeping the record count and the
 * string-storage offset from the table start.
 */
package com.torbedor.iReader.read.Font;

import java.io.DataInput;
import java.io.IOException;

public final class NameTableHeader
{
    int count;
    
    int stringOffset;
    
    public void read(DataInput input) throws IOException
    {
        input.readShort();
        count = input.readShort() & 0x7FFFFFFF;
        stringOffset = input.readShort() & 0x7FFFFFFF;
    }
}
