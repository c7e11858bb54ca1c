package com.torbedor.iReader.common;

public final class R {
    /**
     * Each field is a compile-time constant, so callers compile the number itself into their own code.
     * Changing a value here without rebuilding those callers leaves them using the old number.
     */
    public static final class anim {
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
        private anim() {
        }
    }

    /**
     * Same rule as the other holders: these static final ints are copied into callers at compile time,
     * so a changed value needs every user rebuilt.
     */
    public static final class array {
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

        private array() {
        }
    }

    /**
     * This block starts at 1879244800, 65536 above the first array value. Names appear in ASCII order,
     * so the capitalized ones (Background through Value) come before every lowercase name.
     */
    public static final class attr {
        /**
         * Capitalized names are separate constants from their lowercase look-alikes. Type is
         * 1879244815 but type is 1879245142, and ItemContent, BorderColor and BorderWidth differ from
         * item_content, border_color and border_width. Java names are case-sensitive, so the wrong
         * spelling still compiles and yields a different value.
         */
        public static final int Background = 1879244800;
        public static final int BorderColor = 1879244801;
        public static final int BorderWidth = 1879244802;
        public static final int BorderWidthFloat = 1879244803;
        public static final int CircleBorderColor = 1879244804;
        public static final int CircleBorderWidth = 1879244805;
        public static final int CircleBorderWidthFloat = 1879244806;
        public static final int Inside_Interval = 1879244807;
        public static final int ItemContent = 1879244808;
        public static final int LeftBackGround = 1879244809;
        public static final int Paint_Color = 1879244810;
        public static final int Paint_Width = 1879244811;
        public static final int RightBackGround = 1879244812;
        public static final int Show_Bottom = 1879244813;
        public static final int Title = 1879244814;
        public static final int Type = 1879244815;
        public static final int Value = 1879244816;
        /**
         * Values are not contiguous: no field holds 1879244817, which falls between Value and
         * alphaFactor. Don't derive a neighbour by adding 1, or index an array by subtracting the
         * first value.
         */
        public static final int alphaFactor = 1879244818;
        public static final int arrow_height = 1879244819;
        public static final int arrow_width = 1879244820;
        public static final int autoScrollMode = 1879244821;
        public static final int background_color = 1879244822;
        /**
         * 1879244823 and 1879244824 are skipped between background_color and borderDrawable.
         */
        public static final int borderDrawable = 1879244825;
        public static final int borderRadius = 1879244826;
        public static final int border_color = 1879244827;
        public static final int border_width = 1879244828;
        public static final int bottomBorderColor = 1879244829;
        public static final int bottomBorderHeight = 1879244830;
        public static final int bottomLineHeight = 1879244831;
        public static final int buttomBackground = 1879244832;
        public static final int cardRightSpacing = 1879244833;
        public static final int cardTopSpacing = 1879244834;
        public static final int centered = 1879244835;
        /**
         * 1879244836 is skipped between centered and clickable.
         */
        public static final int clickable = 1879244837;
        public static final int colNum = 1879244838;
        public static final int collapsedTitleGravity = 1879244839;
        public static final int collapsedTitleTextAppearance = 1879244840;
        public static final int color_checked = 1879244841;
        public static final int color_tick = 1879244842;
        public static final int color_unchecked = 1879244843;
        public static final int color_unchecked_stroke = 1879244844;
        /**
         * The sequence jumps from 1879244844 to 1879244848, skipping three values.
         */
        public static final int contentScrim = 1879244848;
        public static final int cover_color = 1879244849;
        public static final int custom_subtitle = 1879244850;
        public static final int customicon = 1879244851;
        public static final int customtitle = 1879244852;
        public static final int darkColor = 1879244853;
        public static final int defaultBgRf = 1879244854;
        public static final int defaultColor = 1879244855;
        public static final int desc = 1879244856;
        public static final int descColor = 1879244857;
        public static final int descSize = 1879244858;
        public static final int digistColor = 1879244859;
        public static final int digistSize = 1879244860;
        public static final int digistSpacing = 1879244861;
        public static final int digistText = 1879244862;
        public static final int dismissAlpha = 1879244863;
        public static final int dismissFactor = 1879244864;
        public static final int dividerColor = 1879244865;
        public static final int dividerFactor = 1879244866;
        public static final int dragSensitivity = 1879244867;
        public static final int drawableLeft = 1879244868;
        public static final int drawableRight = 1879244869;
        public static final int duration = 1879244870;
        public static final int dyncBackground = 1879244871;
        public static final int dyncVisible = 1879244872;
        public static final int edgeHeight = 1879244873;
        public static final int edgeWidth = 1879244874;
        /**
         * 1879244875 is skipped between edgeWidth and enableDelete.
         */
        public static final int enableDelete = 1879244876;
        public static final int enableDyncDimen = 1879244877;
        public static final int enableSelectedOffset = 1879244878;
        public static final int enable_circle_background = 1879244879;
        public static final int exampleColor = 1879244880;
        public static final int exampleDimension = 1879244881;
        public static final int exampleDrawable = 1879244882;
        public static final int exampleString = 1879244883;
        public static final int expandedTitleGravity = 1879244884;
        public static final int expandedTitleMargin = 1879244885;
        public static final int expandedTitleMarginBottom = 1879244886;
        public static final int expandedTitleMarginEnd = 1879244887;
        public static final int expandedTitleMarginStart = 1879244888;
        public static final int expandedTitleMarginTop = 1879244889;
        public static final int expandedTitleTextAppearance = 1879244890;
        public static final int fadeEnabled = 1879244891;
        public static final int fastScrollAutoHide = 1879244892;
        public static final int fastScrollAutoHideDelay = 1879244893;
        public static final int fastScrollEnableThumbInactiveColor = 1879244894;
        /**
         * 1879244895 through 1879244897 are skipped. This name also differs from
         * fastScrollThumbInactiveColor (1879244906) and fastScrollEnableThumbInactiveColor
         * (1879244894).
         */
        public static final int fastScrollPopupBackgroundSize = 1879244898;
        public static final int fastScrollPopupBgColor = 1879244899;
        public static final int fastScrollPopupPosition = 1879244900;
        public static final int fastScrollPopupTextColor = 1879244901;
        public static final int fastScrollPopupTextSize = 1879244902;
        public static final int fastScrollThumbColor = 1879244903;
        public static final int fastScrollThumbEnabled = 1879244904;
        public static final int fastScrollThumbHeight = 1879244905;
        public static final int fastScrollThumbInactiveColor = 1879244906;
        public static final int fastScrollThumbPadding = 1879244907;
        public static final int fastScrollThumbWidth = 1879244908;
        public static final int fastScrollTrackColor = 1879244909;
        /**
         * 1879244910 and 1879244911 are skipped between fastScrollTrackColor and fill.
         */
        public static final int fill = 1879244912;
        public static final int fillColor = 1879244913;
        public static final int firstImageHeight = 1879244914;
        public static final int firstImageWidth = 1879244915;
        /**
         * Ten values, 1879244916 through 1879244925, are skipped after firstImageWidth.
         */
        public static final int groupTitleType = 1879244926;
        public static final int guideBG = 1879244927;
        public static final int guideBGSelected = 1879244928;
        public static final int guideType = 1879244929;
        public static final int hint_name_visable = 1879244930;
        public static final int indicatorColor = 1879244931;
        public static final int indicatorHeight = 1879244932;
        public static final int indicatorInterpolation = 1879244933;
        public static final int initPageIndex = 1879244934;
        public static final int inner_radius = 1879244935;
        public static final int isSelfFrame = 1879244936;
        public static final int itemHeight = 1879244937;
        public static final int itemWidth = 1879244938;
        public static final int item_content = 1879244939;
        public static final int layout_collapseMode = 1879244941;
        public static final int layout_collapseParallaxMultiplier = 1879244942;
        /**
         * This is the widest gap: 50 values, 1879244943 through 1879244992, lie between
         * layout_collapseParallaxMultiplier and layout_scrollFlags.
         */
        public static final int layout_scrollFlags = 1879244993;
        public static final int layout_scrollInterpolator = 1879244994;
        public static final int lightColor = 1879244995;
        public static final int line = 1879244996;
        public static final int manualScroll = 1879244997;
        public static final int maskDrawable = 1879244998;
        public static final int max = 1879244999;
        public static final int maxHeight = 1879245000;
        public static final int maxVisibleCnt = 1879245001;
        public static final int menuColNum = 1879245002;
        public static final int nonDigistColor = 1879245003;
        public static final int nonDigistSize = 1879245004;
        public static final int oneStrokeHeight = 1879245005;
        public static final int oneStrokeWidth = 1879245006;
        public static final int outlineColor = 1879245007;
        public static final int outlineEnabled = 1879245008;
        public static final int pageColor = 1879245009;
        public static final int pageStrokeColor = 1879245010;
        public static final int plugin_Subject = 1879245011;
        public static final int plugin_backGround = 1879245012;
        public static final int plugin_color_Subject = 1879245013;
        public static final int plugin_color_Subject_Value = 1879245014;
        public static final int preferenceItemBg = 1879245015;
        public static final int preferenceTextColor = 1879245016;
        public static final int preferenceTextSize = 1879245017;
        public static final int progress = 1879245018;
        public static final int progress_color = 1879245019;
        public static final int progress_max = 1879245020;
        public static final int progress_stoke_width = 1879245021;
        public static final int progress_text_color = 1879245022;
        public static final int progress_text_size = 1879245023;
        public static final int progress_text_visibility = 1879245024;
        public static final int ptrAdapterViewBackground = 1879245025;
        public static final int ptrAnimationStyle = 1879245026;
        public static final int ptrDrawable = 1879245027;
        public static final int ptrDrawableBottom = 1879245028;
        public static final int ptrDrawableEnd = 1879245029;
        public static final int ptrDrawableStart = 1879245030;
        public static final int ptrDrawableTop = 1879245031;
        public static final int ptrHeaderBackground = 1879245032;
        public static final int ptrHeaderSubTextColor = 1879245033;
        public static final int ptrHeaderTextAppearance = 1879245034;
        public static final int ptrHeaderTextColor = 1879245035;
        public static final int ptrListViewExtrasEnabled = 1879245036;
        public static final int ptrMode = 1879245037;
        public static final int ptrOverScroll = 1879245038;
        public static final int ptrRefreshableViewBackground = 1879245039;
        public static final int ptrRotateDrawableWhilePulling = 1879245040;
        public static final int ptrScrollingWhileRefreshingEnabled = 1879245041;
        public static final int ptrShowIndicator = 1879245042;
        public static final int ptrSubHeaderTextAppearance = 1879245043;
        public static final int radius = 1879245044;
        public static final int radiusPercent = 1879245045;
        /**
         * 1879245046 and 1879245047 are skipped after radiusPercent.
         */
        public static final int round_radius = 1879245048;
        public static final int scaleFactor = 1879245049;
        public static final int scrimAnimationDuration = 1879245050;
        public static final int scrimVisibleHeightTrigger = 1879245051;
        public static final int scrollMode = 1879245052;
        public static final int scrollOffset = 1879245053;
        public static final int scrollSpeed = 1879245054;
        public static final int sel_color = 1879245055;
        public static final int sel_paddingLeft = 1879245056;
        public static final int sel_paddingRight = 1879245057;
        public static final int sel_size = 1879245058;
        public static final int selectedColor = 1879245059;
        public static final int selectedRf = 1879245060;
        public static final int shape = 1879245061;
        public static final int shelfLayerBackground = 1879245062;
        public static final int shelfLayerCenter = 1879245063;
        public static final int shimmer_auto_start = 1879245064;
        public static final int shimmer_base_alpha = 1879245065;
        public static final int shimmer_base_color = 1879245066;
        public static final int shimmer_clip_to_children = 1879245067;
        public static final int shimmer_colored = 1879245068;
        public static final int shimmer_direction = 1879245069;
        public static final int shimmer_dropoff = 1879245070;
        public static final int shimmer_duration = 1879245071;
        public static final int shimmer_fixed_height = 1879245072;
        public static final int shimmer_fixed_width = 1879245073;
        public static final int shimmer_height_ratio = 1879245074;
        public static final int shimmer_highlight_alpha = 1879245075;
        public static final int shimmer_highlight_color = 1879245076;
        public static final int shimmer_intensity = 1879245077;
        public static final int shimmer_repeat_count = 1879245078;
        public static final int shimmer_repeat_delay = 1879245079;
        public static final int shimmer_repeat_mode = 1879245080;
        public static final int shimmer_shape = 1879245081;
        public static final int shimmer_tilt = 1879245082;
        public static final int shimmer_width_ratio = 1879245083;
        public static final int shouldExpand = 1879245084;
        public static final int showBackGround = 1879245085;
        public static final int show_arrow = 1879245086;
        public static final int slideWidth = 1879245087;
        public static final int slipNo = 1879245088;
        public static final int slipOff = 1879245089;
        public static final int slipRect = 1879245090;
        public static final int snap = 1879245091;
        /**
         * 1879245092 is skipped between snap and src.
         */
        public static final int src = 1879245093;
        /**
         * 1879245094 is skipped between src and startAngleX.
         */
        public static final int startAngleX = 1879245095;
        public static final int startAngleY = 1879245096;
        public static final int statusBarScrim = 1879245097;
        public static final int strokeBackground = 1879245098;
        public static final int strokeColor = 1879245099;
        public static final int strokeLength = 1879245100;
        public static final int strokePadding = 1879245101;
        /**
         * strokeWidth (1879245102) and stroke_width (1879245103) are distinct values one apart, so a
         * mix-up gives no compile error.
         */
        public static final int strokeWidth = 1879245102;
        public static final int stroke_width = 1879245103;
        public static final int style = 1879245104;
        public static final int summary = 1879245105;
        public static final int supportTheme = 1879245106;
        public static final int switchButtonOffDrawable = 1879245107;
        public static final int switchButtonOnDrawable = 1879245108;
        public static final int switchButtonThumbDrawable = 1879245109;
        public static final int tabBackground = 1879245110;
        public static final int tabBackground1 = 1879245111;
        public static final int tabContentStart = 1879245112;
        public static final int tabGravity = 1879245113;
        public static final int tabIndicatorColor = 1879245114;
        public static final int tabIndicatorHeight = 1879245115;
        public static final int tabMaxWidth = 1879245116;
        public static final int tabMinWidth = 1879245117;
        public static final int tabMode = 1879245118;
        /**
         * tabPadding and tabPadding1 are separate values (1879245119 and 1879245120), as are the other
         * names ending in 1.
         */
        public static final int tabPadding = 1879245119;
        public static final int tabPadding1 = 1879245120;
        public static final int tabPaddingBottom = 1879245121;
        public static final int tabPaddingBottom1 = 1879245122;
        public static final int tabPaddingEnd = 1879245123;
        public static final int tabPaddingLeft1 = 1879245124;
        public static final int tabPaddingRight1 = 1879245125;
        public static final int tabPaddingStart = 1879245126;
        public static final int tabPaddingTop = 1879245127;
        public static final int tabPaddingTop1 = 1879245128;
        public static final int tabSelectedTextColor = 1879245129;
        public static final int tabTextAppearance = 1879245130;
        public static final int tabTextColor = 1879245131;
        public static final int tabTextSize = 1879245132;
        public static final int textColor = 1879245133;
        public static final int textSize = 1879245134;
        public static final int themeMode = 1879245135;
        public static final int themebackground = 1879245136;
        public static final int title_name = 1879245137;
        public static final int toolbarId = 1879245138;
        public static final int topBackground = 1879245139;
        public static final int topicStyle = 1879245140;
        /**
         * 1879245141 is skipped after topicStyle. This lowercase type is not the capitalized Type
         * (1879244815).
         */
        public static final int type = 1879245142;
        public static final int unselectedColor = 1879245143;
        public static final int useRedPoint = 1879245144;
        public static final int vPfadeEnabled = 1879245145;
        public static final int vcv_et_bg = 1879245146;
        public static final int vcv_et_cursor = 1879245147;
        public static final int vcv_et_cursor_visible = 1879245148;
        public static final int vcv_et_heith = 1879245149;
        public static final int vcv_et_number = 1879245150;
        public static final int vcv_et_spacing = 1879245151;
        public static final int vcv_et_text_color = 1879245152;
        public static final int vcv_et_text_size = 1879245153;
        public static final int vcv_et_width = 1879245154;
        public static final int vp_style = 1879245155;
        public static final int vpiCirclePageIndicatorStyle = 1879245156;
        /**
         * vpoutlineColor is 1879245157, a different value from outlineColor (1879245007).
         * vpoutlineEnabled and outlineEnabled differ the same way.
         */
        public static final int vpoutlineColor = 1879245157;
        public static final int vpoutlineEnabled = 1879245158;
        /**
         * This is the highest value, 1879245159, well below 1879310336 where the bool block starts, so
         * the two never overlap.
         */
        public static final int wechat_icon_visable = 1879245159;

