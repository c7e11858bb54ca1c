package com.torbedor.iReader.common;

/**
 * Each field is a compile-time constant, so callers compile the number itself into their own code.
 * Changing a value here without rebuilding those callers leaves them using the old number.
 */
public final class R$anim {
    /**
     * Values run one apart in name order from 1879113728 to 1879113757: 30 fields with no gaps.
     */
    public static final int anim_dict_pop_open_bottom = 1879113728;
    public static final int anim_dict_pop_open_top = 1879113729;
    public static final int anim_enter_center = 1879113730;
    public static final int anim_exit_center = 1879113731;
    public static final int anim_none = 1879113732;
    public static final int anim_pop_continuous_dismiss = 1879113733;
    public static final int anim_pop_continuous_show = 1879113734;
    public static final int anim_ttsroute_enter = 1879113735;
    public static final int anim_ttsroute_exit = 1879113736;
    public static final int interpolator_decelerate = 1879113737;
    public static final int left_out_none = 1879113738;
    public static final int options_panel_enter = 1879113739;
    public static final int options_panel_exit = 1879113740;
    public static final int options_panel_out = 1879113741;
    public static final int pop_top_close = 1879113742;
    public static final int pop_top_open = 1879113743;
    public static final int push_bottom_in = 1879113744;
    public static final int push_bottom_out = 1879113745;
    public static final int push_center_in = 1879113746;
    public static final int push_center_out = 1879113747;
    public static final int push_left_in = 1879113748;
    public static final int push_left_out = 1879113749;
    public static final int push_right_in = 1879113750;
    public static final int push_right_out = 1879113751;
    public static final int slide_in_bottom = 1879113752;
    public static final int slide_in_bottom_500 = 1879113753;
    public static final int slide_in_top = 1879113754;
    public static final int slide_out_bottom = 1879113755;
    public static final int slide_out_bottom_500 = 1879113756;
    public static final int slide_out_top = 1879113757;

    /**
     * Private, so the class only holds constants and is never instantiated.
     */
    private R$anim() {
    }
}
