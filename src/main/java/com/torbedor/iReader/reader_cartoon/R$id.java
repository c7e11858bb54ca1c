package com.torbedor.iReader.reader_cartoon;

/**
 * 资源引用
 *
 */
public final class R$id
{
    public static final int read = 0x70080156;
    
    private R$id()
    {
    }
}
