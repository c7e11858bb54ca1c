package com.torbedor.iReader.common;

/**
 * Constant holder for view ids. It is final and its constructor is private, so it is never
 * subclassed or instantiated. Code reads the fields directly.
 */
public final class R$id {
    /**
     * Every field is a static final int with a constant initializer, so javac copies the number
     * into each class that reads it. If a value here changes, classes compiled against the old one
     * keep the old number until they are rebuilt. The two can then disagree with no error at
     * compile or load time.
     */
    public static final int ID__plugin_ctrl_skbProgress = 1879572480;
    public static final int ID__plugin_left = 1879572481;
    public static final int ID__plugin_right = 1879572482;
    public static final int ID__plugin_subject = 1879572483;
    public static final int ID__plugin_subject_value = 1879572484;
    /**
     * The numbers are not consecutive; after 1879572485 the next value is 1879572519. A value must
     * match the resource table the layouts were compiled against. A new value therefore cannot be
     * taken from an unused integer between two entries, and renumbering to close the space would
     * break lookups that use the compiled numbers.
     */
    public static final int Rel_submit_commit = 1879572485;
    /**
     * Names are used as they stand, including spelling. The field name is what source code writes
     * after R$id, so renaming a field means renaming every reference to it.
     */
    public static final int accordion = 1879572519;
    public static final int adjacent = 1879572525;
    public static final int agreeContent = 1879572526;
    public static final int agreeToPrivacyAgreement = 1879572527;
    public static final int alert_progressBar_id = 1879572528;
    public static final int alert_text_show_id = 1879572529;
    public static final int aliquot_ex = 1879572530;
    public static final int all = 1879572531;
    public static final int auto_speed = 1879572533;
    public static final int back = 1879572534;
    public static final int book_author = 1879572537;
    public static final int book_cover = 1879572538;
    public static final int book_desc = 1879572539;
    public static final int book_name = 1879572540;
    public static final int book_read_button = 1879572541;
    public static final int book_read_slogan = 1879572542;
    public static final int book_read_slogan_text = 1879572543;
    public static final int book_tip = 1879572544;
    public static final int book_video_controler_duration_time = 1879572545;
    public static final int book_video_controler_full = 1879572546;
    public static final int book_video_controler_play = 1879572547;
    public static final int book_video_controler_played_time = 1879572548;
    public static final int book_video_controler_seekbar = 1879572549;
    public static final int book_video_seek_layout = 1879572550;
    public static final int book_view_audio_play = 1879572551;
    public static final int book_view_audio_stop = 1879572552;
    public static final int bookview = 1879572553;
    public static final int bookview_back = 1879572554;
    public static final int bottom_line = 1879572557;
    public static final int bottom_to_top = 1879572558;
    public static final int brief_info = 1879572559;
    public static final int brower_txt_id = 1879572560;
    /**
     * btn_cancel and btn_cancel2 are separate constants with separate values (1879572561 and
     * 1879572562). The same holds for line and line1, and for other pairs that differ only by a
     * trailing digit. Code must use the one whose value matches the view it wants.
     */
    public static final int btn_cancel = 1879572561;
    public static final int btn_cancel2 = 1879572562;
    public static final int btn_center = 1879572563;
    public static final int btn_next_play = 1879572564;
    public static final int btn_notification_exit = 1879572565;
    public static final int btn_notification_play = 1879572566;
    public static final int btn_pre_play = 1879572567;
    public static final int btn_yes = 1879572568;
    public static final int buttom_first = 1879572569;
    public static final int buttom_second = 1879572570;
    public static final int cancel_select = 1879572571;
    public static final int center = 1879572572;
    public static final int chapViewPager = 1879572576;
    public static final int chap_list_div = 1879572577;
    public static final int chap_list_group = 1879572578;
    public static final int chap_list_title = 1879572579;
    public static final int chap_list_title_arrow = 1879572580;
    public static final int chap_list_top_divider = 1879572581;
    public static final int chap_name = 1879572582;
    public static final int chapter_name = 1879572583;
    public static final int chapter_name_txt = 1879572584;
    public static final int checkbox_chap = 1879572585;
    public static final int checkbox_chap_group = 1879572586;
    public static final int checkbox_container = 1879572587;
    public static final int circle = 1879572589;
    public static final int close_btn = 1879572590;
    public static final int color_layout = 1879572592;
    public static final int commit_guide_line = 1879572593;
    public static final int content = 1879572594;
    public static final int content_recycler_view = 1879572595;
    public static final int content_view = 1879572596;
    public static final int cubein = 1879572597;
    public static final int cubeout = 1879572598;
    public static final int date = 1879572599;
    public static final int decelerate = 1879572600;
    public static final int delete_content_show = 1879572601;
    public static final int delete_source_checkbox = 1879572602;
    public static final int delete_source_show = 1879572603;
    public static final int dialog_pay_close_btn = 1879572605;
    public static final int dict_baidu = 1879572606;
    public static final int dict_by = 1879572607;
    public static final int dict_content = 1879572608;
    public static final int dict_lang = 1879572609;
    public static final int dict_pron = 1879572610;
    public static final int dict_scroll = 1879572611;
    public static final int dict_search_rl = 1879572612;
    public static final int dict_text = 1879572613;
    public static final int dict_title = 1879572614;
    public static final int dict_top_divider = 1879572615;
    public static final int disable = 1879572618;
    public static final int discount_content = 1879572620;
    public static final int discount_layout2 = 1879572621;
    public static final int discount_layout3 = 1879572622;
    public static final int discount_left_text = 1879572623;
    public static final int discount_left_text1 = 1879572624;
    public static final int discount_left_text2 = 1879572625;
    public static final int discount_left_text3 = 1879572626;
    public static final int discount_right_text = 1879572627;
    public static final int discount_right_text1 = 1879572628;
    public static final int discount_right_text2 = 1879572629;
    public static final int discount_right_text3 = 1879572630;
    public static final int discount_title = 1879572631;
    public static final int divide_line = 1879572632;
    public static final int divider = 1879572633;
    public static final int empty_and_loading_view = 1879572634;
    public static final int eyes_protect_ll = 1879572639;
    public static final int fill = 1879572640;
    public static final int fixed = 1879572642;
    public static final int fl_full_layout = 1879572643;
    public static final int fl_item_expand_btn = 1879572644;
    public static final int fl_scroll_layout = 1879572645;
    public static final int fliphorizontal = 1879572647;
    public static final int flipvertical = 1879572648;
    public static final int float_delete = 1879572649;
    public static final int float_pic = 1879572650;
    public static final int footer = 1879572651;
    public static final int gallery_viewpager = 1879572653;
    public static final int global_dialog_location_tag = 1879572654;
    public static final int group_title_id = 1879572656;
    public static final int haveTitle = 1879572658;
    public static final int header = 1879572659;
    public static final int highlight_color_selector = 1879572660;
    public static final int highlight_icon_scroll_layout = 1879572661;
    public static final int html_capture_image_bean = 1879572662;
    public static final int html_capture_image_over_time = 1879572663;
    public static final int html_capture_image_path = 1879572664;
    public static final int html_capture_image_type = 1879572665;
    public static final int icon = 1879572666;
    public static final int icon_mark = 1879572668;
    public static final int id_back = 1879572669;
    public static final int id_book_name_rec = 1879572670;
    public static final int id_book_view_container = 1879572671;
    public static final int id_close_bottom_dialog = 1879572672;
    public static final int id_dict_translate_loading = 1879572673;
    public static final int id_iv_cover = 1879572674;
    public static final int id_iv_cover_in_title_row = 1879572675;
    public static final int id_pay_close_confirm_with_default = 1879572676;
    public static final int id_play_controller = 1879572677;
    public static final int id_play_controller_iv_arrow = 1879572678;
    public static final int id_playlist_trends = 1879572679;
    public static final int id_read_menu_seekbar_tracking = 1879572680;
    public static final int id_tts_voice = 1879572681;
    public static final int id_tv = 1879572682;
    public static final int id_tv_vip = 1879572683;
    public static final int idea_dialog_bg_context_view = 1879572684;
    public static final int idea_dialog_bottom_click_layout_down = 1879572685;
    public static final int idea_dialog_bottom_click_layout_up = 1879572686;
    public static final int idea_dialog_listView = 1879572687;
    public static final int idea_dialog_out_list_control = 1879572688;
    public static final int img_author = 1879572689;
    public static final int img_close = 1879572690;
    public static final int img_lock = 1879572691;
    public static final int img_notification_cover = 1879572692;
    public static final int img_vip = 1879572693;
    /**
     * invisible, visible and none are plain int ids like the rest. They do not hold View
     * visibility flags, and comparing them with those flags is meaningless.
     */
    public static final int invisible = 1879572695;
    public static final int is_author = 1879572696;
    public static final int item_asset = 1879572698;
    public static final int item_content_date_id = 1879572699;
    public static final int item_content_id = 1879572700;
    public static final int item_content_p_id = 1879572701;
    public static final int item_div = 1879572702;
    public static final int item_expand_btn = 1879572703;
    public static final int item_time = 1879572704;
    public static final int item_title = 1879572705;
    public static final int iv_author = 1879572707;
    public static final int iv_chap_download = 1879572708;
    public static final int iv_close = 1879572709;
    public static final int iv_dialog = 1879572710;
    public static final int iv_down_arrow = 1879572711;
    public static final int iv_error = 1879572712;
    public static final int iv_export_local = 1879572713;
    public static final int iv_export_other = 1879572714;
    public static final int iv_like = 1879572715;
    public static final int iv_note_self_visible = 1879572716;
    public static final int iv_permission = 1879572717;
    public static final int iv_run_scroll_state = 1879572718;
    public static final int iv_up = 1879572719;
    public static final int iv_voice = 1879572720;
    public static final int iv_voicenew = 1879572721;
    public static final int layoutRoot = 1879572722;
    public static final int layout_dict = 1879572723;
    public static final int layout_notification_btn = 1879572724;
    public static final int layout_read_hight_mid = 1879572725;
    public static final int left_divider = 1879572727;
    public static final int left_to_right = 1879572728;
    public static final int level = 1879572729;
    public static final int like_count = 1879572730;
    public static final int like_count_plus = 1879572731;
    public static final int like_icon = 1879572732;
    public static final int like_root = 1879572733;
    public static final int like_view = 1879572734;
    public static final int line = 1879572735;
    public static final int line1 = 1879572736;
    public static final int linear = 1879572738;
    public static final int linefirst = 1879572739;
    public static final int linesecond = 1879572740;
    public static final int list_id = 1879572741;
    public static final int list_null_show_content_id = 1879572742;
    public static final int list_null_show_img_id = 1879572743;
    public static final int list_scrooll = 1879572744;
    public static final int ll_chap_download = 1879572745;
    public static final int ll_chap_download_inner = 1879572746;
    public static final int ll_checkbox_chap_group = 1879572747;
    public static final int ll_content = 1879572748;
    public static final int ll_export_local = 1879572749;
    public static final int ll_export_menu = 1879572750;
    public static final int ll_export_other = 1879572751;
    public static final int ll_like = 1879572752;
    public static final int ll_menu = 1879572753;
    public static final int ll_quotation = 1879572754;
    public static final int ll_select_all = 1879572755;
    public static final int load_error = 1879572756;
    public static final int load_view = 1879572757;
    public static final int loading_container = 1879572758;
    public static final int loading_error = 1879572759;
    public static final int loading_progress = 1879572760;
    public static final int loading_progress_bar = 1879572761;
    public static final int local_bottom_addbk = 1879572762;
    public static final int menu_auto_scroll_page_type_id = 1879572764;
    public static final int menu_item_image = 1879572765;
    public static final int menu_item_text = 1879572766;
    public static final int name = 1879572767;
    public static final int name_right = 1879572768;
    public static final int never = 1879572769;
    public static final int new_idea_line = 1879572770;
    public static final int new_like_guide_line = 1879572771;
    public static final int night_eyes_ll = 1879572773;
    public static final int noTitle = 1879572774;
    public static final int no_more_data_txt = 1879572775;
    public static final int no_more_view = 1879572776;
    public static final int none = 1879572777;
    public static final int note = 1879572779;
    public static final int note_icon = 1879572780;
    public static final int note_text = 1879572781;
    public static final int notification_switch_view = 1879572785;
    public static final int ok_btn = 1879572786;
    public static final int online_error_btn_retry = 1879572787;
    public static final int online_error_img_retry = 1879572788;
    public static final int online_fee_back = 1879572789;
    public static final int online_fee_frame = 1879572790;
    public static final int online_fee_webview = 1879572791;
    public static final int online_fee_x = 1879572792;
    public static final int online_frame = 1879572793;
    public static final int online_layout = 1879572794;
    public static final int online_title = 1879572795;
    public static final int online_view = 1879572796;
    public static final int parallax = 1879572798;
    public static final int pay_type_all_layout = 1879572800;
    public static final int pay_type_layout1 = 1879572801;
    public static final int pay_type_layout2 = 1879572802;
    public static final int pay_type_layout3 = 1879572803;
    public static final int pay_type_text1 = 1879572804;
    public static final int pay_type_text2 = 1879572805;
    public static final int pay_type_text3 = 1879572806;
    public static final int pin = 1879572808;
    public static final int playentryview_jump_activity = 1879572809;
    public static final int pop_read_chap_list2_header = 1879572810;
    public static final int privacy_scroll_view = 1879572811;
    public static final int privacy_shadow_bottom = 1879572812;
    public static final int privacy_shadow_top = 1879572813;
    public static final int publish_date = 1879572814;
    public static final int quotation = 1879572819;
    public static final int quotation_text = 1879572820;
    public static final int radial = 1879572821;
    public static final int read_back_anim_view = 1879572823;
    public static final int read_back_bookshelf_ll = 1879572824;
    public static final int read_back_bookshelf_text = 1879572825;
    public static final int read_bright_adjust_group_id = 1879572826;
    public static final int read_bright_proeye = 1879572827;
    public static final int read_bright_syslight = 1879572828;
    public static final int read_mark1 = 1879572829;
    public static final int read_mark2 = 1879572830;
    public static final int read_mark_arrow = 1879572831;
    public static final int read_mark_ll = 1879572832;
    public static final int read_mark_text = 1879572833;
    public static final int read_style_light_iv = 1879572834;
    public static final int read_style_light_ll = 1879572835;
    public static final int read_style_light_tv = 1879572836;
    public static final int rec_new_idea = 1879572837;
    public static final int rect = 1879572838;
    public static final int recycler_view_id = 1879572839;
    public static final int rel_idea_bottom = 1879572840;
    public static final int reply = 1879572841;
    public static final int reply_count = 1879572842;
    public static final int reply_root = 1879572843;
    public static final int restart = 1879572844;
    public static final int reverse = 1879572845;
    public static final int right_divider = 1879572847;
    public static final int right_to_left = 1879572850;
    public static final int rl_chap_title = 1879572851;
    public static final int rl_highlight_icon_scroll_layout = 1879572852;
    public static final int rl_root = 1879572853;
    public static final int rotatedown = 1879572855;
    public static final int rotateup = 1879572856;
    public static final int run_scroll_size = 1879572857;
    public static final int run_scroll_state = 1879572858;
    public static final int sc_check = 1879572859;
    public static final int scroll_shadow_left = 1879572861;
    public static final int scroll_shadow_right = 1879572862;
    public static final int scrollable = 1879572863;
    public static final int select_all = 1879572864;
    public static final int select_all_txt = 1879572865;
    public static final int shelf_delete_reason_stub = 1879572866;
    public static final int sliding_tab = 1879572868;
    public static final int sliding_tab_strip_textview = 1879572869;
    public static final int smart = 1879572870;
    public static final int stack = 1879572874;
    public static final int standard = 1879572875;
    public static final int subject = 1879572877;
    public static final int switch_button = 1879572878;
    public static final int system_tv = 1879572879;
    public static final int tablet = 1879572880;
    /**
     * tag_key is an int id like the others. Any code that uses it as a key depends only on its
     * value staying distinct from every other entry here.
     */
    public static final int tag_key = 1879572885;
    public static final int tex_notification_msg = 1879572890;
    public static final int tex_notification_titile = 1879572891;
    public static final int tex_read_highlight_baike = 1879572892;
    public static final int tex_read_highlight_blue = 1879572893;
    public static final int tex_read_highlight_copy = 1879572894;
    public static final int tex_read_highlight_dict = 1879572895;
    public static final int tex_read_highlight_dict_layout = 1879572896;
    public static final int tex_read_highlight_dict_point = 1879572897;
    public static final int tex_read_highlight_err = 1879572898;
    public static final int tex_read_highlight_green = 1879572899;
    public static final int tex_read_highlight_knowledge = 1879572900;
    public static final int tex_read_highlight_line_clear = 1879572901;
    public static final int tex_read_highlight_note = 1879572902;
    public static final int tex_read_highlight_orange = 1879572903;
    public static final int tex_read_highlight_pan = 1879572904;
    public static final int tex_read_highlight_purple = 1879572905;
    public static final int tex_read_highlight_share = 1879572906;
    public static final int tex_read_highlight_transalte = 1879572907;
    public static final int title = 1879572911;
    public static final int toolbar_layout_id = 1879572912;
    public static final int top_shadow = 1879572914;
    public static final int top_to_bottom = 1879572915;
    public static final int tts_top_divider = 1879572916;
    public static final int tvAddBk = 1879572917;
    public static final int tv_accelerate = 1879572918;
    public static final int tv_agreement_agree = 1879572919;
    public static final int tv_agreement_cancel = 1879572920;
    public static final int tv_bottom = 1879572921;
    public static final int tv_bottom2 = 1879572922;
    public static final int tv_bottom_select_all = 1879572923;
    public static final int tv_chap_download = 1879572924;
    public static final int tv_chap_sort = 1879572925;
    public static final int tv_chap_time = 1879572926;
    public static final int tv_chap_update = 1879572927;
    public static final int tv_content = 1879572928;
    public static final int tv_count = 1879572929;
    public static final int tv_count_anim = 1879572930;
    public static final int tv_decelerate = 1879572931;
    public static final int tv_error = 1879572932;
    public static final int tv_export_local = 1879572933;
    public static final int tv_export_other = 1879572934;
    public static final int tv_full = 1879572935;
    public static final int tv_like = 1879572936;
    public static final int tv_msg = 1879572937;
    public static final int tv_order_title = 1879572938;
    public static final int tv_run_scroll_state = 1879572939;
    public static final int tv_scroll = 1879572940;
    public static final int tv_speed_standard = 1879572941;
    public static final int tv_tag_hot = 1879572942;
    public static final int tv_tip = 1879572943;
    public static final int tv_title = 1879572944;
    public static final int tv_up = 1879572945;
    public static final int tv_user = 1879572946;
    public static final int tv_voice = 1879572947;
    public static final int txt_all_idea = 1879572948;
    public static final int txt_commit = 1879572949;
    public static final int txt_commit_context = 1879572950;
    public static final int txt_level = 1879572951;
    public static final int txt_load_book_tip = 1879572952;
    public static final int txt_time = 1879572953;
    public static final int txt_userName = 1879572954;
    public static final int uniform = 1879572955;
    public static final int vertical_divider = 1879572956;
    public static final int view_end = 1879572957;
    public static final int view_line = 1879572958;
    public static final int view_pager = 1879572959;
    public static final int vip = 1879572960;
    public static final int visible = 1879572961;
    public static final int window_buttom_bar = 1879572962;
    public static final int window_title_bar = 1879572963;
    public static final int zoomin = 1879572965;
    public static final int zoomout = 1879572966;
    public static final int zydialog_footer_container = 1879572967;
    public static final int zydialog_header_container = 1879572968;
    public static final int zydialog_outmost_container = 1879572969;
    public static final int zydialog_tag_listener = 1879572970;
    public static final int zydialog_view_container = 1879572971;

    /**
     * Private so the class cannot be instantiated. It has no instance state, and every member is a
     * static constant.
     */
    private R$id() {
    }
}
