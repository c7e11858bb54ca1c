/*
 * Holds one name-table record, read as six big-endian 16-bit fields, and picks the charset used to
 * decode its string.
 */
package com.torbedor.iReader.read.Font;

import java.io.DataInput;
import java.io.IOException;

public final class NameRecord
{
    int platformId;
    int languageId;
    int nameId;
    int length;
    int offset;
    
    /**
     * 获取字符集
     */
    public final String getCharset()
    {
        String charset;
        
        if (1 == platformId) //一个字节表示一个字符
        {
            charset = "ISO-8859-1";
        }
        else {
            charset = "UTF-16BE";
        }
        
        return charset;
    }
    
    /**
     * 读取
     * @param input
     * @throws IOException
     */
    public void read(DataInput input) throws IOException
    {
        platformId = input.readUnsignedShort(); // 读取平台ID
        input.readShort(); 
        languageId = input.readUnsignedShort();
        nameId = input.readUnsignedShort();
        length = input.readUnsignedShort();
        offset = input.readUnsignedShort();
    }
}
