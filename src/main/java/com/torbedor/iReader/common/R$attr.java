package com.torbedor.iReader.common;

/**
 * This block starts at 1879244800, 65536 above the first array value. Names appear in ASCII order,
 * so the capitalized ones (Background through Value) come before every lowercase name.
 */
public final class R$attr {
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
    private R$attr() {
    }
}
