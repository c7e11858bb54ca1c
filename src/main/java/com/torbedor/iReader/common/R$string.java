package com.torbedor.iReader.common;

/**
 * Holds the int IDs of the string resources used by this package. Each value is only a key into
 * the loaded resource table, and the text itself lives in that table. Every field is a static
 * final int set from a literal, so Java copies the number into each class that reads it. Changing
 * a value here does not reach callers that are already built until they are recompiled. A value
 * that no longer matches its entry in the resource table resolves to the wrong string or to none.
 */
public final class R$string
{

    /**
     * Every ID packs three parts. The top byte 0x70 is the package, the next byte 0x0D is the type
     * shared by all strings here, and the low 16 bits are the entry index. Here 0x700D0001 gives
     * package 0x70, type 0x0D, entry 1. A lookup such as getString(id) succeeds only if the loaded
     * table declares package 0x70 with these entries. An app's own table usually uses package
     * 0x7F, so these IDs would not match it. The package byte is below 0x80, so every value here
     * is positive. 0x700D0000 is 1879900160, and none of them is 0.
     */
    public static final int ReadProg_Page = 0x700D0001;
    public static final int ReadProg_Percent = 0x700D0002;
    public static final int account_auth_fail = 0x700D0005;
    public static final int account_bindphone = 0x700D0006;
    public static final int add_book = 0x700D0008;
    public static final int add_bookshelf_succ = 0x700D0009;
    public static final int apk_download_tips = 0x700D000b;
    public static final int apk_download_tips_wifi = 0x700D000c;
    public static final int app_name = 0x700D000d;
    public static final int append_chap_fail = 0x700D000e;
    public static final int ask_tital = 0x700D000f;
    public static final int authorize_sucess = 0x700D0011;
    public static final int avart_frame_select = 0x700D0012;
    public static final int backup_data = 0x700D0013;
    public static final int backup_error = 0x700D0014;
    public static final int backup_success = 0x700D0015;
    public static final int book_brackets = 0x700D0016;
    public static final int book_detail_unknow_info = 0x700D0017;
    public static final int book_download_complete_tip = 0x700D0018;
    public static final int book_forbiden_tts = 0x700D0019;
    public static final int book_out_of_stock = 0x700D001b;
    public static final int book_pre_read_tts = 0x700D001c;
    public static final int book_pull_down_add_bookmark = 0x700D001d;
    public static final int book_pull_down_remove_bookmark = 0x700D001e;
    public static final int book_pull_up_back = 0x700D001f;
    public static final int book_release_add_bookmark = 0x700D0020;
    public static final int book_release_back = 0x700D0021;
    public static final int book_release_remove_bookmark = 0x700D0022;
    public static final int book_video_failure = 0x700D0024;
    public static final int book_video_trun_off_other = 0x700D0025;
    public static final int booklist_detail_deploy = 0x700D0026;
    public static final int booklist_detail_do_like_fail = 0x700D0027;
    public static final int booklist_detail_up = 0x700D0028;
    public static final int bookshelf_exit_tip = 0x700D002b;
    public static final int bookshelf_sync_unfound_book = 0x700D002c;
    public static final int btn_cancel = 0x700D002d;
    public static final int btn_login = 0x700D002e;
    public static final int btn_ok = 0x700D002f;
    public static final int buy_sucess = 0x700D0030;
    public static final int cancel = 0x700D0035;
    public static final int chap_download_buy_fail = 0x700D0036;
    public static final int chap_download_fee_infor = 0x700D0038;
    public static final int chap_download_ing = 0x700D0039;
    public static final int chap_download_progress = 0x700D003a;
    public static final int chap_download_success = 0x700D003b;
    public static final int chapter_accept_fail = 0x700D003c;
    public static final int chapter_page_load_error = 0x700D003d;
    public static final int choose_title = 0x700D003e;
    public static final int cloud_bind_phone_msg = 0x700D003f;
    public static final int cloud_my_notebook_Export_SUC = 0x700D0040;
    public static final int cloud_my_notebook_daochu_local = 0x700D0041;
    public static final int cloud_my_notebook_daochu_other = 0x700D0042;
    public static final int dealing_tip = 0x700D0044;
    public static final int detail_vote_cancel_fail = 0x700D0046;
    public static final int detail_vote_cancel_success = 0x700D0047;
    public static final int detail_vote_fail = 0x700D0048;
    public static final int detail_vote_success = 0x700D0049;
    public static final int dialog_forward_start = 0x700D004a;
    public static final int dialog_i_know = 0x700D004b;
    public static final int dialog_idea_content_phone = 0x700D004c;
    public static final int dialog_menu_read_bright = 0x700D004d;
    public static final int dialog_menu_read_setting = 0x700D004e;
    public static final int dict_dlg_has_update_message = 0x700D004f;
    public static final int dict_dlg_notinstall_message = 0x700D0050;
    public static final int dict_dlg_restmind_title = 0x700D0051;
    public static final int download = 0x700D0052;
    public static final int download_complete = 0x700D0053;
    public static final int download_delete = 0x700D0054;
    public static final int download_fail = 0x700D0055;
    public static final int download_menu_delete = 0x700D0056;
    public static final int download_net_error_tips = 0x700D0057;
    public static final int download_progress = 0x700D0058;
    public static final int download_text_success = 0x700D0059;
    public static final int drm_alubum_requst_token_fail = 0x700D005a;
    public static final int drm_error_dialog_neutral = 0x700D005c;
    public static final int drm_error_dialog_neutral1 = 0x700D005d;
    public static final int drm_error_dialog_positive = 0x700D005e;
    public static final int drm_error_dialog_single_btn = 0x700D005f;
    public static final int drm_error_vip_listen_expired = 0x700D0060;
    public static final int export_note_null = 0x700D0064;
    public static final int eyes_protect_start_title = 0x700D0065;
    public static final int eyes_protect_stop_title = 0x700D0066;
    public static final int feedback_false = 0x700D0067;
    public static final int file_add2shelf = 0x700D0069;
    public static final int file_add2shelf_gray = 0x700D006a;
    public static final int file_download_size_error = 0x700D006b;
    public static final int flip_mode_full = 0x700D006c;
    public static final int flip_mode_null = 0x700D006d;
    public static final int flip_mode_page = 0x700D006e;
    public static final int flip_mode_scroll = 0x700D006f;
    public static final int flip_mode_translate = 0x700D0070;
    public static final int hava_update_book = 0x700D0071;
    public static final int high_line_delete = 0x700D0074;
    public static final int high_line_dict_baidu = 0x700D0076;
    public static final int high_line_dict_by = 0x700D0077;
    public static final int high_line_idea = 0x700D0079;
    public static final int high_line_update_idea = 0x700D007d;
    public static final int huafubao_install_tip = 0x700D007e;
    public static final int idea_delete_all = 0x700D007f;
    public static final int idea_from_chapter = 0x700D0080;
    public static final int idea_loading_end = 0x700D0081;
    public static final int idea_loading_error = 0x700D0082;
    public static final int install_fail = 0x700D0084;
    public static final int install_hfb = 0x700D0085;
    public static final int install_office_plugin = 0x700D0086;
    public static final int install_pdf_plugin = 0x700D0087;
    public static final int install_success = 0x700D0088;
    public static final int install_zfb = 0x700D0089;
    public static final int loading_order = 0x700D008b;
    public static final int local_item_delete = 0x700D008e;
    public static final int login = 0x700D008f;
    public static final int login_tip = 0x700D0099;
    public static final int mark_clear = 0x700D009c;
    public static final int mark_delete = 0x700D009d;
    public static final int may_not_work_in_split_window = 0x700D009f;
    public static final int menu_auto_scroll_page_type1 = 0x700D00a0;
    public static final int menu_auto_scroll_page_type2 = 0x700D00a1;
    public static final int menu_setting_read_directory = 0x700D00a4;
    public static final int menu_setting_read_mode_day = 0x700D00a5;
    public static final int menu_setting_read_mode_night = 0x700D00a6;
    public static final int need_web_browser = 0x700D00a9;
    public static final int network_invalid = 0x700D00aa;
    public static final int night1 = 0x700D00ab;
    public static final int night_snackbar_action = 0x700D00ac;
    public static final int night_snackbar_message = 0x700D00ad;
    public static final int no_storage = 0x700D00b0;
    public static final int no_wifi_tip = 0x700D00b1;
    public static final int notes_clear = 0x700D00b2;
    public static final int notes_delete = 0x700D00b3;
    public static final int notes_rename = 0x700D00b4;
    public static final int oder_fail = 0x700D00b8;
    public static final int online_back_restore = 0x700D00b9;
    public static final int online_back_up = 0x700D00ba;
    public static final int online_net_error_tip = 0x700D00bb;
    public static final int open_book_drm_no_net = 0x700D00bc;
    public static final int open_book_fail = 0x700D00bd;
    public static final int open_book_no_author = 0x700D00be;
    public static final int open_book_no_sdcard = 0x700D00bf;
    public static final int opening_tip = 0x700D00c0;
    public static final int pack_accept_fail = 0x700D00c1;
    public static final int pack_accept_success = 0x700D00c2;
    public static final int pageturn_effect_full_value = 0x700D00c3;
    public static final int pageturn_effect_null_value = 0x700D00c4;
    public static final int pageturn_effect_page_value = 0x700D00c5;
    public static final int pageturn_effect_scroll_value = 0x700D00c6;
    public static final int pageturn_effect_translate_value = 0x700D00c7;
    /**
     * Worked example: 0x700D00c8 splits into package 0x70, type 0x0D, entry 0x00C8, which is index
     * 200. A new string needs its own index, unused by any other field, and the same index in the
     * resource table.
     */
    public static final int paging = 0x700D00c8;
    public static final int pay_result_fail_net_error = 0x700D00c9;
    public static final int pay_result_fail_user_cancel = 0x700D00ca;
    public static final int permission_setting = 0x700D00cb;
    public static final int play_tip = 0x700D00d0;
    public static final int plugin_extract_fail = 0x700D00d1;
    public static final int plugin_uninstalling = 0x700D00d2;
    public static final int pop_chap_list_no_local_note_txt = 0x700D00d3;
    public static final int pop_chap_list_no_notes = 0x700D00d4;
    public static final int quit_auto_read = 0x700D00d8;
    public static final int quit_auto_read_toast = 0x700D00d9;
    public static final int read_bz = 0x700D00db;
    public static final int read_chap = 0x700D00dc;
    public static final int read_chap_error_delete_content = 0x700D00dd;
    public static final int read_clear = 0x700D00de;
    public static final int read_custom_bgColor = 0x700D00e0;
    public static final int read_custom_fontColor = 0x700D00e1;
    public static final int read_idea = 0x700D00e4;
    public static final int read_line = 0x700D00e5;
    public static final int read_mark = 0x700D00e6;
    public static final int refresh_tip = 0x700D00e7;
    public static final int refresh_tip_error = 0x700D00e8;
    public static final int reminder_update_fail = 0x700D00e9;
    public static final int remove_book = 0x700D00ea;
    public static final int report_error_default_tip = 0x700D00eb;
    public static final int report_error_upload_tick = 0x700D00ec;
    public static final int report_error_upload_tip = 0x700D00ed;
    public static final int report_mistake_ok = 0x700D00ee;
    public static final int report_upload_fail = 0x700D00ef;
    public static final int report_upload_no_net = 0x700D00f0;
    public static final int response_download_fee_sync_added = 0x700D00f1;
    public static final int response_download_task_added = 0x700D00f2;
    public static final int restore_error = 0x700D00f3;
    public static final int restore_success = 0x700D00f4;
    public static final int setting_flyme_open_protect_eyes_text = 0x700D00f7;
    public static final int setting_flyme_open_protect_eyes_title = 0x700D00f8;
    public static final int setting_miui_open_protect_eyes_text = 0x700D00f9;
    public static final int setting_miui_open_protect_eyes_title = 0x700D00fa;
    public static final int setting_protect_eyes_model_text = 0x700D00fb;
    public static final int setting_read_bright = 0x700D00fc;
    public static final int sms_login_fail = 0x700D00fd;
    public static final int sms_login_succ = 0x700D00fe;
    public static final int storage_not_min_freeSpcae = 0x700D0101;
    public static final int str_book_out = 0x700D0102;
    public static final int str_tts_failed = 0x700D0103;
    public static final int str_tts_play_failed = 0x700D0104;
    public static final int str_tts_return_tips = 0x700D0105;
    public static final int str_unlock_success = 0x700D0106;
    public static final int str_vip_success = 0x700D0107;
    public static final int str_voice_need_pay = 0x700D0108;
    public static final int tanks_tip_all_delete_mark = 0x700D0112;
    public static final int tanks_tip_all_delete_note = 0x700D0113;
    public static final int tanks_tip_confirm_download_office = 0x700D0114;
    public static final int tanks_tip_confirm_download_pdf = 0x700D0115;
    public static final int theme_default_category = 0x700D0116;
    public static final int theme_default_title = 0x700D0117;
    public static final int timing = 0x700D0118;
    public static final int tip_already_first_page = 0x700D0119;
    public static final int tip_already_last_page = 0x700D011a;
    public static final int tip_book_chap_loading = 0x700D011c;
    public static final int tip_book_no_chap = 0x700D011d;
    public static final int tip_book_no_mark = 0x700D011e;
    public static final int tip_confirm_update_pdf = 0x700D011f;
    public static final int tip_loading = 0x700D0120;
    public static final int tip_mulitwindow_mode_limit_m = 0x700D0121;
    public static final int tip_net_error = 0x700D0122;
    public static final int tip_no_longpress_on_scroll = 0x700D0125;
    public static final int tip_online_internet_error = 0x700D0126;
    public static final int tip_openbook_copyright_fail = 0x700D0127;
    public static final int tip_openbook_fail = 0x700D0128;
    public static final int tip_openbook_fail_drm_expired = 0x700D0129;
    public static final int tip_openbook_fail_drm_invalid = 0x700D012a;
    public static final int tip_openbook_fail_drm_net_invalid = 0x700D012b;
    public static final int tip_openbook_fail_drm_no_timestamp = 0x700D012c;
    public static final int tip_openbook_fail_drm_usr_invalid = 0x700D012d;
    public static final int tip_openbook_fail_nosupport = 0x700D012e;
    public static final int tip_scroll_speed = 0x700D012f;
    public static final int tip_sdcard_error = 0x700D0130;
    public static final int title_ask_permission_overlay = 0x700D0131;
    public static final int tts_already_is_first_chapter = 0x700D0132;
    public static final int tts_already_is_last_chapter = 0x700D0133;
    public static final int tts_baidi_local_voice = 0x700D0134;
    public static final int tts_baidi_online_voice = 0x700D0135;
    public static final int tts_dlg_restmind_title = 0x700D0136;
    public static final int tts_need_fee = 0x700D0137;
    public static final int tts_plg_init_progress = 0x700D0138;
    public static final int tts_tip_auto_switch_local = 0x700D0139;
    public static final int tts_tip_init_tts_fail = 0x700D013a;
    public static final int txt_bottom_idea_count = 0x700D013b;
    public static final int uninstall_failed = 0x700D013c;
    public static final int upload_file = 0x700D013f;
    public static final int upload_icon_msg_error = 0x700D0140;
    public static final int upload_icon_take_local = 0x700D0141;
    public static final int upload_icon_take_photo = 0x700D0142;
    public static final int user_agreement_bottom1 = 0x700D0144;
    public static final int user_agreement_bottom2 = 0x700D0145;
    public static final int video_network_error = 0x700D0148;
    public static final int video_network_not_wifi = 0x700D0149;
    public static final int waiting_backup = 0x700D014a;
    public static final int waiting_restore = 0x700D014b;
    public static final int warn_network_not_wifi = 0x700D014c;
    public static final int weixin_has_in_bookshelf_tip = 0x700D014d;
    public static final int weixin_has_in_local_tip = 0x700D014e;
    public static final int yd_more_translate = 0x700D0151;
    public static final int zhifubao_body = 0x700D0152;
    public static final int zhifubao_install_error_no_sdcard = 0x700D0153;
    public static final int zhifubao_install_tip = 0x700D0154;
    public static final int zhifubao_subject = 0x700D0155;
    public static final int zz_dialog_permission_title = 0x700D0156;
    public static final int zz_tip_msg_permission_phone = 0x700D0158;
    public static final int zz_tip_msg_permission_phone1 = 0x700D0159;
    public static final int zz_tip_msg_permission_request_calendar = 0x700D015a;
    public static final int zz_tip_msg_permission_request_camera = 0x700D015b;
    public static final int zz_tip_msg_permission_request_overlay = 0x700D015c;
    public static final int zz_tip_msg_permission_request_sendsms = 0x700D015d;
    public static final int zz_tip_msg_permission_request_write_setting = 0x700D015e;
    public static final int zz_tip_msg_permission_sdcard = 0x700D015f;
    public static final int zz_tip_msg_permission_sdcard1 = 0x700D0160;
    public static final int zz_tip_msg_permission_text = 0x700D0161;
    public static final int zz_tip_msg_permission_text1 = 0x700D0162;
    public static final int zz_tip_msg_permission_write_setting = 0x700D0163;
    /**
     * From here on, fields follow neither name order nor index order, and this one takes entry 0,
     * the lowest index. Declaration order has no effect on lookups, because each constant carries
     * its own full ID. Moving fields around is harmless, but changing a number is not.
     */
    public static final int Light_Sys = 0x700D0000;
    public static final int account_saft_risk_tip = 0x700D0007;
    public static final int add_to_bookshelf = 0x700D000a;
    public static final int authorize_failure = 0x700D0010;
    /**
     * This field sits in the string class, so it holds the ID of a string resource, not a length.
     * Reading a limit from it means calling getString first and then parsing the result. Using the
     * int directly as a count would yield a number near 1.88 billion.
     */
    public static final int edit_text_max_input_length = 0x700D0062;
    public static final int exit_reading = 0x700D0063;
    public static final int login_pwd_format_error = 0x700D0098;
    public static final int bookshelf_add_local_book = 0x700D0029;
    public static final int drm_error_vip_red_expired = 0x700D0061;
    public static final int bookshelf_dialog_delete_book = 0x700D002a;
    public static final int book_list__create_book_list__error = 0x700D001a;
    public static final int about_legal_provision = 0x700D0003;
    public static final int login_with_pwd = 0x700D009b;
    public static final int login_with_pcode = 0x700D009a;
    public static final int loading = 0x700D008a;
    public static final int login_password_tip = 0x700D0097;
    /**
     * These error-message entries are listed at indices 0x94, 0x93 and 0x92, in descending order.
     * Each name with a numeric suffix is its own resource with its own ID, not a variant picked at
     * run time.
     */
    public static final int login_errno__1 = 0x700D0094;
    public static final int login_errno_30001_1 = 0x700D0093;
    public static final int login_errno_30001 = 0x700D0092;
    public static final int login_bind_phone_fail_switch = 0x700D0090;
    public static final int login_change_pwd_fail_switch = 0x700D0091;
    public static final int chap_download_cache_tip = 0x700D0037;
    public static final int book_slogan = 0x700D0023;
    public static final int no_net = 0x700D00ae;
    public static final int no_sdcard = 0x700D00af;
    public static final int notification_switch_dialog_msg = 0x700D00b5;
    public static final int notification_switch_dialog_msg_overstatus = 0x700D00b6;
    public static final int soft_update_des_title = 0x700D00ff;
    public static final int tip_net_error_setting = 0x700D0123;
    public static final int tip_no_Net = 0x700D0124;
    /**
     * updated and update_tip have near-identical names but sit at neighbouring indices 0x13e and
     * 0x13d. Mixing them up shows the other message and raises no error, since both are valid IDs.
     */
    public static final int updated = 0x700D013e;
    public static final int update_tip = 0x700D013d;
    public static final int read_fee_receive_error = 0x700D00e2;
    public static final int read_fee_receiving = 0x700D00e3;
    public static final int read_color = 0x700D00df;
    /**
     * The tab labels use entries 0x109 through 0x111, but they are declared out of index order.
     * Code that needs a tab's label must refer to the field by name. Deriving an ID by adding an
     * offset to another tab's ID assumes an ordering that these declarations do not show.
     */
    public static final int tab_post_flow = 0x700D010e;
    public static final int tab_publish = 0x700D010f;
    public static final int tab_welfare = 0x700D0111;
    public static final int tab_live = 0x700D010b;
    public static final int tab_vip = 0x700D0110;
    public static final int tab_me = 0x700D010c;
    public static final int tab_novel = 0x700D010d;
    public static final int tab_bookshelf = 0x700D0109;
    public static final int tab_bookstore = 0x700D010a;
    public static final int progressing = 0x700D00d6;
    public static final int privacy_policy = 0x700D00d5;
    public static final int menu_eyes_protect = 0x700D00a3;
    public static final int menu_exit_atuo_scroll = 0x700D00a2;
    public static final int notification_switch_dialog_title = 0x700D00b7;
    public static final int need_agree_privacy_agreement_get_code = 0x700D00a8;
    public static final int need_agree_privacy_agreement = 0x700D00a7;
    public static final int read_agreement = 0x700D00da;
    public static final int phone_number_not_register_tip = 0x700D00cd;
    public static final int phone_time_dialog_tip = 0x700D00ce;
    public static final int phone_time_modify = 0x700D00cf;
    public static final int phone_number_not_register = 0x700D00cc;
    public static final int tip_auto_scroll = 0x700D011b;
    public static final int search_already_last = 0x700D00f6;
    public static final int search_already_first = 0x700D00f5;
    public static final int weixin_not_install_or_support = 0x700D014f;
    /**
     * The pay-support messages come in numbered pairs, and the pairs hold separate IDs at entries
     * 0x31 to 0x34. Showing a full message may need both parts of a pair, each looked up on its
     * own.
     */
    public static final int can_not_support_wx_pay2 = 0x700D0034;
    public static final int can_not_support_wx_pay1 = 0x700D0033;
    public static final int can_not_support_qq_pay2 = 0x700D0032;
    public static final int can_not_support_qq_pay1 = 0x700D0031;
    public static final int wether_add_shelf = 0x700D0150;
    public static final int accelerate = 0x700D0004;
    public static final int cloud_my_notebook_edit_daochu = 0x700D0043;
    public static final int decelerate = 0x700D0045;
    public static final int drm_error_dialog_free_read = 0x700D005b;
    public static final int feedback_ok = 0x700D0068;
    public static final int high_line_baike = 0x700D0072;
    public static final int high_line_copy = 0x700D0073;
    public static final int high_line_dict = 0x700D0075;
    public static final int high_line_error = 0x700D0078;
    public static final int high_line_knowledge = 0x700D007a;
    public static final int high_line_share = 0x700D007b;
    public static final int high_line_translate = 0x700D007c;
    public static final int idea_loading_fail = 0x700D0083;
    public static final int local_bottom_count = 0x700D008c;
    public static final int local_has_selected = 0x700D008d;
    public static final int login_fail_tip = 0x700D0095;
    public static final int login_login = 0x700D0096;
    public static final int market_pause = 0x700D009e;
    public static final int public_select_all = 0x700D00d7;
    public static final int user_agreement_agree = 0x700D0143;
    public static final int user_agreement_refuse = 0x700D0146;
    public static final int user_agreement_title = 0x700D0147;
    /**
     * This is the last field declared, but not the highest index. The highest entry is 0x163,
     * index 355, on zz_tip_msg_permission_write_setting, so a new index must be chosen by checking
     * all values, not by incrementing the last line.
     */
    public static final int zz_net_warn = 0x700D0157;

    /**
     * The private constructor and the final class keep this a pure holder of constants. No
     * instances or subclasses can exist, and everything is reached through the static fields.
     * Because the fields are compile-time constants, callers can also use them as case labels in a
     * switch.
     */
    private R$string()
    {
    }
}
