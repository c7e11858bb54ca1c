/*
 * Holds one table-directory entry (a four-byte tag, checksum, offset from file start and length)
 * and can verify a table's checksum.
 */
package com.torbedor.iReader.read.Font;

import java.io.DataInput;
import java.io.IOException;

/**
 * 
 * ttf标记头
 */
public final class TableRecord
{
    byte tag[];      // 标签
    long checkSum;  // 校验值
    long offset;    // 偏移量
    long length;    // 长度
    
    public TableRecord()
    {
        tag = new byte[4];
    }
    /**
     * 检查校验总和
     */
    public final boolean checkSum(DataInput input) throws IOException
    {
        // Counts 32-bit words after rounding the length up to a multiple of four, e.g. length 10
        // gives 3; input must sit at the table start.
        int len = (int)((length + 3) & (~3)) / 4;
        long sum = 0;
        for (int i = 0; i < len; i++)
        {
            sum = (sum + (input.readInt() & 0xFFFFFFFFL)) & 0xFFFFFFFFL;
        }
        
        if (sum == checkSum) //校验成功
        {
            return true;
        }
        return false;
    }
    
    /**
     * 读取tag头
     */
    public void read(DataInput input) throws IOException
    {
        input.readFully(tag);
        checkSum = input.readInt() & 0xFFFFFFFFL;
        offset = input.readInt() & 0x7FFFFFFF;
        length = input.readInt() & 0x7FFFFFFF;
    }
}
