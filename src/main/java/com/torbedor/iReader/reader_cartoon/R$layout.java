package com.torbedor.iReader.reader_cartoon;

/**
 * Fixed layout resource constants; the private constructor prevents instances.
 */
public final class R$layout {

    public static final int browser_cartoon = 0x700A000D;

    private R$layout() {
        
    }

}
