package com.qihoo.msearch.qmap;

public final class R {

	public static final class styleable {

		public static final int[] RecyclerView = new int[] {
			16842948, 2130968662,
			2130968764, 2130968793, 2130968794 };
		public static final int[] RedTipTextView = new int[] {
			2130968760 };
		public static final int[] RichViewAttrs = new int[] {
			2130968704
		};
		public static final int[] ShadowLayout = new int[] {
			2130968784, 2130968785,
			2130968786, 2130968787,
			2130968788
		};
		public static final int[] SlideableView = new int[] {
			2130968685, 2130968695, 2130968765,
			2130968789
		};
		public static final int[] SlidingUpPanelLayout = new int[] {
			2130968824, 2130968825,
			2130968826, 2130968827,
			2130968828, 2130968829,
			2130968830, 2130968831,
			2130968832, 2130968833,
			2130968834, 2130968835
		};
		public static final int[] SpringLayout = new int[] {
			2130968701, 2130968702
		};
		public static final int[] SpringLayout_Layout = new int[] {
			2130968663, 2130968664, 2130968665,
			2130968666, 2130968667,
			2130968668, 2130968669, 2130968670,
			2130968671, 2130968672, 2130968673,
			2130968674, 2130968675, 2130968676,
			2130968677, 2130968678, 2130968679,
			2130968680, 2130968681, 2130968682,
			2130968683, 2130968684
		};
		public static final int[] SwipeListView = new int[] {
			2130968800, 2130968801,
			2130968802,
			2130968803, 2130968804,
			2130968805, 2130968806,
			2130968807, 2130968808,
			2130968809,
			2130968810, 2130968811
		};
		public static final int[] TabView = new int[] {
			2130968651, 2130968652
		};
		public static final int[] Themes = new int[] {
			2130968705
		};
		public static final int[] TipsView = new int[] {
			2130968813, 2130968814,
			2130968815, 2130968816,
			2130968817
		};
		public static final int[] TitlePageIndicator = new int[] {
			16842901, 16842904,
			16842964, 2130968586,
			2130968645, 2130968646,
			2130968647,
			2130968648,
			2130968649, 2130968650,
			2130968686, 2130968767, 2130968768,
			2130968818, 2130968820
		};
		public static final int[] UnderlinePageIndicator = new int[] {
			16842964, 2130968638, 2130968639,
			2130968640, 2130968768
		};
		public static final int[] ViewPagerIndicator = new int[] {
			2130968839,
			2130968840,
			2130968841,
			2130968842,
			2130968843, 2130968844
		};
		public static final int[] WaterDropView = new int[] {
			2130968581, 2130968582, 2130968699,
			2130968703, 2130968821, 2130968822,
			2130968845
		};
		public static final int[] nightTheme = new int[] {
			2130968769, 2130968770,
			2130968771, 2130968772,
			2130968773, 2130968774,
			2130968775, 2130968776
		};
		public static final int[] tmcbar = new int[] {
			2130968819
		};
	}

