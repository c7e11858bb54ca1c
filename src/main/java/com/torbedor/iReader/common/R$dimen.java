package com.torbedor.iReader.common;

/**
 * Holds the ids of dimension resources. The first value, 1879441408, is 0x70060000 and the last,
 * 1879441588, is 0x700600B4. The type byte 0x06 differs from the 0x05 of the color ids, so no
 * dimen id here equals a color id.
 */
public final class R$dimen {

	private R$dimen() {
	}

	/**
	 * The int is an id, not a size. Resolve it with Resources.getDimension, getDimensionPixelSize
	 * or getDimensionPixelOffset to get pixels for the current display density. Like the color
	 * ids, it is a compile-time constant that callers inline, and it must match the resource
	 * table.
	 */
	public static final int about_margin_20 = 1879441408;
	public static final int alert_center_padding_bottom = 1879441409;
	public static final int alert_center_padding_left = 1879441410;
	public static final int alert_center_padding_right = 1879441411;
	public static final int alert_center_padding_top = 1879441412;
	public static final int audio_play_trend_big_item_width = 1879441413;
	public static final int audio_play_trend_big_itempad = 1879441414;
	public static final int audio_play_trend_big_long = 1879441415;
	public static final int audio_play_trend_item_width = 1879441416;
	public static final int audio_play_trend_itempad = 1879441417;
	public static final int audio_play_trend_long = 1879441418;
	public static final int audio_play_trend_padding = 1879441419;
	public static final int autosize_textview_min_size = 1879441420;
	public static final int book_library_offset = 1879441421;
	public static final int common_dialog_rectange_radius = 1879441422;
	public static final int common_divide_line = 1879441423;
	/**
	 * Numbering jumps here, from common_divide_line at 1879441423 to 1879441431. Ids cannot be
	 * computed from a neighbour's value.
	 */
	public static final int cover_in_title_row_height = 1879441431;
	public static final int cover_in_title_row_margin_right = 1879441432;
	public static final int cover_in_title_row_width = 1879441433;
	public static final int default_circle_indicator_radius = 1879441434;
	public static final int default_circle_indicator_stroke_width = 1879441435;
	public static final int detail_play_list_trend_height = 1879441436;
	public static final int detail_play_list_trend_item_width = 1879441437;
	public static final int detail_play_list_trend_pad = 1879441438;
	public static final int detail_play_list_trend_short = 1879441439;
	public static final int dialog_circle_radius = 1879441440;
	public static final int dialog_idea_lr_margin = 1879441441;
	public static final int dialog_list_item_height = 1879441442;
	public static final int dialog_list_item_line_height = 1879441443;
	public static final int dialog_list_item_right_padding = 1879441444;
	public static final int dialog_list_item_text_size = 1879441445;
	/**
	 * This id is declared as a dimension even though the name mentions alpha. Read it through the
	 * dimen accessors; it is not a color id.
	 */
	public static final int disable_alpha = 1879441446;
	public static final int divider_line_alpha = 1879441447;
	public static final int divider_sect_alpha = 1879441448;
	/**
	 * Order is lexical, not numeric, so dp_10 through dp_18 come before dp_2. An id's position
	 * says nothing about the size its name suggests, and the name itself does not set the size.
	 */
	public static final int dp_1 = 1879441449;
	public static final int dp_10 = 1879441450;
	public static final int dp_11 = 1879441451;
	public static final int dp_12 = 1879441452;
	public static final int dp_14 = 1879441453;
	public static final int dp_15 = 1879441454;
	public static final int dp_16 = 1879441455;
	public static final int dp_18 = 1879441456;
	public static final int dp_2 = 1879441457;
	public static final int dp_20 = 1879441458;
	public static final int dp_22 = 1879441459;
	public static final int dp_24 = 1879441460;
	public static final int dp_26 = 1879441461;
	public static final int dp_3 = 1879441462;
	public static final int dp_30 = 1879441463;
	public static final int dp_32 = 1879441464;
	public static final int dp_34 = 1879441465;
	public static final int dp_38 = 1879441466;
	public static final int dp_4 = 1879441467;
	public static final int dp_40 = 1879441468;
	public static final int dp_5 = 1879441469;
	public static final int dp_6 = 1879441470;
	public static final int dp_60 = 1879441471;
	public static final int dp_7 = 1879441472;
	public static final int dp_8 = 1879441473;
	public static final int dp_9 = 1879441474;
	/**
	 * If this resource holds a negative size, getDimensionPixelSize keeps the sign. It rounds any
	 * nonzero value to at least one pixel in magnitude, so a tiny negative size gives -1, not 0.
	 */
	public static final int dp_negative_10 = 1879441475;
	public static final int dp_negative_4 = 1879441476;
	public static final int edit_text_inset_bottom = 1879441477;
	public static final int edit_text_inset_horizontal = 1879441478;
	public static final int edit_text_inset_top = 1879441479;
	/**
	 * Numbering jumps here, from edit_text_inset_top at 1879441479 to 1879441483.
	 */
	public static final int float_view_bottome_offset = 1879441483;
	public static final int font_size_large__ = 1879441484;
	public static final int font_size_medium = 1879441485;
	public static final int font_size_medium_ = 1879441486;
	public static final int font_size_medium__ = 1879441487;
	public static final int font_size_small = 1879441488;
	public static final int general_titlebar_height = 1879441489;
	public static final int global_dialog_height = 1879441490;
	public static final int global_dialog_width = 1879441491;
	public static final int highlight_color_diameter = 1879441492;
	public static final int highlight_color_layout_width = 1879441493;
	public static final int highlight_color_margin_left = 1879441494;
	public static final int highlight_color_padding = 1879441495;
	public static final int highlight_default_margin_left = 1879441496;
	public static final int highlight_default_margin_right = 1879441497;
	public static final int highlight_redpoint_diameter = 1879441498;
	public static final int highlight_scrollview_height = 1879441499;
	public static final int highlight_search_baike_margin_left = 1879441500;
	public static final int highlight_search_baike_size = 1879441501;
	public static final int highlight_search_title_height = 1879441502;
	public static final int highlight_txt_padding_bottom = 1879441503;
	public static final int highlight_txt_padding_left = 1879441504;
	public static final int highlight_txt_padding_right = 1879441505;
	public static final int highlight_txt_padding_top = 1879441506;
	public static final int highlight_txt_size = 1879441507;
	public static final int highlight_txtwithicon_drawpadding = 1879441508;
	public static final int highlight_txtwithicon_height = 1879441509;
	public static final int highlight_txtwithicon_margin_top = 1879441510;
	public static final int highlight_txtwithicon_width = 1879441511;
	public static final int highlight_txtwithicon_width2 = 1879441512;
	public static final int hint_alpha = 1879441513;
	public static final int item_book_horizontal_iv_rank_height = 1879441514;
	public static final int item_book_horizontal_iv_rank_right_margin = 1879441515;
	public static final int item_book_horizontal_iv_rank_width = 1879441516;
	public static final int item_book_shadow_bottom = 1879441517;
	public static final int item_book_shadow_lr = 1879441518;
	public static final int item_book_shadow_r = 1879441519;
	public static final int item_book_shadow_top = 1879441520;
	public static final int item_idea_avatar_bottom_margin = 1879441521;
	public static final int item_idea_bottom_margin = 1879441522;
	public static final int item_idea_content_avatar_height = 1879441523;
	public static final int item_idea_content_margin_avatar = 1879441524;
	public static final int item_idea_content_padding = 1879441525;
	public static final int item_idea_top_margin = 1879441526;
	/**
	 * Numbering jumps here, from item_idea_top_margin at 1879441526 to 1879441530.
	 */
	public static final int menu_setting_icon_size = 1879441530;
	public static final int menu_setting_item_height = 1879441531;
	public static final int menu_setting_item_summary_margin_top = 1879441532;
	public static final int menu_setting_lineitem_height_60 = 1879441533;
	public static final int menu_setting_lineitem_height_75 = 1879441534;
	public static final int menu_setting_margin_17 = 1879441535;
	public static final int menu_setting_margin_22 = 1879441536;
	public static final int menu_setting_text_12 = 1879441537;
	public static final int menu_text_bg_disable_alpha = 1879441538;
	/**
	 * Numbering jumps by 16 here, from menu_text_bg_disable_alpha at 1879441538 to 1879441554.
	 * Leave the values as they are so they stay equal to the table.
	 */
	public static final int paddingButtom = 1879441554;
	public static final int paddingGroupLeft = 1879441555;
	public static final int paddingGroupTop = 1879441556;
	public static final int paddingRight = 1879441557;
	public static final int paddingTop = 1879441558;
	public static final int padding_margin_10 = 1879441559;
	public static final int padding_margin_12 = 1879441560;
	public static final int padding_margin_13 = 1879441561;
	public static final int padding_margin_15 = 1879441562;
	public static final int padding_margin_20 = 1879441563;
	public static final int play_trends_view_max_radius = 1879441564;
	public static final int plugin_setting_item_subject_text_size = 1879441565;
	public static final int plugin_setting_item_value_text_size = 1879441566;
	public static final int pressed_text_primary_alpha = 1879441567;
	public static final int progress_width = 1879441568;
	/**
	 * getDimensionPixelSize returns at least one pixel for any positive size, even on low-density
	 * screens. getDimensionPixelOffset truncates instead and can return 0.
	 */
	public static final int px_1 = 1879441569;
	public static final int round_corner_radius_2 = 1879441570;
	public static final int search_title_bar_height = 1879441571;
	public static final int secondary_alpha = 1879441572;
	public static final int setting_item_padding_20 = 1879441573;
	public static final int shape_normal_stroke_width = 1879441574;
	public static final int shape_selected_stroke_width = 1879441575;
	public static final int sliding_tab_strip_bottom_border_height = 1879441576;
	public static final int sliding_tab_strip_indicator_height = 1879441577;
	public static final int sliding_tab_strip_line_width = 1879441578;
	public static final int sliding_tab_strip_rect_radius = 1879441579;
	public static final int soft_update_des_size = 1879441580;
	public static final int soft_update_margin = 1879441581;
	public static final int soft_update_title_size = 1879441582;
	public static final int sp_13 = 1879441583;
	public static final int sp_14 = 1879441584;
	public static final int sp_16 = 1879441585;
	public static final int sp_18 = 1879441586;
	public static final int theme_shadow_up_height = 1879441587;
	public static final int txt_idea_bottom_width = 1879441588;
}
