package com.torbedor.iReader.common;

/**
 * Holds the ids of color resources, one static final int per name. Under the Android packed id
 * layout (top byte package, next byte type, low 16 bits entry) the first value, 1879375874, is
 * 0x70050002. The last, 1879376016, is 0x70050090. So every color id here shares the 0x7005
 * prefix.
 */
public final class R$color {

	/**
	 * No instances are made; the class only carries constants.
	 */
	private R$color() {
	}

	/**
	 * These are compile-time constants, so javac copies each value into every class that reads it.
	 * Changing a value here has no effect on code compiled earlier until that code is rebuilt.
	 * Each value must match the id in the compiled resource table; a mismatch makes lookups throw
	 * Resources.NotFoundException or resolve a different resource.
	 */
	public static final int audio_play_entry = 1879375874;
	public static final int audio_play_entry_read = 1879375875;
	public static final int barcode_corner_color = 1879375876;
	public static final int black = 1879375877;
	public static final int cartoon_bottom_info_bg = 1879375878;
	public static final int click_press_bg = 1879375879;
	/**
	 * The int is an id, not a color. Pass it to Resources.getColor or ContextCompat.getColor to
	 * get the ARGB value for the current theme and configuration.
	 */
	public static final int colorAccent = 1879375880;
	public static final int colorContent = 1879375881;
	public static final int colorContentDark = 1879375882;
	public static final int colorLV = 1879375883;
	public static final int colorPrimary = 1879375884;
	public static final int colorPrimaryDark = 1879375885;
	public static final int colorSwitchThumbNormal = 1879375886;
	public static final int colorTextDark = 1879375887;
	public static final int colorTextLight = 1879375888;
	/**
	 * The name spells hex digits, but nothing in this class ties the name to the color the id
	 * resolves to. Only the resource table decides that value.
	 */
	public static final int color_0D222222 = 1879375889;
	public static final int color_1A222222 = 1879375890;
	public static final int color_1AE8554D = 1879375891;
	public static final int color_1AFF6D00 = 1879375892;
	public static final int color_222222 = 1879375893;
	public static final int color_4D171F2B = 1879375894;
	public static final int color_59222222 = 1879375895;
	public static final int color_59E8554D = 1879375896;
	public static final int color_59FF6D00 = 1879375897;
	public static final int color_80222222 = 1879375898;
	public static final int color_80FFFFFF = 1879375899;
	public static final int color_894A05 = 1879375900;
	public static final int color_99_000000 = 1879375901;
	public static final int color_A5222222 = 1879375902;
	public static final int color_A5FCFCFC = 1879375903;
	public static final int color_A6222222 = 1879375904;
	public static final int color_A6894A05 = 1879375905;
	public static final int color_C97930 = 1879375906;
	public static final int color_CCE8554D = 1879375907;
	public static final int color_E6232323 = 1879375908;
	public static final int color_E6262626 = 1879375909;
	public static final int color_F266696E = 1879375910;
	public static final int color_F2919499 = 1879375911;
	public static final int color_FAD8B0 = 1879375912;
	public static final int color_FF6D00 = 1879375913;
	public static final int color_FF8A8987 = 1879375914;
	public static final int color_FF999999 = 1879375915;
	public static final int color_FFA56A00 = 1879375916;
	public static final int color_FFCCCCCC = 1879375917;
	public static final int color_FFE8554D = 1879375918;
	public static final int color_FFEA6464 = 1879375919;
	public static final int color_FFFCFCFC = 1879375920;
	public static final int color_FFFFFF = 1879375921;
	/**
	 * Names are sorted by ASCII code, so uppercase names like color_FFFFFF come before lowercase
	 * ones like color_b2ffffff. The ids still rise by one across that boundary.
	 */
	public static final int color_b2ffffff = 1879375922;
	public static final int color_book_bottom_line = 1879375923;
	public static final int color_book_bottom_shadow = 1879375924;
	public static final int color_btn_font_color = 1879375925;
	public static final int color_btn_font_color_Selector = 1879375926;
	public static final int color_ccf5f5f5 = 1879375927;
	public static final int color_chap_select = 1879375928;
	public static final int color_common_accent = 1879375929;
	public static final int color_common_accent_disable = 1879375930;
	public static final int color_common_accent_pressed = 1879375931;
	public static final int color_common_area_pressed = 1879375932;
	public static final int color_common_divider_line = 1879375933;
	public static final int color_common_text_accent = 1879375934;
	public static final int color_common_text_accent_pressed = 1879375935;
	public static final int color_common_text_disable = 1879375936;
	public static final int color_common_text_hint = 1879375937;
	public static final int color_common_text_primary = 1879375938;
	public static final int color_common_text_secondary = 1879375939;
	public static final int color_common_text_tertiary = 1879375940;
	public static final int color_common_theme_background = 1879375941;
	public static final int color_common_window_background = 1879375942;
	public static final int color_dark_text_primary = 1879375943;
	public static final int color_dark_text_secondary = 1879375944;
	public static final int color_dark_text_tertiary = 1879375945;
	public static final int color_ffcbcbcb = 1879375946;
	public static final int color_fff3f3f3 = 1879375947;
	public static final int color_fff5f5f5 = 1879375948;
	public static final int color_fffcfcfc = 1879375949;
	public static final int color_menu_text_disable = 1879375950;
	public static final int color_mix_accent = 1879375951;
	public static final int color_mix_accent_disable = 1879375952;
	public static final int color_mix_accent_pressed = 1879375953;
	public static final int color_mix_area_pressed = 1879375954;
	public static final int color_mix_dark_text_primary = 1879375955;
	public static final int color_mix_dark_text_secondary = 1879375956;
	public static final int color_mix_dark_text_tertiary = 1879375957;
	public static final int color_mix_disable = 1879375958;
	public static final int color_mix_divider_line = 1879375959;
	public static final int color_mix_hint = 1879375960;
	public static final int color_mix_menu_text_disable = 1879375961;
	public static final int color_mix_text_primary = 1879375962;
	public static final int color_mix_text_secondary = 1879375963;
	public static final int color_mix_text_tertiary = 1879375964;
	public static final int commonDividerTheme = 1879375965;
	public static final int commonTextTheme = 1879375966;
	public static final int compound_text_color_selector = 1879375967;
	public static final int control_normal_color = 1879375968;
	public static final int default_circle_indicator_fill_color = 1879375969;
	public static final int default_circle_indicator_page_color = 1879375970;
	public static final int default_circle_indicator_stroke_color = 1879375971;
	public static final int fcfcfc = 1879375972;
	public static final int font_black222 = 1879375973;
	public static final int item_book_cover_gradient_end_color = 1879375974;
	public static final int item_book_cover_gradient_start_color = 1879375975;
	public static final int item_book_tv_tag_operation_color = 1879375976;
	public static final int item_h1_text_color = 1879375977;
	public static final int item_h2_text_color = 1879375978;
	public static final int item_h3_text_color = 1879375979;
	public static final int item_h4_text_color = 1879375980;
	public static final int item_pressed_color = 1879375981;
	public static final int menu_color_list_bg = 1879375982;
	public static final int menu_setting_text = 1879375983;
	public static final int menu_setting_text_unable = 1879375984;
	/**
	 * Ids are not contiguous. This one is 1879375987, while menu_setting_text_unable above is
	 * 1879375984. Code must never derive an id by adding an offset to a neighbour.
	 */
	public static final int notification_primary_text_color = 1879375987;
	public static final int notification_second_text_color = 1879375988;
	public static final int readMenuTextTheme = 1879375989;
	public static final int read_menu_bg = 1879375990;
	public static final int share_idea_style1_color = 1879375991;
	public static final int sliding_tab_bar_bottomborder = 1879375992;
	public static final int sliding_tab_rip_indicator_color = 1879375993;
	public static final int sliding_tab_title_text_color = 1879375994;
	public static final int theme_book_cover_download_color = 1879375995;
	public static final int theme_bookshelf_floder_color = 1879375996;
	public static final int theme_bookshelf_statusbar_color = 1879375997;
	public static final int theme_bottom_bar_light = 1879375998;
	public static final int theme_color = 1879375999;
	public static final int theme_color_font = 1879376000;
	public static final int theme_image_color2 = 1879376001;
	public static final int theme_red_font_color = 1879376002;
	public static final int theme_sign_background = 1879376003;
	public static final int theme_statusbar_background_color = 1879376004;
	public static final int theme_statusbar_cover_color = 1879376005;
	public static final int theme_title_color = 1879376006;
	public static final int theme_window_background_color = 1879376007;
	public static final int theme_window_gradient_center_color = 1879376008;
	public static final int theme_window_gradient_end_color = 1879376009;
	public static final int theme_window_gradient_start_color = 1879376010;
	public static final int transparent = 1879376011;
	public static final int transparent_white = 1879376012;
	public static final int water_wave_click = 1879376013;
	public static final int white = 1879376014;
	public static final int white_common = 1879376015;
	public static final int windowBackground = 1879376016;
}
