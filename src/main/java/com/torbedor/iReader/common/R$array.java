package com.torbedor.iReader.common;

/**
 * Same rule as the other holders: these static final ints are copied into callers at compile time,
 * so a changed value needs every user rebuilt.
 */
public final class R$array {
    /**
     * This block starts at 1879179264, exactly 65536 above the first anim value 1879113728. It
     * runs without gaps to 1879179291 across 28 names, so it never overlaps the anim numbers.
     */
    public static final int alert_btn_account_bindphone = 1879179264;
    public static final int alert_btn_account_level = 1879179265;
    public static final int alert_btn_d = 1879179266;
    public static final int alert_btn_install = 1879179267;
    public static final int alert_btn_login = 1879179268;
    public static final int alert_btn_setting_permission = 1879179269;
    public static final int alert_btn_tip_exit_pcode = 1879179270;
    public static final int alert_btn_tip_install_dict = 1879179271;
    public static final int alert_btn_tip_update_tts = 1879179272;
    public static final int alert_cloud_login = 1879179273;
    public static final int alert_drm_fail_btn = 1879179274;
    public static final int apk_download_wifi_tips = 1879179275;
    public static final int btn_cancel = 1879179276;
    public static final int btn_ok = 1879179277;
    public static final int chap_cache_download = 1879179278;
    public static final int diagnose_net_type = 1879179279;
    public static final int go_setting = 1879179280;
    public static final int gps_setting_btn_d = 1879179281;
    public static final int notification_switch = 1879179282;
    public static final int open_miui_lock_screen_permission = 1879179283;
    public static final int theme_list10 = 1879179284;
    public static final int theme_list3 = 1879179285;
    public static final int theme_list7 = 1879179286;
    public static final int upload_error_btn = 1879179287;
    public static final int voice_local_id = 1879179288;
    public static final int voice_local_name = 1879179289;
    public static final int voice_online_id = 1879179290;
    public static final int voice_online_name = 1879179291;

    private R$array() {
    }
}
