package com.qihoo.msearch.qmap;

public final class R {
    public static final class xml {
        public static final int authenticator = 0x7f110000;
        public static final int config = 0x7f110001;
        public static final int file_paths = 0x7f110002;
        public static final int network_security_config = 0x7f110003;
        public static final int sync_adapter = 0x7f110004;
    }

    public static final class styleable {
        public static final int[] BaseTabFoundText = {
                0x7f0400dd
        };

        public static final int BaseTabFoundText_stroke_width = 0;
        public static final int[] BusPriceView = {
                0x7f040013,
                0x7f040014,
                0x7f040015,
                0x7f040084,
                0x7f040085,
                0x7f040086,
                0x7f040087,
                0x7f040088,
                0x7f040089,
                0x7f04008a,
                0x7f04008b,
                0x7f04008c
        };

        public static final int BusPriceView_contentTextColor = 0;
        public static final int BusPriceView_contentTextLineSpace = 1;
        public static final int BusPriceView_contentTextSize = 2;
        public static final int BusPriceView_priceBgCornerRadius = 3;
        public static final int BusPriceView_priceContentPadding = 4;
        public static final int BusPriceView_priceTextColor = 5;
        public static final int BusPriceView_priceTextPaddingBottom = 6;
        public static final int BusPriceView_priceTextPaddingLeft = 7;
        public static final int BusPriceView_priceTextPaddingRight = 8;
        public static final int BusPriceView_priceTextPaddingTop = 9;
        public static final int BusPriceView_priceTextSize = 10;
        public static final int BusPriceView_pricebg = 11;
        public static final int[] ChromeSwipeLayout = {
                0x7f04000b,
                0x7f04000c,
                0x7f04000d,
                0x7f04000e,
                0x7f04000f,
                0x7f040010,
                0x7f040011
        };

        public static final int ChromeSwipeLayout_clwl_circleColor = 0;
        public static final int ChromeSwipeLayout_clwl_collapseDuration = 1;
        public static final int ChromeSwipeLayout_clwl_gap = 2;
        public static final int ChromeSwipeLayout_clwl_gummyDuration = 3;
        public static final int ChromeSwipeLayout_clwl_maxHeight = 4;
        public static final int ChromeSwipeLayout_clwl_radius = 5;
        public static final int ChromeSwipeLayout_clwl_rippleDuration = 6;
        public static final int[] CircleImageView = {
                0x7f040003,
                0x7f040004
        };

        public static final int CircleImageView_border_color = 0;
        public static final int CircleImageView_border_width = 1;
        public static final int[] CirclePageIndicator = {
                0x010100c4,
                0x010100d4,
                0x7f040007,
                0x7f040041,
                0x7f040082,
                0x7f0400b7,
                0x7f0400d7,
                0x7f0400db,
                0x7f0400dc
        };

        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_fillColor = 3;
        public static final int CirclePageIndicator_pageColor = 4;
        public static final int CirclePageIndicator_radius = 5;
        public static final int CirclePageIndicator_snap = 6;
        public static final int CirclePageIndicator_strokeColor = 7;
        public static final int CirclePageIndicator_strokeWidth = 8;
        public static final int[] CircleRectAnimView = {
                0x7f0400ec
        };

        public static final int CircleRectAnimView_text = 0;
        public static final int[] DataDrive = {
                0x7f040002,
                0x7f040009,
                0x7f04001b,
                0x7f040051,
                0x7f040053,
                0x7f040054,
                0x7f040055,
                0x7f0400cb,
                0x7f0400cc,
                0x7f0400cd,
                0x7f0400ce,
                0x7f0400cf,
                0x7f0400de,
                0x7f0400df
        };

        public static final int DataDrive_array = 0;
        public static final int DataDrive_clickurl = 1;
        public static final int DataDrive_data = 2;
        public static final int DataDrive_imageurl = 3;
        public static final int DataDrive_islocal = 4;
        public static final int DataDrive_json = 5;
        public static final int DataDrive_jsonurl = 6;
        public static final int DataDrive_skinalpha = 7;
        public static final int DataDrive_skincolor = 8;
        public static final int DataDrive_skindrawable = 9;
        public static final int DataDrive_skinhintcolor = 10;
        public static final int DataDrive_skinsrc = 11;
        public static final int DataDrive_subcard = 12;
        public static final int DataDrive_subcard_pos = 13;
        public static final int[] DocumentView = {
                0x7f04001c,
                0x7f04001d,
                0x7f04001e,
                0x7f04001f,
                0x7f040020,
                0x7f040021,
                0x7f040022,
                0x7f040023,
                0x7f040024,
                0x7f040025,
                0x7f040026,
                0x7f040027,
                0x7f040028,
                0x7f040029,
                0x7f04002a,
                0x7f04002b,
                0x7f04002c,
                0x7f04002d,
                0x7f04002e,
                0x7f04002f,
                0x7f040030,
                0x7f040031,
                0x7f040032,
                0x7f040033,
                0x7f040034,
                0x7f040035
        };

