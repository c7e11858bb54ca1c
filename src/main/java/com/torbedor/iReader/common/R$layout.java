package com.torbedor.iReader.common;

/**
 * Holds layout resource IDs for LayoutInflater.inflate or Activity.setContentView. The block runs
 * from 1879703552 (activity_fee) to 1879703625 (zydialog_base_container), which is offset 73. It
 * covers 74 values but declares only 66 fields, because of the gaps noted below. As with the other
 * holders, these literals are inlined into callers at compile time.
 */
public final class R$layout {
    public static final int activity_fee = 1879703552;
    public static final int alert_compat_base = 1879703553;
    public static final int alert_continue_tts = 1879703554;
    public static final int alert_delete_base = 1879703555;
    public static final int alert_net_warn = 1879703556;
    public static final int alert_user_agreement = 1879703557;
    public static final int base_text_progress = 1879703558;
    public static final int book_video_controler_layout = 1879703559;
    public static final int book_view_audio_layout = 1879703560;
    public static final int bookview_load_next_book = 1879703561;
    public static final int bookview_loadding = 1879703562;
    public static final int bookview_menu = 1879703563;
    public static final int bottom_navi_common = 1879703564;
    /**
     * The ID 1879703565, between bottom_navi_common and browser_txt, has no field here.
     */
    public static final int browser_txt = 1879703566;
    public static final int common_checkbox = 1879703567;
    /**
     * The ID 1879703568 is skipped as well.
     */
    public static final int delete_content_check = 1879703569;
    public static final int dialog_global = 1879703570;
    public static final int dialog_list_item = 1879703571;
    public static final int dialog_pay_close_confirm = 1879703572;
    public static final int dialog_read_book_clipboard = 1879703573;
    public static final int fee_get_discount_layout = 1879703574;
    public static final int fee_get_discount_layout2 = 1879703575;
    public static final int float_group_layout = 1879703576;
    public static final int guide_tts_newvoice = 1879703577;
    public static final int guide_tts_route = 1879703578;
    public static final int item_checkbox = 1879703579;
    public static final int list_item_idea = 1879703580;
    public static final int local_note_item_layout = 1879703581;
    public static final int menu_item = 1879703582;
    public static final int new_idea_item_layout = 1879703583;
    public static final int new_idea_layout = 1879703584;
    public static final int notebook_chap_item = 1879703585;
    /**
     * The IDs jump here from 1879703585 to 1879703592. The six values in between have no field in
     * this class.
     */
    public static final int online = 1879703592;
    public static final int online_error = 1879703593;
    public static final int online_fee = 1879703594;
    public static final int picture_transfer_viewpager = 1879703595;
    public static final int plugin_default_box_subject = 1879703596;
    public static final int plugin_view_seekbar = 1879703597;
    public static final int pop_adjust_bottom = 1879703598;
    public static final int pop_adjust_bright = 1879703599;
    public static final int pop_adjust_bright_new = 1879703600;
    public static final int pop_auto_scroll = 1879703601;
    public static final int pop_read_chap_item = 1879703602;
    public static final int pop_read_chap_list2 = 1879703603;
    public static final int pop_read_chap_list2_header = 1879703604;
    public static final int pop_read_chap_list_pager = 1879703605;
    public static final int pop_read_chap_list_pager_ext = 1879703606;
    public static final int pop_read_chap_list_pager_ext_tts = 1879703607;
    public static final int pop_read_chap_notes_footer_layout = 1879703608;
    public static final int pop_read_chap_notes_layout = 1879703609;
    public static final int pop_read_mark_item = 1879703610;
    public static final int pop_read_tts_voice = 1879703611;
    public static final int read_highlight_dict_item = 1879703612;
    public static final int read_highlight_menu = 1879703613;
    public static final int read_pre_layout = 1879703614;
    public static final int swithcompat_view_check_land = 1879703615;
    public static final int swithcompat_view_check_line = 1879703616;
    public static final int toast = 1879703617;
    public static final int tree_line = 1879703618;
    public static final int tts_notification_bar = 1879703619;
    /**
     * The _emui variant is one above tts_notification_bar. It is a separate layout, chosen by the
     * caller.
     */
    public static final int tts_notification_bar_emui = 1879703620;
    public static final int tts_voice_item = 1879703621;
    public static final int window_base = 1879703622;
    public static final int wonderful_note_item_layout = 1879703623;
    public static final int wonderful_note_switch_layout = 1879703624;
    public static final int zydialog_base_container = 1879703625;

    /**
     * The private constructor prevents instances; the class only carries constants.
     */
    private R$layout() {}
}