        /**
         * Private, so the class only holds constants and is never instantiated.
         */
        private attr() {
        }
    }

    /**
     * Starts 65536 above the first attr value; four values one apart, 1879310336 through 1879310339.
     */
    public static final class bool {
        public static final int default_circle_indicator_centered = 1879310336;
        public static final int default_circle_indicator_snap = 1879310337;
        public static final int theme_need_add_statuscover = 1879310338;
        public static final int theme_window_background_gradient = 1879310339;

        private bool() {
        }
    }

    /**
     * Holds the ids of color resources, one static final int per name. Under the Android packed id
     * layout (top byte package, next byte type, low 16 bits entry) the first value, 1879375874, is
     * 0x70050002. The last, 1879376016, is 0x70050090. So every color id here shares the 0x7005
     * prefix.
     */
    public static final class color {

    	/**
    	 * No instances are made; the class only carries constants.
    	 */
    	private color() {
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

    /**
     * Holds the ids of dimension resources. The first value, 1879441408, is 0x70060000 and the last,
     * 1879441588, is 0x700600B4. The type byte 0x06 differs from the 0x05 of the color ids, so no
     * dimen id here equals a color id.
     */
    public static final class dimen {

    	private dimen() {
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

    /**
     * Holds drawable resource IDs as int constants. Each value is a handle into the packaged resource
     * table, not image data. Pass it to APIs such as Resources.getDrawable or
     * ImageView.setImageResource. Values rise by one in alphabetical order of field name, apart from
     * two gaps noted below. For example, alert_button_v4_bg_selector opens the block at 1879506944 and
     * voted closes it at 1879507207, which is offset 263.
     */
    public static final class drawable {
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
        private drawable() {}
    }

    /**
     * Constant holder for view ids. It is final and its constructor is private, so it is never
     * subclassed or instantiated. Code reads the fields directly.
     */
    public static final class id {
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
        public static final int iv_vip = 1879572973;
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
        public static final int tv_level = 1879572972;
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
        private id() {
        }
    }

    public static final class integer {
        /**
         * This holds the ID of an integer resource, not the number itself. Read the value with
         * Resources.getInteger.
         */
        public static final int anim_buttom_time_500 = 1879638016;
        public static final int default_circle_indicator_orientation = 1879638017;

        private integer() {}
    }

    /**
     * Holds layout resource IDs for LayoutInflater.inflate or Activity.setContentView. The block runs
     * from 1879703552 (activity_fee) to 1879703625 (zydialog_base_container), which is offset 73. It
     * covers 74 values but declares only 66 fields, because of the gaps noted below. As with the other
     * holders, these literals are inlined into callers at compile time.
     */
    public static final class layout {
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
        private layout() {}
    }

    /**
     * Mipmap resource IDs in the 0x700b type range. Every value from 0x700b0000 to 0x700b000f is used
     * once, but not in line order, so add new IDs by value, not by position.
     */
    public static final class mipmap {   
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

        private mipmap() {
        }
    }

    /**
     * Raw resource IDs in the 0x700c type range. The private constructor blocks instances.
     */
    public static final class raw {
        public static final int copyright=0x700c0000;
        public static final int tagingview_ex=0x700c0001;
        private raw() {
        }
    }

    /**
     * Holds the int IDs of the string resources used by this package. Each value is only a key into
     * the loaded resource table, and the text itself lives in that table. Every field is a static
     * final int set from a literal, so Java copies the number into each class that reads it. Changing
     * a value here does not reach callers that are already built until they are recompiled. A value
     * that no longer matches its entry in the resource table resolves to the wrong string or to none.
     */
    public static final class string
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
        private string()
        {
        }
    }

    /**
     * Style resource IDs in the 0x700e type range. Names starting with an uppercase letter take 0x00
     * to 0x08, and lowercase names take 0x10 to 0x1f in name order. Line order does not match value
     * order.
     */
    public static final class style {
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
        private style() {
        }
    }

    /**
     * The Class R.styleable.
     *
     * @category R中styleable类，该类包含当前工程引用到的在attr.xml中声明的自定义以及系统属性对应的引用对象
     */
    public static final class styleable {

        /**
         * The class holds only constants. The private constructor keeps it from being instantiated.
         */
        private styleable() {
        }

        /**
         * Every array in this class lists attribute IDs in ascending order. Each Name_attr constant is
         * the position of its ID in the array Name, so it indexes the TypedArray obtained with that
         * array. Adding, removing or reordering an ID shifts every later index. For example, inserting
         * one ID before position 12 would make PullToRefresh_ptrMode (12) read the attribute that used
         * to sit at 11.
         */
        public static final int[] PullToRefresh = {
                1879245025, 1879245026, 1879245027, 1879245028, 1879245029, 1879245030, 1879245031,
                1879245032, 1879245033, 1879245034, 1879245035, 1879245036, 1879245037, 1879245038, 1879245039,
                1879245040, 1879245041, 1879245042, 1879245043};

        /**
         * Indexes 0 to 18 cover the 19 IDs above. The largest index must stay one less than the array
         * length, or reading it goes past the end of the TypedArray.
         */
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        public static final int PullToRefresh_ptrAnimationStyle = 1;
        public static final int PullToRefresh_ptrDrawable = 2;
        public static final int PullToRefresh_ptrDrawableBottom = 3;
        public static final int PullToRefresh_ptrDrawableEnd = 4;
        public static final int PullToRefresh_ptrDrawableStart = 5;
        public static final int PullToRefresh_ptrDrawableTop = 6;
        public static final int PullToRefresh_ptrHeaderBackground = 7;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 8;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 9;
        public static final int PullToRefresh_ptrHeaderTextColor = 10;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 11;
        public static final int PullToRefresh_ptrMode = 12;
        public static final int PullToRefresh_ptrOverScroll = 13;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;
        public static final int PullToRefresh_ptrShowIndicator = 17;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 18;

        /**
         * This is a single-ID array, so its only valid index is 0.
         */
        public static final int[] OverScrollView = {1879245052};
        /**
         * scrollMode is the only index into OverScrollView.
         */
        public static final int OverScrollView_scrollMode = 0;

        /**
         * The "android_" prefix marks a framework attribute. Its ID is far below the app's own IDs, so
         * it sorts before them in any array that mixes both, as in CirclePageIndicator.
         */
        public static final int[] TitleBar_Layout = {16842931};
        public static final int TitleBar_Layout_android_layout_gravity = 0;

        /**
         * The index constants for this array are declared further down, after BezelImageView. They
         * still point into this array.
         */
        public static final int[] MediaListHeadView = {
                1879244880, 1879244881, 1879244882, 1879244883};

        public static final int[] RoundImageView = {
                1879244826, 1879245142};
        public static final int RoundImageView_borderRadius = 0;
        public static final int RoundImageView_type = 1;

        /** zyTheme 属性 */
        public static final int[] zyTheme = {
                1879244871, 1879244872, 1879244877, 1879245135
        };
        /**
         * These index the four zyTheme IDs in ascending order. themeMode at 3 is the largest,
         * 1879245135.
         */
        public static final int zyTheme_dyncBackground = 0;
        public static final int zyTheme_dyncVisible = 1;
        public final static int zyTheme_enableDyncDimen = 2;
        public final static int zyTheme_themeMode = 3;

        public static final int[] SettingPreferenceItemTextView = {
                1879245016, 1879245017
        };
        public static final int SettingPreferenceItemTextView_preferenceTextColor = 0;
        public static final int SettingPreferenceItemTextView_preferenceTextSize = 1;

        public static final int[] SettingPreferenceItem = {
                1879245015
        };
        /**
         * This is a single-ID array, so preferenceItemBg is index 0.
         */
        public static final int SettingPreferenceItem_preferenceItemBg = 0;

        public static final int[] DeleteEditText = {
                1879244831, 1879244876
        };

        //删除输入框自定义属性
        public static final int DeleteEditText_bottomLineHeight = 0;
        /**
         * These are the two indexes into DeleteEditText above: 0 is 1879244831 and 1 is 1879244876.
         */
        public static final int DeleteEditText_enableDelete = 1;


        public static final int[] GroupBox = {1879244800
                , 1879244808
                , 1879244809
                , 1879244812
                , 1879244814
                , 1879244815
                , 1879244816};

        /**
         * Here the ascending ID order happens to match the alphabetical order of the names. When
         * adding an attribute, keep the constants in ID order even if the names then fall out of
         * alphabetical order.
         */
        public static final int GroupBox_Background = 0;
        public static final int GroupBox_ItemContent = 1;
        public static final int GroupBox_LeftBackGround = 2;
        public static final int GroupBox_RightBackGround = 3;
        public static final int GroupBox_Title = 4;
        public static final int GroupBox_Type = 5;
        public static final int GroupBox_Value = 6;


        public static final int[] BezelImageView = {
                1879244825, 1879244998
        };

        //IMAGE自定义属性

        public static final int BezelImageView_borderDrawable = 0;
        /**
         * These are the two indexes into BezelImageView above. maskDrawable at 1 is ID 1879244998.
         */
        public static final int BezelImageView_maskDrawable = 1;


        /**
         * These index MediaListHeadView, whose array is declared far above. The four constants 0 to 3
         * cover its four IDs.
         */
        public static final int MediaListHeadView_exampleColor = 0;
        public static final int MediaListHeadView_exampleDimension = 1;
        public static final int MediaListHeadView_exampleDrawable = 2;
        public static final int MediaListHeadView_exampleString = 3;

        /**
         * ViewPagerIndicator  指示器
         */
        public static final int[] ViewPagerIndicator = {
                1879245156
        };

        /**
         * This is a single-ID array, so the indicator style is index 0.
         */
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;

        /**
         * 设置中自定义属性
         **/
        public static final int[] PreferenceCustom = {
                1879244850, 1879244851, 1879244852, 1879244926, 1879244996, 1879245105
        };

        public static final int PreferenceCustom_custom_subtitle = 0;
        public static final int PreferenceCustom_customicon = 1;
        public static final int PreferenceCustom_customtitle = 2;
        public static final int PreferenceCustom_groupTitleType = 3;
        public static final int PreferenceCustom_line = 4;
        public static final int PreferenceCustom_summary = 5;


        public static final int[] Item_Line_View = {
                1879244856, 1879244857, 1879244858
                , 1879244868, 1879244869, 1879244939
                , 1879245133, 1879245134
        };

        /**
         * This array has eight IDs and indexes 0 to 7. textSize at 7 is 1879245134.
         */
        public static final int Item_Line_View_desc = 0;
        public static final int Item_Line_View_descColor = 1;
        public static final int Item_Line_View_descSize = 2;
        public static final int Item_Line_View_drawableLeft = 3;
        public static final int Item_Line_View_drawableRight = 4;
        public static final int Item_Line_View_item_content = 5;
        public static final int Item_Line_View_textColor = 6;
        public static final int Item_Line_View_textSize = 7;


        public static final int[] DigitTextView = {
                1879244859
                , 1879244860
                , 1879244861
                , 1879244862
                , 1879245003
                , 1879245004
        };

        /**
         * This array has six IDs and indexes 0 to 5. The two nonDigist entries at 4 and 5 are
         * 1879245003 and 1879245004.
         */
        public static final int DigitTextView_digistColor = 0;
        public static final int DigitTextView_digistSize = 1;
        public static final int DigitTextView_digistSpacing = 2;
        public static final int DigitTextView_digistText = 3;
        public static final int DigitTextView_nonDigistColor = 4;
        public static final int DigitTextView_nonDigistSize = 5;

        public static final int[] ProgressRing = {
                1879244807
                , 1879244810
                , 1879244811
                , 1879244813
                , 1879244912
                , 1879244999
        };

        /**
         * This array has six IDs and indexes 0 to 5. max at 5 is 1879244999.
         */
        public static final int ProgressRing_Inside_Interval = 0;
        public static final int ProgressRing_Paint_Color = 1;
        public static final int ProgressRing_Paint_Width = 2;
        public static final int ProgressRing_Show_Bottom = 3;
        public static final int ProgressRing_fill = 4;
        public static final int ProgressRing_max = 5;


        public static final int[] TopicReplyView = {
                1879245140};

        /**
         * This is a single-ID array, so topicStyle is index 0.
         */
        public static final int TopicReplyView_topicStyle = 0;

        //标签星球属性:
        public static final int[] TagPlanetsView = {
                1879244821
                , 1879244853
                , 1879244995
                , 1879244997
                , 1879245045
                , 1879245054
                , 1879245095
                , 1879245096
        };

        /**
         * This array has eight IDs and indexes 0 to 7. startAngleY at 7 is 1879245096.
         */
        public static final int TagPlanetsView_autoScrollMode = 0;
        public static final int TagPlanetsView_darkColor = 1;
        public static final int TagPlanetsView_lightColor = 2;
        public static final int TagPlanetsView_manualScroll = 3;
        public static final int TagPlanetsView_radiusPercent = 4;
        public static final int TagPlanetsView_scrollSpeed = 5;
        public static final int TagPlanetsView_startAngleX = 6;
        public static final int TagPlanetsView_startAngleY = 7;

        public static final int[] MultiShapeView = {
                1879244827
                , 1879244828
                , 1879244849
                , 1879245048
                , 1879245061
        };

        public static final int MultiShapeView_border_color = 0;
        public static final int MultiShapeView_border_width = 1;
        public static final int MultiShapeView_cover_color = 2;
        public static final int MultiShapeView_round_radius = 3;
        public static final int MultiShapeView_shape = 4;

        public static final int[] CollapsingToolbarLayout = {
                1879244839, 1879244840, 1879244848, 1879244884,
                1879244885, 1879244886, 1879244887,
                1879244888, 1879244889, 1879244890,
                1879245050, 1879245051, 1879245097,
                1879245138
        };

        /**
         * There are 14 IDs and 14 indexes, 0 to 13. toolbarId at 13 is the last ID, 1879245138.
         */
        public static final int CollapsingToolbarLayout_collapsedTitleGravity = 0;
        public static final int CollapsingToolbarLayout_collapsedTitleTextAppearance = 1;
        public static final int CollapsingToolbarLayout_contentScrim = 2;
        public static final int CollapsingToolbarLayout_expandedTitleGravity = 3;
        public static final int CollapsingToolbarLayout_expandedTitleMargin = 4;
        public static final int CollapsingToolbarLayout_expandedTitleMarginBottom = 5;
        public static final int CollapsingToolbarLayout_expandedTitleMarginEnd = 6;
        public static final int CollapsingToolbarLayout_expandedTitleMarginStart = 7;
        public static final int CollapsingToolbarLayout_expandedTitleMarginTop = 8;
        public static final int CollapsingToolbarLayout_expandedTitleTextAppearance = 9;
        public static final int CollapsingToolbarLayout_scrimAnimationDuration = 10;
        public static final int CollapsingToolbarLayout_scrimVisibleHeightTrigger = 11;
        public static final int CollapsingToolbarLayout_statusBarScrim = 12;
        public static final int CollapsingToolbarLayout_toolbarId = 13;

        public static final int[] CollapsingToolbarLayout_Layout = {
                1879244941, 1879244942
        };
        /**
         * This is a separate array from CollapsingToolbarLayout. Its indexes 0 and 1 only apply to a
         * TypedArray obtained with this two-ID array.
         */
        public static final int CollapsingToolbarLayout_Layout_layout_collapseMode = 0;
        public static final int CollapsingToolbarLayout_Layout_layout_collapseParallaxMultiplier = 1;

        //菜单样式
        public static final int[] PopCustom = {
                1879244832, 1879245002, 1879245139
        };

        /**
         * This constant is declared ahead of the SelTextView array and out of index order. Index 1 is
         * the array's second ID, 1879245056.
         */
        public static final int SelTextView_sel_paddingLeft = 1;
        public static final int[] SelTextView = {
                1879245055, 1879245056, 1879245057, 1879245058
        };
        public static final int SelTextView_sel_color = 0;
        public static final int SelTextView_sel_paddingRight = 2;
        public static final int SelTextView_sel_size = 3;

        /**
         * These index the slip array, which is declared further down after OvalImageView. The values 0
         * to 2 match its three IDs.
         */
        public static final int slip_slipNo = 0;
        public static final int slip_slipOff = 1;
        public static final int slip_slipRect = 2;

        /**
         * These index selectView, whose three-ID array is declared after slip.
         */
        public static final int selectView_defaultBgRf = 0;
        public static final int selectView_enableSelectedOffset = 1;
        public static final int selectView_selectedRf = 2;

        /**
         * CircleImageView
         */
        public static final int[] CircleImageView = {
                1879244804, 1879244805
                , 1879244806
        };

        /**
         * The three constants 0 to 2 cover all three CircleImageView IDs.
         */
        public static final int CircleImageView_CircleBorderColor = 0;
        public static final int CircleImageView_CircleBorderWidth = 1;
        /**
         * 非整数的边框粗细
         */
        public static final int CircleImageView_CircleBorderWidthFloat = 2;

        public static final int[] plugin_attr = {1879245011, 1879245012, 1879245013, 1879245014};
        public static final int plugin_attr_plugin_Subject = 0;
        public static final int plugin_attr_plugin_backGround = 1;
        public static final int plugin_attr_plugin_color_Subject = 2;
        public static final int plugin_attr_plugin_color_Subject_Value = 3;

        public static final int[] themeBackGround = {1879244838, 1879245085, 1879245093, 1879245136};
        public static final int themeBackGround_colNum = 0;
        public static final int themeBackGround_showBackGround = 1;
        public static final int themeBackGround_src = 2;
        public static final int themeBackGround_themebackground = 3;

        public static final int[] vericationCodeView = {1879245146, 1879245147, 1879245148, 1879245149, 1879245150, 1879245151, 1879245152, 1879245153, 1879245154};
        /**
         * This array has nine IDs and indexes 0 to 8. vcv_et_width at 8 is 1879245154.
         */
        public static final int vericationCodeView_vcv_et_bg = 0;
        public static final int vericationCodeView_vcv_et_cursor = 1;
        public static final int vericationCodeView_vcv_et_cursor_visible = 2;
        public static final int vericationCodeView_vcv_et_heith = 3;
        public static final int vericationCodeView_vcv_et_number = 4;
        public static final int vericationCodeView_vcv_et_spacing = 5;
        public static final int vericationCodeView_vcv_et_text_color = 6;
        public static final int vericationCodeView_vcv_et_text_size = 7;
        public static final int vericationCodeView_vcv_et_width = 8;

        public static final int[] CirclePageIndicator = {16842948, 16842964, 1879244835, 1879244913, 1879245009, 1879245010, 1879245044, 1879245091, 1879245102, 1879245143};
        /**
         * The two framework IDs are smaller than the app IDs, so they sort first. android_orientation
         * takes index 0 (16842948) and android_background takes index 1 (16842964), the reverse of the
         * order these constants are written in. Each index must equal the position of its ID in the
         * array, not the order of declaration.
         */
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_fillColor = 3;
        public static final int CirclePageIndicator_pageColor = 4;
        public static final int CirclePageIndicator_pageStrokeColor = 5;
        public static final int CirclePageIndicator_radius = 6;
        public static final int CirclePageIndicator_snap = 7;
        public static final int CirclePageIndicator_strokeWidth = 8;
        public static final int CirclePageIndicator_unselectedColor = 9;
        /**
         * This is a single-ID array. maxHeight is index 0, and any other index is out of range.
         */
        public static final int[] MaxHeightFrameLayout = {1879245000};
        public static final int MaxHeightFrameLayout_maxHeight = 0;
        /**
         * ================
         * ViewPager    左右滑动效果切换
         * ================
         */
        public static final int[] JazzyViewPager = {1879244891, 1879245007, 1879245008, 1879245104};
        public static final int[] Guide = {1879244927, 1879244928, 1879244929};
        public static final int Guide_guideBG = 0;
        public static final int Guide_guideBGSelected = 1;
        public static final int Guide_guideType = 2;
        public static final int[] IreaderViewPager = {1879244934};
        /**
         * This is a single-ID array, so initPageIndex is index 0.
         */
        public static final int IreaderViewPager_initPageIndex = 0;
        /**
         * These index JazzyViewPager, whose array is declared above Guide and IreaderViewPager. They
         * do not index Jazzy_ViewPager, which has its own IDs and constants below.
         */
        public static final int JazzyViewPager_fadeEnabled = 0;
        public static final int JazzyViewPager_outlineColor = 1;
        public static final int JazzyViewPager_outlineEnabled = 2;
        public static final int JazzyViewPager_style = 3;
        /**
         * BookImageView and CircleImageView declare parallel border attributes with distinct IDs,
         * 1879244801 to 1879244803 and 1879244804 to 1879244806. Each view's array sees only its own
         * set.
         */
        public static final int[] BookImageView = {1879244801, 1879244802, 1879244803};
        public static final int BookImageView_BorderColor = 0;
        public static final int BookImageView_BorderWidth = 1;
        public static final int BookImageView_BorderWidthFloat = 2;
        /**
         * Jazzy_ViewPager
         */
        public static final int[] Jazzy_ViewPager = {
                1879245145, 1879245155, 1879245157, 1879245158
        };
        /**
         * Jazzy_ViewPager uses IDs distinct from JazzyViewPager's, so a style must set these attribute
         * names to affect views read with this array. The two sets of indexes are not interchangeable.
         */
        public static final int Jazzy_ViewPager_vPfadeEnabled = 0;
        public static final int Jazzy_ViewPager_vp_style = 1;
        public static final int Jazzy_ViewPager_vpoutlineColor = 2;
        public static final int Jazzy_ViewPager_vpoutlineEnabled = 3;

        /**
         * SlidingTabStrip
         */
        public static final int[] SlidingTabStrip = {1879244829, 1879244830, 1879244855, 1879244865, 1879244866, 1879244931, 1879244932,
                1879244933, 1879245053, 1879245059, 1879245084, 1879245111, 1879245120,
                1879245122,
                1879245124,
                1879245125,
                1879245128,
                1879245132,
                1879245144};
        /**
         * This array has 19 IDs and indexes 0 to 18. useRedPoint at 18 is 1879245144.
         */
        public static final int SlidingTabStrip_bottomBorderColor = 0;
        public static final int SlidingTabStrip_bottomBorderHeight = 1;
        public static final int SlidingTabStrip_defaultColor = 2;
        public static final int SlidingTabStrip_dividerColor = 3;
        public static final int SlidingTabStrip_dividerFactor = 4;
        public static final int SlidingTabStrip_indicatorColor = 5;
        public static final int SlidingTabStrip_indicatorHeight = 6;
        public static final int SlidingTabStrip_indicatorInterpolation = 7;
        public static final int SlidingTabStrip_scrollOffset = 8;
        public static final int SlidingTabStrip_selectedColor = 9;
        public static final int SlidingTabStrip_shouldExpand = 10;
        public static final int SlidingTabStrip_tabBackground1 = 11;
        public static final int SlidingTabStrip_tabPadding1 = 12;
        public static final int SlidingTabStrip_tabPaddingBottom1 = 13;
        public static final int SlidingTabStrip_tabPaddingLeft1 = 14;
        public static final int SlidingTabStrip_tabPaddingRight1 = 15;
        public static final int SlidingTabStrip_tabPaddingTop1 = 16;
        public static final int SlidingTabStrip_tabTextSize = 17;
        public static final int SlidingTabStrip_useRedPoint = 18;

        /**
         * strokeWidth here is the same ID, 1879245102, as CirclePageIndicator_strokeWidth. It is one
         * attribute read by two views. Its index is 1 here and 8 there, because each array is laid out
         * on its own.
         */
        public static final int[] OvalImageView = {1879245099, 1879245102};
        public static final int OvalImageView_strokeColor = 0;
        public static final int OvalImageView_strokeWidth = 1;

        public static final int[] slip = {1879245088, 1879245089, 1879245090};

        public static final int[] selectView =
                {1879244854, 1879244878, 1879245060};

        /**
         * 菜单样式
         */
        public static final int PopCustom_buttomBackground = 0;
        /**
         * These index the PopCustom array declared after CollapsingToolbarLayout_Layout. Index 0 is
         * the constant under the comment above.
         */
        public static final int PopCustom_menuColNum = 1;
        public static final int PopCustom_topBackground = 2;

        /**
         * AvatartFrame自定义属性
         */
        public static final int[] AvatartFrameView = {
                1879244936
        };

        /**
         * This is a single-ID array, so isSelfFrame is index 0.
         */
        public static final int AvatartFrameView_isSelfFrame = 0;

        /*书架view自定义属性*/
        public static final int BookShelfView_shelfLayerCenter = 1;
        /**
         * These constants follow index order, not declaration order. shelfLayerBackground is 0 and
         * shelfLayerCenter is 1, matching the first two IDs of the array below, which is declared
         * after its indexes.
         */
        public static final int BookShelfView_shelfLayerBackground = 0;
        public static final int BookShelfView_slideWidth = 2;
        public static final int[] BookShelfView = {
                1879245062
                , 1879245063
                , 1879245087
        };

        public static final int[] AppBarLayout_Layout = {1879244993, 1879244994};
        public static final int AppBarLayout_Layout_layout_scrollFlags = 0;
        public static final int AppBarLayout_Layout_layout_scrollInterpolator = 1;

        public static final int[] AutoPayment = {1879244837, 1879244930, 1879245137, 1879245159};
        public static final int AutoPayment_clickable = 0;
        public static final int AutoPayment_hint_name_visable = 1;
        public static final int AutoPayment_title_name = 2;
        public static final int AutoPayment_wechat_icon_visable = 3;

        public static final int[] BookListCardsView = {1879244833, 1879244834, 1879244914, 1879244915};
        public static final int BookListCardsView_cardRightSpacing = 0;
        public static final int BookListCardsView_cardTopSpacing = 1;
        public static final int BookListCardsView_firstImageHeight = 2;
        public static final int BookListCardsView_firstImageWidth = 3;

        public static final int[] CodeEditText = {1879245005, 1879245006, 1879245098, 1879245100, 1879245101};
        public static final int CodeEditText_oneStrokeHeight = 0;
        public static final int CodeEditText_oneStrokeWidth = 1;
        public static final int CodeEditText_strokeBackground = 2;
        public static final int CodeEditText_strokeLength = 3;
        public static final int CodeEditText_strokePadding = 4;

        /**
         * An index cannot be worked out from the ID. The IDs jump from 1879244894 to 1879244898
         * between indexes 2 and 3, so only the position in this array counts.
         */
        public static final int[] FastScrollRecyclerView = {1879244892, 1879244893, 1879244894, 1879244898, 1879244899, 1879244900,
                1879244901, 1879244902, 1879244903, 1879244904, 1879244905, 1879244906, 1879244907, 1879244908,
                1879244909};
        public static final int FastScrollRecyclerView_fastScrollAutoHide = 0;
        public static final int FastScrollRecyclerView_fastScrollAutoHideDelay = 1;
        public static final int FastScrollRecyclerView_fastScrollEnableThumbInactiveColor = 2;
        public static final int FastScrollRecyclerView_fastScrollPopupBackgroundSize = 3;
        public static final int FastScrollRecyclerView_fastScrollPopupBgColor = 4;
        public static final int FastScrollRecyclerView_fastScrollPopupPosition = 5;
        public static final int FastScrollRecyclerView_fastScrollPopupTextColor = 6;
        public static final int FastScrollRecyclerView_fastScrollPopupTextSize = 7;
        public static final int FastScrollRecyclerView_fastScrollThumbColor = 8;
        public static final int FastScrollRecyclerView_fastScrollThumbEnabled = 9;
        public static final int FastScrollRecyclerView_fastScrollThumbHeight = 10;
        public static final int FastScrollRecyclerView_fastScrollThumbInactiveColor = 11;
        public static final int FastScrollRecyclerView_fastScrollThumbPadding = 12;
        public static final int FastScrollRecyclerView_fastScrollThumbWidth = 13;
        public static final int FastScrollRecyclerView_fastScrollTrackColor = 14;

        public static final int[] MaterialProgressBar = {1879244819, 1879244820, 1879244822, 1879244879, 1879244935, 1879245018,
                1879245019, 1879245020, 1879245021, 1879245022, 1879245023, 1879245024, 1879245086};
        /**
         * This array has 13 IDs and indexes 0 to 12. show_arrow at 12 is 1879245086.
         */
        public static final int MaterialProgressBar_arrow_height = 0;
        public static final int MaterialProgressBar_arrow_width = 1;
        public static final int MaterialProgressBar_background_color = 2;
        public static final int MaterialProgressBar_enable_circle_background = 3;
        public static final int MaterialProgressBar_inner_radius = 4;
        public static final int MaterialProgressBar_progress = 5;
        public static final int MaterialProgressBar_progress_color = 6;
        public static final int MaterialProgressBar_progress_max = 7;
        public static final int MaterialProgressBar_progress_stoke_width = 8;
        public static final int MaterialProgressBar_progress_text_color = 9;
        public static final int MaterialProgressBar_progress_text_size = 10;
        public static final int MaterialProgressBar_progress_text_visibility = 11;
        public static final int MaterialProgressBar_show_arrow = 12;

        /**
         * Here the 20 IDs happen to be consecutive, from 1879245064 to 1879245083, so index n is ID
         * 1879245064 + n. For example, shimmer_tilt at 18 is 1879245082. This only holds while no ID
         * is inserted or removed.
         */
        public static final int[] ShimmerFrameLayout = {1879245064, 1879245065, 1879245066, 1879245067, 1879245068, 1879245069,
                1879245070, 1879245071, 1879245072, 1879245073, 1879245074, 1879245075, 1879245076, 1879245077,
                1879245078, 1879245079, 1879245080, 1879245081, 1879245082, 1879245083};
        public static final int ShimmerFrameLayout_shimmer_auto_start = 0;
        public static final int ShimmerFrameLayout_shimmer_base_alpha = 1;
        public static final int ShimmerFrameLayout_shimmer_base_color = 2;
        public static final int ShimmerFrameLayout_shimmer_clip_to_children = 3;
        public static final int ShimmerFrameLayout_shimmer_colored = 4;
        public static final int ShimmerFrameLayout_shimmer_direction = 5;
        public static final int ShimmerFrameLayout_shimmer_dropoff = 6;
        public static final int ShimmerFrameLayout_shimmer_duration = 7;
        public static final int ShimmerFrameLayout_shimmer_fixed_height = 8;
        public static final int ShimmerFrameLayout_shimmer_fixed_width = 9;
        public static final int ShimmerFrameLayout_shimmer_height_ratio = 10;
        public static final int ShimmerFrameLayout_shimmer_highlight_alpha = 11;
        public static final int ShimmerFrameLayout_shimmer_highlight_color = 12;
        public static final int ShimmerFrameLayout_shimmer_intensity = 13;
        public static final int ShimmerFrameLayout_shimmer_repeat_count = 14;
        public static final int ShimmerFrameLayout_shimmer_repeat_delay = 15;
        public static final int ShimmerFrameLayout_shimmer_repeat_mode = 16;
        public static final int ShimmerFrameLayout_shimmer_shape = 17;
        public static final int ShimmerFrameLayout_shimmer_tilt = 18;
        public static final int ShimmerFrameLayout_shimmer_width_ratio = 19;

        public static final int[] SmoothCheckBox = {1879244841, 1879244842, 1879244843, 1879244844, 1879244870, 1879245103};
        public static final int SmoothCheckBox_color_checked = 0;
        public static final int SmoothCheckBox_color_tick = 1;
        public static final int SmoothCheckBox_color_unchecked = 2;
        public static final int SmoothCheckBox_color_unchecked_stroke = 3;
        public static final int SmoothCheckBox_duration = 4;
        public static final int SmoothCheckBox_stroke_width = 5;

        public static final int[] StackCardsView = {1879244818, 1879244863, 1879244864, 1879244867, 1879244873, 1879244874, 1879244937,
                1879244938, 1879245001, 1879245049};
        /**
         * This array has 10 IDs and indexes 0 to 9. scaleFactor at 9 is 1879245049.
         */
        public static final int StackCardsView_alphaFactor = 0;
        public static final int StackCardsView_dismissAlpha = 1;
        public static final int StackCardsView_dismissFactor = 2;
        public static final int StackCardsView_dragSensitivity = 3;
        public static final int StackCardsView_edgeHeight = 4;
        public static final int StackCardsView_edgeWidth = 5;
        public static final int StackCardsView_itemHeight = 6;
        public static final int StackCardsView_itemWidth = 7;
        public static final int StackCardsView_maxVisibleCnt = 8;
        public static final int StackCardsView_scaleFactor = 9;

        public static final int[] SwitchButton = {1879245107, 1879245108, 1879245109};
        public static final int SwitchButton_switchButtonOffDrawable = 0;
        public static final int SwitchButton_switchButtonOnDrawable = 1;
        public static final int SwitchButton_switchButtonThumbDrawable = 2;

        public static final int[] TabLayout = {1879245110, 1879245112, 1879245113, 1879245114, 1879245115, 1879245116, 1879245117,
                1879245118, 1879245119, 1879245121, 1879245123, 1879245126, 1879245127, 1879245129, 1879245130,
                1879245131};
        /**
         * This array has 16 IDs and indexes 0 to 15. tabTextColor at 15 is 1879245131.
         */
        public static final int TabLayout_tabBackground = 0;
        public static final int TabLayout_tabContentStart = 1;
        public static final int TabLayout_tabGravity = 2;
        public static final int TabLayout_tabIndicatorColor = 3;
        public static final int TabLayout_tabIndicatorHeight = 4;
        public static final int TabLayout_tabMaxWidth = 5;
        public static final int TabLayout_tabMinWidth = 6;
        public static final int TabLayout_tabMode = 7;
        public static final int TabLayout_tabPadding = 8;
        public static final int TabLayout_tabPaddingBottom = 9;
        public static final int TabLayout_tabPaddingEnd = 10;
        public static final int TabLayout_tabPaddingStart = 11;
        public static final int TabLayout_tabPaddingTop = 12;
        public static final int TabLayout_tabSelectedTextColor = 13;
        public static final int TabLayout_tabTextAppearance = 14;
        public static final int TabLayout_tabTextColor = 15;

        public static final int[] UIPointFrameLayout = {1879245106};
        /**
         * This is a single-ID array, so supportTheme is index 0.
         */
        public static final int UIPointFrameLayout_supportTheme = 0;
    }

    private R() {
    }
}