        public static final int DocumentView_documentView_antialias = 0;
        public static final int DocumentView_documentView_cacheConfig = 1;
        public static final int DocumentView_documentView_disallowInterceptTouch = 2;
        public static final int DocumentView_documentView_fadeInAnimationStepDelay = 3;
        public static final int DocumentView_documentView_fadeInDuration = 4;
        public static final int DocumentView_documentView_hyphen = 5;
        public static final int DocumentView_documentView_insetPadding = 6;
        public static final int DocumentView_documentView_insetPaddingBottom = 7;
        public static final int DocumentView_documentView_insetPaddingLeft = 8;
        public static final int DocumentView_documentView_insetPaddingRight = 9;
        public static final int DocumentView_documentView_insetPaddingTop = 10;
        public static final int DocumentView_documentView_lineHeightMultiplier = 11;
        public static final int DocumentView_documentView_maxLines = 12;
        public static final int DocumentView_documentView_offsetX = 13;
        public static final int DocumentView_documentView_offsetY = 14;
        public static final int DocumentView_documentView_progressBar = 15;
        public static final int DocumentView_documentView_reverse = 16;
        public static final int DocumentView_documentView_text = 17;
        public static final int DocumentView_documentView_textAlignment = 18;
        public static final int DocumentView_documentView_textColor = 19;
        public static final int DocumentView_documentView_textFormat = 20;
        public static final int DocumentView_documentView_textSize = 21;
        public static final int DocumentView_documentView_textStyle = 22;
        public static final int DocumentView_documentView_textSubPixel = 23;
        public static final int DocumentView_documentView_textTypefacePath = 24;
        public static final int DocumentView_documentView_wordSpacingMultiplier = 25;
        public static final int[] DragSortListView = {
                0x7f040008,
                0x7f040012,
                0x7f040036,
                0x7f040037,
                0x7f040038,
                0x7f040039,
                0x7f04003d,
                0x7f040042,
                0x7f040043,
                0x7f040044,
                0x7f04007c,
                0x7f0400b9,
                0x7f0400ba,
                0x7f0400bb,
                0x7f0400d6,
                0x7f0400d8,
                0x7f0400f7,
                0x7f040105
        };

        public static final int DragSortListView_click_remove_id = 0;
        public static final int DragSortListView_collapsed_height = 1;
        public static final int DragSortListView_drag_enabled = 2;
        public static final int DragSortListView_drag_handle_id = 3;
        public static final int DragSortListView_drag_scroll_start = 4;
        public static final int DragSortListView_drag_start_mode = 5;
        public static final int DragSortListView_drop_animation_duration = 6;
        public static final int DragSortListView_fling_handle_id = 7;
        public static final int DragSortListView_float_alpha = 8;
        public static final int DragSortListView_float_background_color = 9;
        public static final int DragSortListView_max_drag_scroll_speed = 10;
        public static final int DragSortListView_remove_animation_duration = 11;
        public static final int DragSortListView_remove_enabled = 12;
        public static final int DragSortListView_remove_mode = 13;
        public static final int DragSortListView_slide_shuffle_speed = 14;
        public static final int DragSortListView_sort_enabled = 15;
        public static final int DragSortListView_track_drag_sort = 16;
        public static final int DragSortListView_use_default_controller = 17;
        public static final int[] FlowLayout = {
                0x7f04006f,
                0x7f04007a
        };

        public static final int FlowLayout_lineSpacing = 0;
        public static final int FlowLayout_maxLine = 1;
        public static final int[] ImageTextView = {
                0x7f04003a,
                0x7f04003b,
                0x7f04003c,
                0x7f040083
        };

        public static final int ImageTextView_drawable = 0;
        public static final int ImageTextView_drawableHeight = 1;
        public static final int ImageTextView_drawableWidth = 2;
        public static final int ImageTextView_position = 3;
        public static final int[] InnerWidget = {
                0x7f0400be
        };

