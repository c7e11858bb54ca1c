package com.torbedor.iReader.common;

/**
 * Raw resource IDs in the 0x700c type range. The private constructor blocks instances.
 */
public final class R$raw {
    public static final int copyright=0x700c0000;
    public static final int tagingview_ex=0x700c0001;
    private R$raw() {
    }
}