	public static final class style {
		public static final int Animation = 0x7f0f0000;
		public static final int AppBaseTheme = 0x7f0f0001;
		public static final int AppButtonStyle = 0x7f0f0002;
		public static final int AppTheme = 0x7f0f0003;
		public static final int AppTheme_Slide_Animation = 0x7f0f0004;
		public static final int BaseQihooAccountTextViewStyle = 0x7f0f0005;
		public static final int BaseQihooAccountsDialog = 0x7f0f0006;
		public static final int CardTimeText = 0x7f0f0007;
		public static final int ChannelPopupAnimation = 0x7f0f0008;
		public static final int CmTheme = 0x7f0f0009;
		public static final int CommonBaseTheme = 0x7f0f000a;
		public static final int CommonTheme = 0x7f0f000b;
		public static final int CreditcardItemBackgroundWithAnimation = 0x7f0f000c;
		public static final int DIALOG_TRANSPARENCY = 0x7f0f000d;
		public static final int DetailAddText = 0x7f0f000e;
		public static final int DetailNormalTextGray = 0x7f0f000f;
		public static final int DishImageText = 0x7f0f0010;
		public static final int DropDownListViewStyle = 0x7f0f0011;
		public static final int ExitButtonStyle = 0x7f0f0012;
		public static final int FavoriteCheckboxTheme = 0x7f0f0013;
		public static final int FloatingPopupItem = 0x7f0f0014;
		public static final int FragmentTabIndicator = 0x7f0f0015;
		public static final int FragmentTabView = 0x7f0f0016;
		public static final int IconText = 0x7f0f0017;
		public static final int MyDialogStyle = 0x7f0f0018;
		public static final int NavigateTheme = 0x7f0f0019;
		public static final int NetworkDetectionRootLayout = 0x7f0f001a;
		public static final int NoAnimation = 0x7f0f001b;
		public static final int NoShadowDialog = 0x7f0f001c;
		public static final int NoTitleAndWhite = 0x7f0f001d;
		public static final int NoTitleAndWhiteNew = 0x7f0f001e;
		public static final int NotificationProgressBar = 0x7f0f001f;
		public static final int NumberProgressBar_Alpha = 0x7f0f0020;
		public static final int NumberProgressBar_Default = 0x7f0f0021;
		public static final int NumberProgressBar_Default_drawable = 0x7f0f0022;
		public static final int OnePixelActivity = 0x7f0f0023;
		public static final int OrderCheckboxTheme = 0x7f0f0024;
		public static final int PopupAnimation = 0x7f0f0025;
		public static final int PopupButtonStyle = 0x7f0f0026;
		public static final int PopupMenu = 0x7f0f0027;
		public static final int PopupMenuLineStyle = 0x7f0f0028;
		public static final int PopupMenuNavi = 0x7f0f0029;
		public static final int PopupScaleAnimation = 0x7f0f002a;
		public static final int PopupTextViewStyle = 0x7f0f002b;
		public static final int QihooAccountBaseTheme = 0x7f0f002c;
		public static final int QihooAccountEmptyDialog = 0x7f0f002d;
		public static final int QihooAccountTheme = 0x7f0f002e;
		public static final int QihooAccountsLogin = 0x7f0f002f;
		public static final int QihooButton = 0x7f0f0030;
		public static final int QihooButtonNight = 0x7f0f0031;
		public static final int QihooCheckBox = 0x7f0f0032;
		public static final int QihooDefault_NoTitleBar = 0x7f0f0033;
		public static final int QihooDialog = 0x7f0f0034;
		public static final int QihooDialogShareScreenShot = 0x7f0f0035;
		public static final int QihooDialogWithoutPop = 0x7f0f0036;
		public static final int QihooExpandableListView = 0x7f0f0037;
		public static final int QihooExpandableListViewNight = 0x7f0f0038;
		public static final int QihooFragment_NoTitleBar = 0x7f0f0039;
		public static final int QihooListView = 0x7f0f003a;
		public static final int QihooListViewNight = 0x7f0f003b;
		public static final int QihooLoginButton = 0x7f0f003c;
		public static final int QihooPassiveDialog = 0x7f0f003d;
		public static final int QihooProgressbarFooter = 0x7f0f003e;
		public static final int QihooQuickSearch_NoTitleBar = 0x7f0f003f;
		public static final int QihooTabRadioButton = 0x7f0f0040;
		public static final int QihooTextView = 0x7f0f0041;
		public static final int QihooTipsDialog = 0x7f0f0042;
		public static final int QihooTransparentDialog = 0x7f0f0044;
		public static final int QihooTransparent_NoTitleBar = 0x7f0f0043;
		public static final int QihooWindowTitleText = 0x7f0f0045;
		public static final int RelativeLayoutItemBackground = 0x7f0f0046;
		public static final int SHARE_ACTIVITY_TRANSPARENCY = 0x7f0f0047;
		public static final int SceneLevel = 0x7f0f0048;
		public static final int SceneTitle = 0x7f0f0049;
		public static final int SearchResultListViewStyle = 0x7f0f004a;
		public static final int SearchTextViewOneLineItem = 0x7f0f004b;
		public static final int SortItemNoImage = 0x7f0f004c;
		public static final int SortItemWithImage = 0x7f0f004d;
		public static final int SplashTheme = 0x7f0f004e;
		public static final int TextAppearance_TabPageIndicator = 0x7f0f004f;
		public static final int TextViewTextBigBlack = 0x7f0f0050;
		public static final int TextViewTextNomalBlack = 0x7f0f0051;
		public static final int TextViewTextNomalBlackTitle = 0x7f0f0052;
		public static final int TextViewTextNomalGrey = 0x7f0f0053;
		public static final int TextViewTextNomalWhite = 0x7f0f0054;
		public static final int TextViewTextNormalBlack = 0x7f0f0055;
		public static final int TextViewTextNormalOrange = 0x7f0f0056;
		public static final int TextViewTextSmallBlack = 0x7f0f0057;
		public static final int TextViewTextSmallBlackSort = 0x7f0f0058;
		public static final int TextViewTextSmallGrey = 0x7f0f0059;
		public static final int TextViewTextSmallOrange = 0x7f0f005a;
		public static final int TextViewTextSmallRed = 0x7f0f005b;
		public static final int TextViewTextSmallWhite = 0x7f0f005c;
		public static final int TextViewTextTitle = 0x7f0f005d;
		public static final int TextViewTextVerySmallGrey = 0x7f0f005e;
		public static final int TextViewTextVerySmallOrange = 0x7f0f005f;
		public static final int TextViewTextWebNomalGrey = 0x7f0f0060;
		public static final int Theme_Daylight = 0x7f0f0061;
		public static final int TopBarDialog = 0x7f0f0062;
		public static final int TranslucentTheme = 0x7f0f0063;
		public static final int Transparent = 0x7f0f0064;
		public static final int VideoProgressBar = 0x7f0f0065;
		public static final int Widget = 0x7f0f0066;
		public static final int Widget3 = 0x7f0f006b;
		public static final int Widget_AppCompat_Button_Borderless = 0x7f0f0067;
		public static final int Widget_IconPageIndicator = 0x7f0f0068;
		public static final int Widget_TabPageIndicator = 0x7f0f0069;
		public static final int Widget_TabPageIndicatorWithDivider = 0x7f0f006a;
		public static final int WindowAnimationStyle = 0x7f0f006c;
		public static final int activityAnim = 0x7f0f006d;
		public static final int buspolicylist = 0x7f0f006e;
		public static final int buspolicysetting = 0x7f0f006f;
		public static final int dialog = 0x7f0f0070;
		public static final int dialogPopupAnim = 0x7f0f0071;
		public static final int dialogZoomAnim = 0x7f0f0072;
		public static final int dislikedialog = 0x7f0f0073;
		public static final int dropdownbuspolicy = 0x7f0f0074;
		public static final int folat_view_style_size = 0x7f0f0075;
		public static final int fullscreendialog = 0x7f0f0076;
		public static final int hisdialog = 0x7f0f0077;
		public static final int hotcityButtonstyle = 0x7f0f0078;
		public static final int my_transparent_style = 0x7f0f0079;
		public static final int mystyle = 0x7f0f007a;
		public static final int order_unused_normal_text = 0x7f0f007b;
		public static final int order_used_normal_text = 0x7f0f007c;
		public static final int popupAnimation = 0x7f0f007d;
		public static final int popupMenuLineEvent = 0x7f0f007e;
		public static final int popuwindow_dialog = 0x7f0f007f;
		public static final int popwindow_anim_style_left = 0x7f0f0080;
		public static final int popwindow_anim_style_right = 0x7f0f0081;
		public static final int qihoo_accounts_country_group_item_style = 0x7f0f0082;
		public static final int qihoo_accounts_country_item_style = 0x7f0f0083;
		public static final int qihoo_accounts_country_item_zone_style = 0x7f0f0084;
		public static final int qihoo_accounts_dialog_style = 0x7f0f0085;
		public static final int qihoo_accounts_input_edit_style = 0x7f0f0086;
		public static final int qihoo_accounts_input_item_style = 0x7f0f0087;
		public static final int qihoo_accounts_input_item_style_account = 0x7f0f0088;
		public static final int qihoo_accounts_jump_btn_style = 0x7f0f0089;
		public static final int qihoo_accounts_landscape_style = 0x7f0f008a;
		public static final int qihoo_accounts_main_btn_border_style = 0x7f0f008b;
		public static final int qihoo_accounts_main_btn_style = 0x7f0f008c;
		public static final int qihoo_accounts_sec_way_content_style = 0x7f0f008d;
		public static final int qihoo_accounts_sec_way_label_style = 0x7f0f008e;
		public static final int qihoo_accounts_sec_ways_verify_line = 0x7f0f008f;
		public static final int qihoo_accounts_special_title = 0x7f0f0090;
		public static final int qihoo_accounts_special_title_sub = 0x7f0f0091;
		public static final int qihoo_accounts_sub_title_style = 0x7f0f0092;
		public static final int qihoo_accounts_top_tips_style = 0x7f0f0093;
		public static final int qihoo_accounts_top_title_back_style = 0x7f0f0094;
		public static final int qihoo_accounts_top_title_right_style = 0x7f0f0095;
		public static final int qihoo_accounts_top_title_style = 0x7f0f0096;
		public static final int qihoo_accounts_top_title_text_style = 0x7f0f0097;
		public static final int radioButtonstyle = 0x7f0f0098;
		public static final int roomRatingBar = 0x7f0f0099;
		public static final int sharePanelAnim = 0x7f0f009a;
		public static final int sharePopupAnim = 0x7f0f009b;
		public static final int sharePopupStyle = 0x7f0f009c;
		public static final int shortcutDialog = 0x7f0f009d;
		public static final int style_bold = 0x7f0f009e;
		public static final int style_bus_navi_guide = 0x7f0f009f;
		public static final int style_routine_result_size = 0x7f0f00a0;
		public static final int style_size = 0x7f0f00a1;
		public static final int tvdropdownbuspolicy = 0x7f0f00a2;
		public static final int weiTheme = 0x7f0f00a3;
		public static final int zhoubianitem = 0x7f0f00a4;
	}

