package com.torbedor.iReader.common;

/**
 * Holds drawable resource IDs as int constants. Each value is a handle into the packaged resource
 * table, not image data. Pass it to APIs such as Resources.getDrawable or
 * ImageView.setImageResource. Values rise by one in alphabetical order of field name, apart from
 * two gaps noted below. For example, alert_button_v4_bg_selector opens the block at 1879506944 and
 * voted closes it at 1879507207, which is offset 263.
 */
public final class R$drawable {
    /**
     * Every field here is static final with a literal initializer, so javac copies the number into
     * each class that reads it. If a value here changes, callers that are not recompiled keep the
     * old ID and resolve the wrong resource or none.
     */
    public static final int alert_button_v4_bg_selector = 1879506944;
    public static final int alert_button_v4_drawable = 1879506945;
    public static final int arrow_pull_down = 1879506946;
    public static final int arrow_up = 1879506947;
    public static final int background_tab = 1879506948;
    public static final int base_shadow_bg = 1879506949;
    public static final int bg_add_bookshelf = 1879506950;
    public static final int bg_auto_buy = 1879506951;
    public static final int bg_charge_vip = 1879506952;
    public static final int bg_fee_title = 1879506953;
    public static final int bg_list_selector = 1879506954;
    public static final int bg_mistake_report_btn = 1879506955;
    public static final int bg_new_idea = 1879506956;
    public static final int bg_new_idea_commit = 1879506957;
    public static final int bg_new_idea_level = 1879506958;
    public static final int bg_shape_list_lv = 1879506959;
    public static final int bg_shape_round_gray = 1879506960;
    public static final int bg_tag_hot = 1879506961;
    public static final int bg_tag_info1 = 1879506962;
    public static final int bg_tag_info2 = 1879506963;
    public static final int bg_tts_voice_dialog = 1879506964;
    public static final int bg_vip_tip = 1879506965;
    public static final int bg_water_wave_rectangle = 1879506966;
    public static final int book_directory_empty_icon = 1879506967;
    public static final int book_left_shadow = 1879506968;
    public static final int book_out = 1879506969;
    public static final int book_shadow_bottom = 1879506970;
    public static final int book_shadow_left = 1879506971;
    public static final int book_shadow_right = 1879506972;
    public static final int book_shadow_top = 1879506973;
    public static final int book_video_controler_max = 1879506974;
    public static final int book_video_controler_min = 1879506975;
    public static final int book_video_controler_pause = 1879506976;
    public static final int book_video_controler_play = 1879506977;
    public static final int book_view_audio_pause = 1879506978;
    public static final int book_view_audio_play = 1879506979;
    public static final int book_view_audio_stop = 1879506980;
    public static final int bookmark1 = 1879506981;
    public static final int bookmark2 = 1879506982;
    /**
     * The night look is a separate resource with its own ID (1879506983 against 1879506982 for
     * bookmark2). Callers choose between the two by ID; nothing here switches them.
     */
    public static final int bookmark2_night = 1879506983;
    public static final int bookmarks_empty_icon = 1879506984;
    public static final int btn_back_selector = 1879506985;
    public static final int btn_green_shape = 1879506986;
    public static final int btn_green_shape_pressed = 1879506987;
    public static final int btn_green_shape_selector = 1879506988;
    public static final int buttom_bg_up = 1879506989;
    public static final int button_click_bg_1 = 1879506990;
    public static final int cb_checked = 1879506991;
    public static final int cb_uncheck = 1879506992;
    public static final int chap_list_item_selector = 1879506993;
    public static final int close = 1879506994;
    public static final int cloud_slid_bar_layer = 1879506995;
    public static final int copy_icon_up = 1879506996;
    public static final int corners_point_black = 1879506997;
    public static final int cover_default = 1879506998;
    /**
     * The cover_type_* IDs happen to be contiguous, from 1879506999 (chm) to 1879507014 (xlsx). Do
     * not derive one from another by adding an offset. A resource added or removed between them
     * alphabetically shifts every later number.
     */
    public static final int cover_type_chm = 1879506999;
    public static final int cover_type_doc = 1879507000;
    public static final int cover_type_docx = 1879507001;
    public static final int cover_type_dps = 1879507002;
    public static final int cover_type_ebk = 1879507003;
    public static final int cover_type_epub = 1879507004;
    public static final int cover_type_et = 1879507005;
    public static final int cover_type_mobi = 1879507006;
    public static final int cover_type_pdf = 1879507007;
    public static final int cover_type_ppt = 1879507008;
    public static final int cover_type_pptx = 1879507009;
    public static final int cover_type_txt = 1879507010;
    public static final int cover_type_umd = 1879507011;
    public static final int cover_type_wps = 1879507012;
    public static final int cover_type_xls = 1879507013;
    public static final int cover_type_xlsx = 1879507014;
    public static final int cover_voice = 1879507015;
    public static final int cursor = 1879507016;
    public static final int dialog_close_btn = 1879507017;
    public static final int dialog_list_item_bg = 1879507018;
    public static final int dialog_list_item_bottom_rectangle = 1879507019;
    public static final int dialog_list_item_bottom_rectangle_normal = 1879507020;
    public static final int dialog_list_item_bottom_rectangle_pressed = 1879507021;
    public static final int dialog_list_item_line = 1879507022;
    public static final int dialog_list_item_rectangle = 1879507023;
    public static final int dialog_list_item_rectangle_normal = 1879507024;
    public static final int dialog_list_item_rectangle_pressed = 1879507025;
    public static final int dialog_list_item_top_rectangle = 1879507026;
    public static final int dialog_list_item_top_rectangle_normal = 1879507027;
    public static final int dialog_list_item_top_rectangle_pressed = 1879507028;
    public static final int dialog_rectange_background = 1879507029;
    public static final int dialog_rectange_background2 = 1879507030;
    public static final int dict_dot = 1879507031;
    public static final int dict_h_line = 1879507032;
    public static final int discount_check1 = 1879507033;
    public static final int discount_check2 = 1879507034;
    public static final int drawable_common_area_pressed = 1879507035;
    public static final int drawable_common_divide_line = 1879507036;
    public static final int drawable_common_window_background = 1879507037;
    public static final int edit_text_background = 1879507038;
    public static final int edittext_clear_icon = 1879507039;
    public static final int et_cursor = 1879507040;
    public static final int et_login_code = 1879507041;
    public static final int fee_block_right = 1879507042;
    public static final int float_close = 1879507043;
    /**
     * These are drawable IDs, not ARGB colour values. Passing one where a colour int is expected
     * paints with the ID's bit pattern instead of a colour.
     */
    public static final int highlight_color_blue = 1879507044;
    public static final int highlight_color_green = 1879507045;
    public static final int highlight_color_orange = 1879507046;
    public static final int highlight_color_purple = 1879507047;
    public static final int highlight_scroll_shadow_left = 1879507048;
    public static final int highlight_scroll_shadow_right = 1879507049;
    public static final int ic_close = 1879507050;
    public static final int ic_float_close = 1879507051;
    public static final int ic_float_loading = 1879507052;
    public static final int ic_float_pause = 1879507053;
    public static final int ic_float_play = 1879507054;
    public static final int ic_nav_back = 1879507055;
    public static final int ic_notification = 1879507056;
    public static final int ic_read_exit_tts = 1879507057;
    public static final int ic_read_item_bright = 1879507058;
    public static final int ic_read_item_directory = 1879507059;
    public static final int ic_read_menu_close = 1879507060;
    public static final int ic_read_night = 1879507061;
    public static final int ic_read_setting = 1879507062;
    public static final int ic_read_thumb_shadow = 1879507063;
    public static final int ic_return_tts = 1879507064;
    public static final int ic_tts_close = 1879507065;
    public static final int ic_tts_cover_default = 1879507066;
    public static final int ic_tts_doubleclick_tip_close = 1879507067;
    public static final int ic_tts_readpage = 1879507068;
    public static final int ic_tts_right_arrow = 1879507069;
    public static final int ic_tts_speaker = 1879507070;
    public static final int ic_vip_bg = 1879507071;
    public static final int icon_adjust_bright_large = 1879507072;
    public static final int icon_adjust_bright_small = 1879507073;
    public static final int icon_checked = 1879507074;
    public static final int icon_close_bottom_dialog = 1879507075;
    public static final int icon_dialog_close_2x = 1879507076;
    public static final int icon_dict_click = 1879507077;
    public static final int icon_disabled = 1879507078;
    public static final int icon_download = 1879507079;
    public static final int icon_highlight_translate = 1879507080;
    public static final int icon_hignlight_baike = 1879507081;
    public static final int icon_hignlight_copy = 1879507082;
    public static final int icon_hignlight_dict = 1879507083;
    public static final int icon_hignlight_idea = 1879507084;
    public static final int icon_hignlight_knowledge = 1879507085;
    public static final int icon_hignlight_lineation = 1879507086;
    public static final int icon_hignlight_lineation_clear = 1879507087;
    public static final int icon_hignlight_recovery = 1879507088;
    public static final int icon_hignlight_share = 1879507089;
    public static final int icon_idea_author = 1879507090;
    public static final int icon_knowledge_float_close = 1879507091;
    public static final int icon_play_background = 1879507092;
    public static final int icon_player_forward = 1879507093;
    public static final int icon_player_next = 1879507094;
    public static final int icon_player_pause = 1879507095;
    public static final int icon_player_play = 1879507096;
    public static final int icon_player_pre = 1879507097;
    public static final int icon_player_rewind = 1879507098;
    public static final int icon_uncheck = 1879507099;
    public static final int img_book_cover_default = 1879507100;
    public static final int img_btn_pan_selector = 1879507101;
    public static final int img_color_blue = 1879507102;
    public static final int img_color_btn_blank_bg_selector = 1879507103;
    public static final int img_color_green = 1879507104;
    public static final int img_color_orange = 1879507105;
    public static final int img_color_purple = 1879507106;
    public static final int img_color_white = 1879507107;
    public static final int img_left_vip_title = 1879507108;
    public static final int img_right_vip_title = 1879507109;
    public static final int img_tts_notification_btn_bg_selector = 1879507110;
    public static final int img_tts_notification_exit = 1879507111;
    /**
     * Each _emui field is always exactly one above its plain counterpart, for example 1879507111
     * and 1879507112 for exit. The two are still distinct resources, and the caller picks one at
     * run time.
     */
    public static final int img_tts_notification_exit_emui = 1879507112;
    public static final int img_tts_notification_next = 1879507113;
    public static final int img_tts_notification_next_emui = 1879507114;
    public static final int img_tts_notification_pause = 1879507115;
    public static final int img_tts_notification_pause_emui = 1879507116;
    public static final int img_tts_notification_play = 1879507117;
    public static final int img_tts_notification_play_emui = 1879507118;
    public static final int img_tts_notification_pre = 1879507119;
    public static final int img_tts_notification_pre_emui = 1879507120;
    public static final int listbackground_normal = 1879507121;
    public static final int listbackground_press = 1879507122;
    public static final int load_error = 1879507123;
    public static final int local_book_bottom_layer = 1879507124;
    public static final int login_red_button = 1879507125;
    public static final int login_red_button_alpha = 1879507126;
    public static final int login_red_button_pressed = 1879507127;
    public static final int login_submit_selector = 1879507128;
    public static final int menu = 1879507129;
    public static final int menu_bg_selector_000000 = 1879507130;
    public static final int menu_day_icon = 1879507131;
    public static final int menu_light_icon1 = 1879507132;
    public static final int menu_light_icon2 = 1879507133;
    public static final int menu_night_icon = 1879507134;
    public static final int menu_night_icon_p = 1879507135;
    public static final int message_bottom_navigation_right_btn_bg = 1879507136;
    public static final int next_article = 1879507137;
    /**
     * The IDs jump here from 1879507137 to 1879507145. The seven values 1879507138 to 1879507144
     * have no field in this class, so an ID in that range cannot be looked up through it.
     */
    public static final int notification_close = 1879507145;
    public static final int notification_cover = 1879507146;
    /**
     * This is a second gap: 1879507147 to 1879507151, five values, have no field here either.
     */
    public static final int pan = 1879507152;
    public static final int pan_select = 1879507153;
    public static final int paragraph_space = 1879507154;
    public static final int pause = 1879507155;
    public static final int play = 1879507156;
    public static final int pop_list_shadow = 1879507157;
    public static final int pop_list_shadow_neight = 1879507158;
    public static final int privacy_shadow = 1879507159;
    public static final int read_scroll_arrow = 1879507160;
    public static final int read_seek_bar_drawable = 1879507161;
    public static final int read_seek_bar_progress_drawable = 1879507162;
    public static final int read_slogan = 1879507163;
    public static final int reader_back = 1879507164;
    public static final int reader_page_pendant_bg = 1879507165;
    public static final int seek_bar_progress = 1879507166;
    public static final int seek_bar_progress_src = 1879507167;
    public static final int seek_bar_second_loading = 1879507168;
    public static final int seek_bar_thumb = 1879507169;
    public static final int selector_fee_gift_btn = 1879507170;
    public static final int shape_agree_background = 1879507171;
    public static final int shape_agree_btn_background = 1879507172;
    public static final int shape_cloud_window_bg = 1879507173;
    public static final int shape_fee_gift_btn = 1879507174;
    public static final int shape_fee_gift_btn_pressed = 1879507175;
    public static final int shape_icon_play_pressed = 1879507176;
    public static final int shape_read_bg_item_circle = 1879507177;
    public static final int shape_read_bg_item_oval = 1879507178;
    public static final int shape_read_bg_item_rectangle = 1879507179;
    public static final int shape_read_font_bg = 1879507180;
    public static final int shape_toast_bg = 1879507181;
    public static final int slidingtab_shape_red_point = 1879507182;
    public static final int textfield_default_alpha = 1879507183;
    public static final int theme_content_background = 1879507184;
    public static final int theme_statusbar_background = 1879507185;
    public static final int theme_window_background = 1879507186;
    public static final int titlebar_navi_back_icon = 1879507187;
    public static final int titlebar_navi_back_icon_pressed = 1879507188;
    /**
     * This holds the ID of a drawable named transparent, not a colour or alpha value. Use it only
     * where a drawable resource ID is accepted.
     */
    public static final int transparent = 1879507189;
    public static final int tree_less = 1879507190;
    public static final int tree_open = 1879507191;
    public static final int tts_arrow_next = 1879507192;
    public static final int tts_changeprogress_day = 1879507193;
    public static final int tts_changeprogress_night = 1879507194;
    public static final int tts_newvoice = 1879507195;
    public static final int tts_player_control_loading = 1879507196;
    public static final int tts_route = 1879507197;
    public static final int tts_selected = 1879507198;
    public static final int tts_upback = 1879507199;
    public static final int video_in_book_board = 1879507200;
    public static final int vip_rightarrow = 1879507201;
    public static final int voice_play_control_seek_style = 1879507202;
    public static final int voice_seek_bar_background = 1879507203;
    public static final int voice_seek_bar_progress_src = 1879507204;
    public static final int voice_seek_bar_second_loading = 1879507205;
    public static final int vote = 1879507206;
    public static final int voted = 1879507207;

    /**
     * The private constructor and the final modifier keep this class a pure holder of constants.
     * It is never instantiated or subclassed.
     */
    private R$drawable() {}
}
