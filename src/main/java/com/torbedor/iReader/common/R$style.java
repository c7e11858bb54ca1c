package com.torbedor.iReader.common;

/**
 * Style resource IDs in the 0x700e type range. Names starting with an uppercase letter take 0x00
 * to 0x08, and lowercase names take 0x10 to 0x1f in name order. Line order does not match value
 * order.
 */
public final class R$style {
    public static final int Animation_ZYDialog_Bottom=0x700e0000;
    public static final int Animation_ZYDialog_Center=0x700e0001;
    public static final int Animation_ZYDialog_Top=0x700e0002;
    public static final int Animation_bottomIn=0x700e0003;
    public static final int Animation_menuMore=0x700e0004;
    public static final int DialogFullScreen=0x700e0005;
    public static final int DialogYesDimEnabled=0x700e0006;
    
    public static final int NotificationInfo=0x700e0007;
    public static final int NotificationTitle=0x700e0008;
   
    public static final int autoNightAnim=0x700e0012;
    public static final int book_list__dialog_default=0x700e0013;
    public static final int coverFragmentAnimation=0x700e0014;
    public static final int dialog_default=0x700e0015;
   
    public static final int pop_continuous_anim_style=0x700e0019;
    public static final int pop_tts_route=0x700e001a;
    public static final int pushBottomInAnimation=0x700e001b;
    /**
     * These IDs, 0x10 to 0x18, come before autoNightAnim's 0x12 in value even though they are
     * declared later. Each ID must stay unique.
     */
    public static final int about_item_divider=0x700e0010;
    public static final int alert_dialog_center_style=0x700e0011;
    public static final int plugin_Submargin=0x700e0016;
    public static final int plugin_subject=0x700e0017;
    public static final int plugin_subject_value=0x700e0018;
    public static final int tex_read_highlight=0x700e001c;
    public static final int tex_read_highlight_btn_main=0x700e001d;
    public static final int tex_read_highlight_color=0x700e001e;
    public static final int zyCheckBox=0x700e001f;
    private R$style() {
    }
}