	public static final class string {
		public static final int RMB = 0x7f0e0000;
		public static final int about = 0x7f0e0001;
		public static final int about_map_page = 0x7f0e0002;
		public static final int accessibility_service_description = 0x7f0e0003;
		public static final int accessibility_service_label = 0x7f0e0004;
		public static final int action_for_plugins_updated = 0x7f0e0005;
		public static final int action_settings = 0x7f0e0006;
		public static final int activity_clean_his = 0x7f0e0007;
		public static final int ad_add_analysis = 0x7f0e0008;
		public static final int ad_delay_of_loading = 0x7f0e0009;
		public static final int ad_delay_of_screenchot = 0x7f0e000a;
		public static final int ad_dialog_confirm = 0x7f0e000b;
		public static final int ad_dialog_confirm_message = 0x7f0e000c;
		public static final int ad_dialog_confirm_reanalysis = 0x7f0e000d;
		public static final int ad_dialog_confirm_title = 0x7f0e000e;
		public static final int ad_dialog_input_url_title = 0x7f0e000f;
		public static final int ad_dialog_open = 0x7f0e0010;
		public static final int ad_dialog_result_title = 0x7f0e0011;
		public static final int ad_dialog_save = 0x7f0e0012;
		public static final int ad_dialog_start_title = 0x7f0e0013;
		public static final int ad_filter = 0x7f0e0014;
		public static final int ad_filters = 0x7f0e0015;
		public static final int ad_filters_counts = 0x7f0e0016;
		public static final int ad_filters_counts_first = 0x7f0e0017;
		public static final int ad_filters_counts_last = 0x7f0e0018;
		public static final int ad_filters_counts_out = 0x7f0e0019;
		public static final int ad_filters_engine = 0x7f0e001a;
		public static final int ad_filters_tips = 0x7f0e001b;
		public static final int ad_http_header = 0x7f0e001c;
		public static final int ad_input_error = 0x7f0e001d;
		public static final int ad_input_url = 0x7f0e001e;
		public static final int ad_intput_url_hint = 0x7f0e001f;
		public static final int ad_loading_problematic_url = 0x7f0e0020;
		public static final int ad_loading_total_url = 0x7f0e0021;
		public static final int ad_loading_untest_url = 0x7f0e0022;
		public static final int ad_minmum_of_screenshot = 0x7f0e0023;
		public static final int ad_no_result = 0x7f0e0024;
		public static final int ad_problematic_result = 0x7f0e0025;
		public static final int ad_reanalysis = 0x7f0e0026;
		public static final int ad_start_test = 0x7f0e0027;
		public static final int ad_stop_test = 0x7f0e0028;
		public static final int ad_timeout_of_loading = 0x7f0e0029;
		public static final int ad_total_url_list = 0x7f0e002a;
		public static final int ad_untest_yet = 0x7f0e002b;
		public static final int ad_whether_add_to_result = 0x7f0e002c;
		public static final int add = 0x7f0e002d;
		public static final int add_collection = 0x7f0e002e;
		public static final int add_favorite_failed = 0x7f0e002f;
		public static final int add_favorite_success = 0x7f0e0030;
		public static final int add_favorite_sucess = 0x7f0e0031;
		public static final int alert = 0x7f0e0032;
		public static final int alert_location = 0x7f0e0033;
		public static final int alias_hint = 0x7f0e0034;
		public static final int allow = 0x7f0e0035;
		public static final int already_missing_last_bus = 0x7f0e0036;
		public static final int app = 0x7f0e0037;
		public static final int app_disabled = 0x7f0e0038;
		public static final int app_name = 0x7f0e0039;
		public static final int app_name_with_c = 0x7f0e003a;
		public static final int app_use_protocol = 0x7f0e003b;
		public static final int app_version_name = 0x7f0e003c;
		public static final int application = 0x7f0e003d;
		public static final int around = 0x7f0e003e;
		public static final int around_cooperation = 0x7f0e003f;
		public static final int around_feed = 0x7f0e0040;
		public static final int around_hide = 0x7f0e0041;
		public static final int around_hot = 0x7f0e0042;
		public static final int around_movie = 0x7f0e0043;
		public static final int around_movie_cinema = 0x7f0e0044;
		public static final int around_movie_filter = 0x7f0e0045;
		public static final int around_movie_group = 0x7f0e0046;
		public static final int around_movie_title_text = 0x7f0e0047;
		public static final int around_search_pattern = 0x7f0e0048;
		public static final int around_viewAlpha = 0x7f0e0049;
		public static final int author_id = 0x7f0e004a;
		public static final int author_label = 0x7f0e004b;
		public static final int author_password = 0x7f0e004c;
		public static final int author_unkown = 0x7f0e004d;
		public static final int back = 0x7f0e004e;
		public static final int bank_atm = 0x7f0e004f;
		public static final int bank_business = 0x7f0e0050;
		public static final int beauty_order_btn = 0x7f0e0051;
		public static final int beauty_price_unit_tip = 0x7f0e0052;
		public static final int begin = 0x7f0e0053;
		public static final int beijing = 0x7f0e0054;
		public static final int bind_alias_error_alias_invalid = 0x7f0e0055;
		public static final int bind_alias_error_cid_lost = 0x7f0e0056;
		public static final int bind_alias_error_connect_lost = 0x7f0e0057;
		public static final int bind_alias_error_frequency = 0x7f0e0058;
		public static final int bind_alias_error_param_error = 0x7f0e0059;
		public static final int bind_alias_error_request_filter = 0x7f0e005a;
		public static final int bind_alias_error_sn_invalid = 0x7f0e005b;
		public static final int bind_alias_success = 0x7f0e005c;
		public static final int bind_alias_unknown_exception = 0x7f0e005d;
		public static final int bind_getui_alias = 0x7f0e005e;
		public static final int bind_jpush_alias = 0x7f0e005f;
		public static final int bind_phone_number = 0x7f0e0060;
		public static final int bind_phone_title = 0x7f0e0061;
		public static final int bind_sms_send = 0x7f0e0062;
		public static final int bind_sms_verify = 0x7f0e0063;
		public static final int bind_umeng_alias = 0x7f0e0064;
		public static final int binding_phone_success = 0x7f0e0065;
		public static final int bottom_bar_middle = 0x7f0e0066;
		public static final int bottom_hint = 0x7f0e0067;
		public static final int browser_frg_bottom_pop_tips1 = 0x7f0e0068;
		public static final int browser_frg_bottom_pop_tips2 = 0x7f0e0069;
		public static final int bus_dest_formatter = 0x7f0e006a;
		public static final int busswitch2walk = 0x7f0e006b;
		public static final int button_list = 0x7f0e006c;
		public static final int button_map = 0x7f0e006d;
		public static final int button_name = 0x7f0e006e;
		public static final int calculating = 0x7f0e006f;
		public static final int cancel = 0x7f0e0070;
		public static final int cancel_favorite_fail = 0x7f0e0071;
		public static final int cancel_favorite_success = 0x7f0e0072;
		public static final int cannot_download = 0x7f0e0073;
		public static final int card_hotword_title_search = 0x7f0e0074;
		public static final int card_novel = 0x7f0e0075;
		public static final int card_novel_last = 0x7f0e0076;
		public static final int card_novel_null = 0x7f0e0077;
		public static final int card_shelf_title = 0x7f0e0078;
		public static final int card_start_game = 0x7f0e0079;
		public static final int card_text_loading = 0x7f0e007a;
		public static final int card_text_loading_fail = 0x7f0e007b;
		public static final int card_text_tag_hot = 0x7f0e007c;
		public static final int card_text_tag_new = 0x7f0e007d;
		public static final int card_text_tag_original = 0x7f0e007e;
		public static final int card_title_update_version = 0x7f0e007f;
		public static final int change_header_choose_phote = 0x7f0e0080;
		public static final int change_header_take_phote = 0x7f0e0081;
		public static final int change_img_block_off_mode = 0x7f0e0082;
		public static final int change_img_block_on_mode = 0x7f0e0083;
		public static final int channel_add = 0x7f0e0084;
		public static final int channel_add_tip = 0x7f0e0085;
		public static final int channel_edit = 0x7f0e0086;
		public static final int channel_long_item = 0x7f0e0087;
		public static final int channel_my = 0x7f0e0088;
		public static final int channel_my_tip = 0x7f0e0089;
		public static final int channel_title = 0x7f0e008a;
		public static final int charge_service_min_version = 0x7f0e008b;
		public static final int check_all = 0x7f0e008c;
		public static final int check_demo = 0x7f0e008d;
		public static final int check_update = 0x7f0e008e;
		public static final int checkbox_delete_download_file = 0x7f0e008f;
		public static final int chengdu = 0x7f0e0090;
		public static final int chongqing = 0x7f0e0091;
		public static final int choose_files_title = 0x7f0e0092;
		public static final int choose_my_city = 0x7f0e0093;
		public static final int city_choose = 0x7f0e0094;
		public static final int claer_search_history_success = 0x7f0e0095;
		public static final int clean = 0x7f0e0096;
		public static final int clean_all = 0x7f0e0097;
		public static final int clean_cookies = 0x7f0e0098;
		public static final int clean_history = 0x7f0e0099;
		public static final int clean_master = 0x7f0e009a;
		public static final int clear_clipboard = 0x7f0e009b;
		public static final int clear_favorite_words = 0x7f0e009c;
		public static final int clear_log = 0x7f0e009d;
		public static final int clear_rec_input = 0x7f0e009e;
		public static final int clear_saved_flow = 0x7f0e009f;
		public static final int clear_search_history = 0x7f0e00a0;
		public static final int click_load_more = 0x7f0e00a1;
		public static final int clipboard_title_edit = 0x7f0e00a2;
		public static final int clipboard_title_normal = 0x7f0e00a3;
		public static final int close = 0x7f0e00a4;
		public static final int close_menu = 0x7f0e00a5;
		public static final int common_name = 0x7f0e00a6;
		public static final int complete = 0x7f0e00a7;
		public static final int confirm = 0x7f0e00a8;
		public static final int confirm_clear_rec_input = 0x7f0e00a9;
		public static final int contact = 0x7f0e00aa;
		public static final int continue_navi = 0x7f0e00ab;
		public static final int continue_navigate = 0x7f0e00ac;
		public static final int copy = 0x7f0e00ad;
		public static final int copy_link = 0x7f0e00ae;
		public static final int copy_url = 0x7f0e00af;
		public static final int copy_url_toast = 0x7f0e00b0;
		public static final int coupon_dialog_code_limit = 0x7f0e00b1;
		public static final int coupon_empty = 0x7f0e00b2;
		public static final int coupon_end_time = 0x7f0e00b3;
		public static final int coupon_favorite_empty = 0x7f0e00b4;
		public static final int coupon_favorites_too_more = 0x7f0e00b5;
		public static final int coupon_get_failure = 0x7f0e00b6;
		public static final int coupon_get_success = 0x7f0e00b7;
		public static final int coupon_input_empty = 0x7f0e00b8;
		public static final int coupon_net_error = 0x7f0e00b9;
		public static final int coupons_id = 0x7f0e00ba;
		public static final int coupons_password = 0x7f0e00bb;
		public static final int creditcard_add_creditcard = 0x7f0e00bc;
		public static final int creditcard_add_new_creditcard = 0x7f0e00bd;
		public static final int creditcard_bank_address_gd = 0x7f0e00be;
		public static final int creditcard_bank_address_gd10 = 0x7f0e00bf;
		public static final int creditcard_bank_address_gd11 = 0x7f0e00c0;
		public static final int creditcard_bank_address_gd2 = 0x7f0e00c1;
		public static final int creditcard_bank_address_gd3 = 0x7f0e00c2;
		public static final int creditcard_bank_address_gd4 = 0x7f0e00c3;
		public static final int creditcard_bank_address_gd5 = 0x7f0e00c4;
		public static final int creditcard_bank_address_gd6 = 0x7f0e00c5;
		public static final int creditcard_bank_address_gd7 = 0x7f0e00c6;
		public static final int creditcard_bank_address_gd8 = 0x7f0e00c7;
		public static final int creditcard_bank_address_gd9 = 0x7f0e00c8;
		public static final int creditcard_bank_address_gf = 0x7f0e00c9;
		public static final int creditcard_bank_address_gs = 0x7f0e00ca;
		public static final int creditcard_bank_address_js = 0x7f0e00cb;
		public static final int creditcard_bank_address_jt = 0x7f0e00cc;
		public static final int creditcard_bank_address_jt2 = 0x7f0e00cd;
		public static final int creditcard_bank_address_ny = 0x7f0e00ce;
		public static final int creditcard_bank_address_ny2 = 0x7f0e00cf;
		public static final int creditcard_bank_address_pf = 0x7f0e00d0;
		public static final int creditcard_bank_address_zg = 0x7f0e00d1;
		public static final int creditcard_bank_address_zs = 0x7f0e00d2;
		public static final int creditcard_bank_address_zs2 = 0x7f0e00d3;
		public static final int creditcard_bank_address_zx = 0x7f0e00d4;
		public static final int creditcard_bank_address_zx2 = 0x7f0e00d5;
	}
}