        public static final int InnerWidget_select = 0;
        public static final int[] KPSwitchPanelLayout = {
                0x7f040050
        };

        public static final int KPSwitchPanelLayout_ignore_recommend_height = 0;
        public static final int[] LabelLayout = {
                0x7f04004f,
                0x7f0400c9,
                0x7f040106
        };

        public static final int LabelLayout_h_space = 0;
        public static final int LabelLayout_share_free_hspace = 1;
        public static final int LabelLayout_v_space = 2;
        public static final int[] LinePageIndicator = {
                0x010100d4,
                0x7f040007,
                0x7f04004e,
                0x7f040070,
                0x7f0400c0,
                0x7f0400dc,
                0x7f040104
        };

        public static final int LinePageIndicator_android_background = 0;
        public static final int LinePageIndicator_centered = 1;
        public static final int LinePageIndicator_gapWidth = 2;
        public static final int LinePageIndicator_lineWidth = 3;
        public static final int LinePageIndicator_selectedColor = 4;
        public static final int LinePageIndicator_strokeWidth = 5;
        public static final int LinePageIndicator_unselectedColor = 6;
        public static final int[] LottieAnimationView = {
                0x7f040071,
                0x7f040072,
                0x7f040073,
                0x7f040074,
                0x7f040075,
                0x7f040076
        };

        public static final int LottieAnimationView_lottie_autoPlay = 0;
        public static final int LottieAnimationView_lottie_cacheStrategy = 1;
        public static final int LottieAnimationView_lottie_fileName = 2;
        public static final int LottieAnimationView_lottie_imageAssetsFolder = 3;
        public static final int LottieAnimationView_lottie_loop = 4;
        public static final int LottieAnimationView_lottie_progress = 5;
        public static final int[] MaxHeightListView = {
                0x7f040079
        };

        public static final int MaxHeightListView_maxHeight = 0;
        public static final int[] MyBanner = {
                0x7f04004d
        };

        public static final int MyBanner_from = 0;
        public static final int[] NumberProgressBar = {
                0x7f040078,
                0x7f04008d,
                0x7f04008e,
                0x7f04008f,
                0x7f040090,
                0x7f040091,
                0x7f040092,
                0x7f040093,
                0x7f040094,
                0x7f040095,
                0x7f040096,
                0x7f040097,
                0x7f040098
        };

        public static final int NumberProgressBar_max = 0;
        public static final int NumberProgressBar_progress = 1;
        public static final int NumberProgressBar_progress_draw_middle = 2;
        public static final int NumberProgressBar_progress_reached_bar_height = 3;
        public static final int NumberProgressBar_progress_reached_color = 4;
        public static final int NumberProgressBar_progress_text_bg_color = 5;
        public static final int NumberProgressBar_progress_text_bg_height = 6;
        public static final int NumberProgressBar_progress_text_color = 7;
        public static final int NumberProgressBar_progress_text_offset = 8;
        public static final int NumberProgressBar_progress_text_size = 9;
        public static final int NumberProgressBar_progress_text_visibility = 10;
        public static final int NumberProgressBar_progress_unreached_bar_height = 11;
        public static final int NumberProgressBar_progress_unreached_color = 12;
        public static final int[] PagerSlidingTabStrip = {
                0x7f040099,
                0x7f04009a,
                0x7f04009b,
                0x7f04009c,
                0x7f04009d,
                0x7f04009e,
                0x7f04009f,
                0x7f0400a0,
                0x7f0400a1,
                0x7f0400a2,
                0x7f0400a3
        };

        public static final int PagerSlidingTabStrip_pstsDividerColor = 0;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 1;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 2;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 4;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 5;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 6;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 7;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 8;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 9;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 10;
        public static final int[] PullToRefresh = {
                0x7f0400a4,
                0x7f0400a5,
                0x7f0400a6,
                0x7f0400a7,
                0x7f0400a8,
                0x7f0400a9,
                0x7f0400aa,
                0x7f0400ab,
                0x7f0400ac,
                0x7f0400ad,
                0x7f0400ae,
                0x7f0400af,
                0x7f0400b0,
                0x7f0400b1,
                0x7f0400b2,
                0x7f0400b3,
                0x7f0400b4,
                0x7f0400b5,
                0x7f0400b6
        };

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
        public static final int[] QihooAccountCheckBox = {
                0x0101016f
        };

