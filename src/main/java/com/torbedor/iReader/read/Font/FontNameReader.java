/*
 * Finds a display name for a font file and, when possible, its glyph count. getFontName reads each
 * font of a TrueType collection in turn, or the single font at offset 0 when the collection tag is
 * absent. readFontName scans that font's table records for maxp and name. From name it takes the
 * family-name records (ID 1), preferring language 0x0804 and otherwise keeping the first non-empty
 * one. The stopped flag, set through stop, ends the scanning loops early.
 */
package com.torbedor.iReader.read.Font;

import android.text.TextUtils;

import com.torbedor.iReader.tools.FileUtil;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 读取字体名称
 *
 */
public final class FontNameReader
{
    RandomAccessFile file;
    boolean          stopped;
    /**
     * -1 means no glyph count was read; getFontName resets it on each call.
     */
    int              fontCount = -1; //默认无效
    TtcHeader        ttcHeader;
    FontHeader       fontHeader;
    TableRecord      tableRecord;
    NameTableHeader  nameTableHeader;
    NameRecord       nameRecord;
    
    public FontNameReader()
    {
        ttcHeader = new TtcHeader(); // TTC头
        fontHeader = new FontHeader(); // 字体头
        tableRecord = new TableRecord(); // tag头
        nameTableHeader = new NameTableHeader(); // name表头
        nameRecord = new NameRecord(); // 名称记录
    }
    
    /**
     * 读字库名称
     */
    private String readFontName() throws IOException, FontException
    {
        String fontInfo = null; // 字体信息
        // Expects the file to be positioned at a font's offset table, because the table records
        // follow it directly.
        fontHeader.read(file); // 读取字体
        long nameOffset = -1; // 名称偏移量
        long maxpOffset = -1; // maxp表偏移量
        // 读取字体信息
        for (int i = 0; (i < fontHeader.numTables && (!stopped)); i++)
        {
            tableRecord.read(file);
            if ((tableRecord.tag[0] == 0x6D || tableRecord.tag[0] == 0x4D) && (tableRecord.tag[1] == 0x61 || tableRecord.tag[1] == 0x41)
                    && (tableRecord.tag[2] == 0x78 || tableRecord.tag[2] == 0x58) && (tableRecord.tag[3] == 0x70 || tableRecord.tag[3] == 0x50)) // maxp,MAXP
            {
                maxpOffset = tableRecord.offset;
            }
            if ((tableRecord.tag[0] == 0x6E || tableRecord.tag[0] == 0x4E) && (tableRecord.tag[1] == 0x61 || tableRecord.tag[1] == 0x41) && (tableRecord.tag[2] == 0x6D || tableRecord.tag[2] == 0x4D)
                    && (tableRecord.tag[3] == 0x65 || tableRecord.tag[3] == 0x45)) // 字体名 name,NAME
            {
                nameOffset = tableRecord.offset;
                // Stopping here leaves tableRecord holding the name record, whose offset is reused
                // below; a maxp record listed after name is never seen.
                break;
            }
        }
        
        if (nameOffset == -1) // 不能获取字体信息
        {
            // For a collection, the caller then tries the next font.
            return null;
        }
        
        // maxp表可能没有
        if (maxpOffset != -1)
        {
            file.seek(maxpOffset);
            // maxp opens with a 32-bit version, so numGlyphs is the next unsigned 16-bit value.
            file.readInt(); // Version
            fontCount = file.readUnsignedShort(); // numGlyphs
        }
        
        // 2:获取字体信息string
        file.seek(nameOffset); // 定位到name表
        
        nameTableHeader.read(file);
        
        byte[] charBuffer = new byte[128];
        
        for (int i = 0; i < nameTableHeader.count && (!stopped); i++)
        {
            nameRecord.read(file); //读
            
            if (1 != nameRecord.nameId) // 非字体名字信息
                continue;
                
            long index = file.getFilePointer(); // 记录当前位置
            // Strings sit at the name-table offset plus stringOffset plus the record's own offset;
            // the file pointer was saved so the loop can return to the next record.
            file.seek(tableRecord.offset + nameTableHeader.stringOffset + nameRecord.offset);

            if (nameRecord.length > charBuffer.length)
            {
                charBuffer = new byte[nameRecord.length];
            }
            if (nameRecord.length > 0 && nameRecord.languageId == 0x0804)
            {// 取中文名称
                file.readFully(charBuffer, 0, nameRecord.length);
                String chineseName = new String(charBuffer, 0, nameRecord.length, nameRecord.getCharset());
                if (!TextUtils.isEmpty(chineseName)) // 这是名称
                    return chineseName;
            }
            
            if (fontInfo == null)
            {
                if (nameRecord.length > 0)
                {
                    file.readFully(charBuffer, 0, nameRecord.length);
                    fontInfo = new String(charBuffer, 0, nameRecord.length, nameRecord.getCharset());
                    if (TextUtils.isEmpty(fontInfo))
                    {
                        fontInfo = null;
                    }
                }
            }
            file.seek(index); // 恢复位置
        }
        return fontInfo;
    }
    
    /**
     * 字形数
     */
    public long getFontCount()
    {
        return fontCount;
    }
    
    /**
     * 获取ttf字体
     */
    public String getFontName(String baseName) throws FontException
    {
        fontCount = -1;
        String fontName = null;
        try
        {
            String lowerName = baseName.toLowerCase(); // 默认小写
            if (lowerName.endsWith(".tmp")) // 下载临时 Font
            {
                return null;
            }
            if (lowerName.endsWith(".otf")) // otf字体直接获取文件名作为字体名称
            {
                // Returns without opening the file, so fontCount stays -1.
                return FileUtil.getNameNoPostfix(baseName);
            }
            
            file = new RandomAccessFile(baseName, "r");
            try
            {
                ttcHeader.read(file); // 读取ttc头
                
                for (int i = 0; (i < ttcHeader.numTables && (!stopped)); i++)
                {
                    // Each font's offset is counted from the start of the file; the first font
                    // that yields a name wins.
                    file.seek(ttcHeader.tableOffsets[i]);
                    
                    fontName = readFontName();
                    
                    if (fontName != null)
                    {
                        return fontName;
                    }
                }
            }
            catch (FontException e)
            {
                if (e.getErrCode() != FontException.ERR_TTC_TAG_EXCEPTION)
                {
                    throw e;
                }
                // The four tag bytes were consumed, so rewind to read the single font's offset
                // table.
                file.seek(0); //不是TTC字段
                return readFontName(); // 获取字体
            }
        }
        catch (OutOfMemoryError e)
        {
            
        }
        
        catch (FontException e)
        {
            // Font format errors other than the missing collection tag reach the caller; memory
            // and I/O errors are swallowed and end in the return below.
            throw e;
        }
        
        catch (Exception e)
        {
        }
        
        finally
        {
            // Runs on every return path, including the early returns inside the try blocks.
            FileUtil.close(file);
        }
        
        // Reached when no font in the collection gave a name, when stop cut the loop short, or
        // after a swallowed error; the value is then null.
        return fontName;
    }
    
    // 是否已从maxp表读到字形数
    public boolean isFontGlyphsValide()
    {
        return fontCount != -1;
    }
    
    public final boolean isStop()
    {
        return stopped;
    }
    
    public final void stop(boolean stop)
    {
        stopped = stop;
    }
}
