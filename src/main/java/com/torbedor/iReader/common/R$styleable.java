package com.torbedor.iReader.common;

/**
 * The Class R$styleable.
 *
 * @category R中styleable类，该类包含当前工程引用到的在attr.xml中声明的自定义以及系统属性对应的引用对象
 */
public final class R$styleable {

    /**
     * The class holds only constants. The private constructor keeps it from being instantiated.
     */
    private R$styleable() {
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