        public static final int QihooAccountCheckBox_android_drawableLeft = 0;
        public static final int[] QihooAccountImageView = {
                0x01010119
        };

        public static final int QihooAccountImageView_android_src = 0;
        public static final int[] QihooAccountListView = {
                0x01010129
        };

        public static final int QihooAccountListView_android_divider = 0;
        public static final int[] QihooAccountProgressBar = {
                0x0101013b
        };

        public static final int QihooAccountProgressBar_android_indeterminateDrawable = 0;
        public static final int[] QihooAccountTextView = {
                0x01010098,
                0x0101009a,
                0x0101014f,
                0x01010150
        };

        public static final int QihooAccountTextView_android_hint = 3;
        public static final int QihooAccountTextView_android_text = 2;
        public static final int QihooAccountTextView_android_textColor = 0;
        public static final int QihooAccountTextView_android_textColorHint = 1;
        public static final int[] QihooAccountView = {
                0x010100d4
        };

        public static final int QihooAccountView_android_background = 0;
        public static final int[] RangeSeekBar = {
                0x7f040000,
                0x7f040001,
                0x7f0400ca
        };

        public static final int RangeSeekBar_absoluteMaxValue = 0;
        public static final int RangeSeekBar_absoluteMinValue = 1;
        public static final int RangeSeekBar_singleThumb = 2;
        public static final int[] RcLayout = {
                0x7f040016,
                0x7f040017,
                0x7f040018,
                0x7f040019,
                0x7f04001a,
                0x7f040052
        };

        public static final int RcLayout_corner = 0;
        public static final int RcLayout_cornerBottomLeft = 1;
        public static final int RcLayout_cornerBottomRight = 2;
        public static final int RcLayout_cornerTopLeft = 3;
        public static final int RcLayout_cornerTopRight = 4;
        public static final int RcLayout_isCircle = 5;

        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 2;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 4;

        public static final int RedTipTextView_redTipsVisibility = 0;

        public static final int RichViewAttrs_nightModeSupport = 0;

        public static final int ShadowLayout_sl_cornerRadius = 0;
        public static final int ShadowLayout_sl_dx = 1;
        public static final int ShadowLayout_sl_dy = 2;
        public static final int ShadowLayout_sl_shadowColor = 3;
        public static final int ShadowLayout_sl_shadowRadius = 4;

        public static final int SlideableView_left_layout = 0;
        public static final int SlideableView_main_layout = 1;
        public static final int SlideableView_right_layout = 2;
        public static final int SlideableView_slide_mode = 3;

        public static final int SlidingUpPanelLayout_umanoAnchorPoint = 0;
        public static final int SlidingUpPanelLayout_umanoClipPanel = 1;
        public static final int SlidingUpPanelLayout_umanoDragView = 2;
        public static final int SlidingUpPanelLayout_umanoFadeColor = 3;
        public static final int SlidingUpPanelLayout_umanoFlingVelocity = 4;
        public static final int SlidingUpPanelLayout_umanoInitialState = 5;
        public static final int SlidingUpPanelLayout_umanoOverlay = 6;
        public static final int SlidingUpPanelLayout_umanoPanelHeight = 7;
        public static final int SlidingUpPanelLayout_umanoParallaxOffset = 8;
        public static final int SlidingUpPanelLayout_umanoScrollInterpolator = 9;
        public static final int SlidingUpPanelLayout_umanoScrollableView = 10;
        public static final int SlidingUpPanelLayout_umanoShadowHeight = 11;

        public static final int SpringLayout_minHeight = 0;
        public static final int SpringLayout_minWidth = 1;
        public static final int SpringLayout_Layout_layout_above = 0;
        public static final int SpringLayout_Layout_layout_alignBottom = 1;
        public static final int SpringLayout_Layout_layout_alignCenter = 2;
        public static final int SpringLayout_Layout_layout_alignCenterHorizontally = 3;
        public static final int SpringLayout_Layout_layout_alignCenterVertically = 4;
        public static final int SpringLayout_Layout_layout_alignLeft = 5;
        public static final int SpringLayout_Layout_layout_alignParentBottom = 6;
        public static final int SpringLayout_Layout_layout_alignParentLeft = 7;
        public static final int SpringLayout_Layout_layout_alignParentRight = 8;
        public static final int SpringLayout_Layout_layout_alignParentTop = 9;
        public static final int SpringLayout_Layout_layout_alignRight = 10;
        public static final int SpringLayout_Layout_layout_alignTop = 11;
        public static final int SpringLayout_Layout_layout_below = 12;
        public static final int SpringLayout_Layout_layout_centerHorizontal = 13;
        public static final int SpringLayout_Layout_layout_centerInParent = 14;
        public static final int SpringLayout_Layout_layout_centerVertical = 15;
        public static final int SpringLayout_Layout_layout_heightWeight = 16;
        public static final int SpringLayout_Layout_layout_relativeHeight = 17;
        public static final int SpringLayout_Layout_layout_relativeWidth = 18;
        public static final int SpringLayout_Layout_layout_toLeftOf = 19;
        public static final int SpringLayout_Layout_layout_toRightOf = 20;
        public static final int SpringLayout_Layout_layout_widthWeight = 21;

