package com.torbedor.iReader.common;

/**
 * Mipmap resource IDs in the 0x700b type range. Every value from 0x700b0000 to 0x700b000f is used
 * once, but not in line order, so add new IDs by value, not by position.
 */
public final class R$mipmap {   
    public static final int icon_asset=0x700b0002;
    public static final int ic_lock=0x700b0001;
    public static final int ic_chap_sort=0x700b0000;
    public static final int icon_chap_sort_reverse=0x700b0003;
    public static final int icon_liked=0x700b0007;
    public static final int icon_lock=0x700b0008;
    public static final int icon_mark=0x700b0009;
    public static final int icon_other_export=0x700b000a;
    public static final int icon_underline=0x700b000f;
    public static final int icon_sort_by_time=0x700b000d;
    public static final int icon_un_like=0x700b000e;
    public static final int icon_scrollbar=0x700b000b;
    public static final int icon_sort_by_chap=0x700b000c;
    public static final int icon_export=0x700b0005;
    public static final int icon_idea=0x700b0006;
    public static final int icon_comment=0x700b0004;
    
    private R$mipmap() {
    }
}