        public static final int SwipeListView_swipeActionLeft = 0;
        public static final int SwipeListView_swipeActionRight = 1;
        public static final int SwipeListView_swipeAnimationTime = 2;
        public static final int SwipeListView_swipeBackView = 3;
        public static final int SwipeListView_swipeCloseAllItemsWhenMoveList = 4;
        public static final int SwipeListView_swipeDrawableChecked = 5;
        public static final int SwipeListView_swipeDrawableUnchecked = 6;
        public static final int SwipeListView_swipeFrontView = 7;
        public static final int SwipeListView_swipeMode = 8;
        public static final int SwipeListView_swipeOffsetLeft = 9;
        public static final int SwipeListView_swipeOffsetRight = 10;
        public static final int SwipeListView_swipeOpenOnLongPress = 11;

        public static final int TabView_fragmentTabPageIndicator = 0;
        public static final int TabView_fragmentTabView = 1;

        public static final int Themes_numberProgressBarStyle = 0;

        public static final int TipsView_tips_bottom_text_color = 0;
        public static final int TipsView_tips_icon = 1;
        public static final int TipsView_tips_middle_text_color = 2;
        public static final int TipsView_tips_text_bottom = 3;
        public static final int TipsView_tips_text_middle = 4;

        public static final int TitlePageIndicator_android_background = 2;
        public static final int TitlePageIndicator_android_textColor = 1;
        public static final int TitlePageIndicator_android_textSize = 0;
        public static final int TitlePageIndicator_clipPadding = 3;
        public static final int TitlePageIndicator_footerColor = 4;
        public static final int TitlePageIndicator_footerIndicatorHeight = 5;
        public static final int TitlePageIndicator_footerIndicatorStyle = 6;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 7;
        public static final int TitlePageIndicator_footerLineHeight = 8;
        public static final int TitlePageIndicator_footerPadding = 9;
        public static final int TitlePageIndicator_linePosition = 10;
        public static final int TitlePageIndicator_selectedBold = 11;
        public static final int TitlePageIndicator_selectedColor = 12;
        public static final int TitlePageIndicator_titlePadding = 13;
        public static final int TitlePageIndicator_topPadding = 14;

        public static final int UnderlinePageIndicator_android_background = 0;
        public static final int UnderlinePageIndicator_fadeDelay = 1;
        public static final int UnderlinePageIndicator_fadeLength = 2;
        public static final int UnderlinePageIndicator_fades = 3;
        public static final int UnderlinePageIndicator_selectedColor = 4;

        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 3;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 4;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;

        public static final int WaterDropView_bottomcircle_x = 0;
        public static final int WaterDropView_bottomcircle_y = 1;
        public static final int WaterDropView_max_circle_radius = 2;
        public static final int WaterDropView_min_circle_radius = 3;
        public static final int WaterDropView_topcircle_x = 4;
        public static final int WaterDropView_topcircle_y = 5;
        public static final int WaterDropView_waterdrop_color = 6;

        public static final int nightTheme_shape_dialog_bg = 0;
        public static final int nightTheme_shape_dialog_button_bg = 1;
        public static final int nightTheme_shape_dialog_button_divider_color = 2;
        public static final int nightTheme_shape_dialog_confirm_button_text_color = 3;
        public static final int nightTheme_shape_dialog_content_bg = 4;
        public static final int nightTheme_shape_dialog_content_text_color = 5;
        public static final int nightTheme_shape_dialog_title_text_color = 6;
        public static final int nightTheme_shareDialogBg = 7;

        public static final int tmcbar_tmcbarheight = 0;
    }
}
