package com.qihoo360.accounts.ui;

/** 资源文件 */
public final class R {
    public static final class anim {
        public static final int slide_from_left = 2130772012;
        public static final int slide_from_right = 2130772013;
        public static final int slide_to_left = 2130772015;
        public static final int slide_to_right = 2130772016;
        public static final int dialog_enter = 2130771981;
        public static final int dialog_exit = 2130771982;
    }
    public static final class attr {
        public static final int corner = 2130968598;
        public static final int cornerBottomLeft = 2130968599;
        public static final int cornerBottomRight = 2130968600;
        public static final int cornerTopLeft = 2130968601;
        public static final int cornerTopRight = 2130968602;
        public static final int isCircle = 2130968658;
        public static final int layout_above = 2130968663;
        public static final int layout_alignBottom = 2130968664;
        public static final int layout_alignCenter = 2130968665;
        public static final int layout_alignCenterHorizontally = 2130968666;
        public static final int layout_alignCenterVertically = 2130968667;
        public static final int layout_alignLeft = 2130968668;
        public static final int layout_alignParentBottom = 2130968669;
        public static final int layout_alignParentLeft = 2130968670;
        public static final int layout_alignParentRight = 2130968671;
        public static final int layout_alignParentTop = 2130968672;
        public static final int layout_alignRight = 2130968673;
        public static final int layout_alignTop = 2130968674;
        public static final int layout_below = 2130968675;
        public static final int layout_centerHorizontal = 2130968676;
        public static final int layout_centerInParent = 2130968677;
        public static final int layout_centerVertical = 2130968678;
        public static final int layout_heightWeight = 2130968679;
        public static final int layout_relativeHeight = 2130968680;
        public static final int layout_relativeWidth = 2130968681;
        public static final int layout_toLeftOf = 2130968682;
        public static final int layout_toRightOf = 2130968683;
        public static final int layout_widthWeight = 2130968684;
        public static final int minHeight = 2130968701;
        public static final int minWidth = 2130968702;
    }
    public static final class color {
        public static final int qihoo_accounts_action_country_split = 2131100038;
        public static final int qihoo_accounts_alpha_black_bg = 2131100039;
        public static final int qihoo_accounts_auth_api_label = 2131100040;
        public static final int qihoo_accounts_auth_last_login_text_color = 2131100041;
        public static final int qihoo_accounts_auth_login_text_color = 2131100042;
        public static final int qihoo_accounts_country_color = 2131100045;
        public static final int qihoo_accounts_country_group_bg = 2131100046;
        public static final int qihoo_accounts_country_group_title_color = 2131100047;
        public static final int qihoo_accounts_country_info_color = 2131100048;
        public static final int qihoo_accounts_country_info_zone_color = 2131100049;
        public static final int qihoo_accounts_country_slide_bar_head_color = 2131100050;
        public static final int qihoo_accounts_country_slide_bar_txt_color = 2131100051;
        public static final int qihoo_accounts_dialog_account_color = 2131100052;
        public static final int qihoo_accounts_dialog_content_color = 2131100053;
        public static final int qihoo_accounts_dialog_title_color = 2131100054;
        public static final int qihoo_accounts_error_dialog_split_line = 2131100055;
        public static final int qihoo_accounts_full_status_bar_bg = 2131100056;
        public static final int qihoo_accounts_has_registed_color = 2131100059;
        public static final int qihoo_accounts_input_border_line = 2131100060;
        public static final int qihoo_accounts_input_hint_color = 2131100061;
        public static final int qihoo_accounts_input_text = 2131100062;
        public static final int qihoo_accounts_main = 2131100063;
        public static final int qihoo_accounts_main_btn_text_color = 2131100064;
        public static final int qihoo_accounts_main_focus = 2131100065;
        public static final int qihoo_accounts_passive_login_subtitle_color = 2131100066;
        public static final int qihoo_accounts_passive_qq = 2131100067;
        public static final int qihoo_accounts_passive_text_color = 2131100068;
        public static final int qihoo_accounts_passive_wechat = 2131100069;
        public static final int qihoo_accounts_passive_weibo = 2131100070;
        public static final int qihoo_accounts_popup_item_text_color = 2131100071;
        public static final int qihoo_accounts_protocol_color = 2131100072;
        public static final int qihoo_accounts_protocol_text_color = 2131100073;
        public static final int qihoo_accounts_qr_code_error = 2131100074;
        public static final int qihoo_accounts_qr_code_tips_color = 2131100075;
        public static final int qihoo_accounts_qr_code_username = 2131100076;
        public static final int qihoo_accounts_register_label_color = 2131100077;
        public static final int qihoo_accounts_sec_way_view_content_color = 2131100078;
        public static final int qihoo_accounts_sec_way_view_tips_color = 2131100079;
        public static final int qihoo_accounts_selected_country_color = 2131100080;
        public static final int qihoo_accounts_title_split_line = 2131100081;
        public static final int qihoo_accounts_top_sub_title = 2131100082;
        public static final int qihoo_accounts_top_title = 2131100083;
        public static final int qihoo_accounts_white = 2131100084;
        public static final int qihoo_accounts_zone_show_color = 2131100085;
        public static final int qihoo_accounts_zone_split_line_color = 2131100086;
        public static final int captcha_bound_color = 2131099686;
        public static final int qihoo_account_passive_auth_login_text_color = 2131100036;
    }
    public static final class drawable {
        public static final int icon_360 = 2131231350;
        public static final int icon_chinamobile = 2131231351;
        public static final int icon_chinatelecom = 2131231352;
        public static final int icon_overseas = 2131231366;
        public static final int icon_prompt = 2131231367;
        public static final int icon_qq = 2131231368;
        public static final int icon_shouji = 2131231377;
        public static final int icon_sms = 2131231378;
        public static final int icon_user_code_failure = 2131231379;
        public static final int icon_user_complete_data = 2131231380;
        public static final int icon_user_default_head = 2131231381;
        public static final int icon_user_head_default = 2131231382;
        public static final int icon_warning = 2131231384;
        public static final int icon_weibo = 2131231385;
        public static final int icon_weixin = 2131231386;
        public static final int qihoo_account_view_bg = 2131231714;
        public static final int qihoo_accounts_btn_top_back_normal = 2131231716;
        public static final int qihoo_accounts_btn_top_back_selector = 2131231718;
        public static final int qihoo_accounts_captcha = 2131231719;
        public static final int qihoo_accounts_checkbox_checked = 2131231720;
        public static final int qihoo_accounts_checkbox_selector = 2131231721;
        public static final int qihoo_accounts_checkbox_unchecked = 2131231722;
        public static final int qihoo_accounts_contry_list_divider = 2131231723;
        public static final int qihoo_accounts_country_item_bg = 2131231724;
        public static final int qihoo_accounts_country_touch_value_bg = 2131231725;
        public static final int qihoo_accounts_cursor = 2131231726;
        public static final int qihoo_accounts_dialog_bg = 2131231727;
        public static final int qihoo_accounts_dialog_cancel_btn_bg = 2131231728;
        public static final int qihoo_accounts_dialog_ok_btn_bg = 2131231729;
        public static final int qihoo_accounts_error_dialog_split_line = 2131231731;
        public static final int qihoo_accounts_input_bg = 2131231732;
        public static final int qihoo_accounts_input_delete = 2131231733;
        public static final int qihoo_accounts_main_btn_border_bg = 2131231736;
        public static final int qihoo_accounts_password = 2131231737;
        public static final int qihoo_accounts_progress_bar_bg = 2131231740;
        public static final int qihoo_accounts_qaet_piece = 2131231741;
        public static final int qihoo_accounts_qcms_download_bg = 2131231742;
        public static final int qihoo_accounts_right_arrow = 2131231743;
        public static final int qihoo_accounts_top_title_exit = 2131231746;
        public static final int qihoo_accounts_zhang_hao = 2131231748;
        public static final int empty_divider = 2131231006;
        public static final int but_icon_360 = 2131230834;
        public static final int but_icon_chinamobile = 2131230835;
        public static final int but_icon_phone = 2131230838;
        public static final int but_icon_qq = 2131230839;
        public static final int but_icon_sms = 2131230840;
        public static final int but_icon_weibo = 2131230841;
        public static final int but_icon_weixin = 2131230842;
        public static final int srk_icon_user = 2131231968;
        public static final int but_icon_chinatelecom = 2131230836;
        public static final int but_icon_overseas = 2131230837;
        public static final int qihoo_accounts_email = 2131231730;
        public static final int qihoo_accounts_input_popup_bg = 2131231734;
        public static final int qihoo_accounts_main_btn_bg = 2131231735;
        public static final int qihoo_accounts_password_hide = 2131231738;
        public static final int qihoo_accounts_password_show = 2131231739;
        public static final int qihoo_accounts_sidebar_background_pressed = 2131231744;
        public static final int qihoo_accounts_sms = 2131231745;
    }
    public static final class id {
        public static final int account_login_btn = 2131296262;
        public static final int bind_btn = 2131296331;
        public static final int blank_raw = 2131296334;
        public static final int country_code_layout = 2131296506;
        public static final int dialog_rotate_text = 2131296696;
        public static final int email_register_btn = 2131296739;
        public static final int login_btn = 2131297353;
        public static final int mobile_register_btn = 2131297389;
        public static final int next_btn = 2131297544;
        public static final int other_way_btn = 2131297567;
        public static final int qihoo_accounts_auth_last_login = 2131297666;
        public static final int qihoo_accounts_bind_phone_jump = 2131297669;
        public static final int qihoo_accounts_captcha_img = 2131297672;
        public static final int qihoo_accounts_captcha_label = 2131297673;
        public static final int qihoo_accounts_country_name = 2131297676;
        public static final int qihoo_accounts_dialog_cancel = 2131297677;
        public static final int qihoo_accounts_dialog_close = 2131297678;
        public static final int qihoo_accounts_dialog_ok = 2131297679;
        public static final int qihoo_accounts_dialog_prompt_message = 2131297680;
        public static final int qihoo_accounts_dialog_root_view = 2131297681;
        public static final int qihoo_accounts_dialog_split_line = 2131297682;
        public static final int qihoo_accounts_forget_pwd = 2131297684;
        public static final int qihoo_accounts_horizonal_progressbar = 2131297685;
        public static final int qihoo_accounts_input_view_layout = 2131297686;
        public static final int qihoo_accounts_layout_captcha = 2131297687;
        public static final int qihoo_accounts_layout_password = 2131297688;
        public static final int qihoo_accounts_linear_layout_content = 2131297689;
        public static final int qihoo_accounts_main_login_btn = 2131297692;
        public static final int qihoo_accounts_main_login_btn_show_name = 2131297694;
        public static final int qihoo_accounts_other_login_icon = 2131297696;
        public static final int qihoo_accounts_other_login_methods_layout = 2131297697;
        public static final int qihoo_accounts_other_show_name = 2131297698;
        public static final int qihoo_accounts_password_label = 2131297702;
        public static final int qihoo_accounts_phone_label = 2131297706;
        public static final int qihoo_accounts_qrcode_avatar = 2131297707;
        public static final int qihoo_accounts_qrcode_content_layout = 2131297710;
        public static final int qihoo_accounts_remind_txt = 2131297714;
        public static final int qihoo_accounts_sec_way_label = 2131297716;
        public static final int qihoo_accounts_sec_way_layout = 2131297717;
        public static final int qihoo_accounts_send_sms_code = 2131297721;
        public static final int qihoo_accounts_sms_label = 2131297725;
        public static final int qihoo_accounts_special_sub_title = 2131297727;
        public static final int qihoo_accounts_special_title = 2131297728;
        public static final int qihoo_accounts_special_title_background = 2131297729;
        public static final int qihoo_accounts_text_layout = 2131297731;
        public static final int qihoo_accounts_title_des = 2131297732;
        public static final int qihoo_accounts_top_title = 2131297737;
        public static final int qihoo_accounts_top_title_layout = 2131297738;
        public static final int qihoo_accounts_translucent_view = 2131297739;
        public static final int register_btn = 2131297808;
        public static final int register_email_addr = 2131297809;
        public static final int register_email_submit = 2131297810;
        public static final int register_email_tip = 2131297811;
        public static final int reset_pwd_btn = 2131297817;
        public static final int rigster_email_active_tip = 2131297851;
        public static final int verify_tips = 2131298436;
        public static final int dialog_rotate_layout = 2131296695;
        public static final int protocol_layout = 2131297655;
        public static final int protocol_checkbox = 2131297653;
        public static final int protocol_content = 2131297654;
        public static final int qihoo_accounts_auto_complete_input = 2131297668;
        public static final int qihoo_accounts_auto_complete_delete = 2131297667;
        public static final int qihoo_accounts_password = 2131297699;
        public static final int qihoo_accounts_password_img = 2131297701;
        public static final int qihoo_accounts_password_del = 2131297700;
        public static final int qihoo_accounts_country_group_name = 2131297675;
        public static final int left_label = 2131297195;
        public static final int side_bar = 2131298017;
        public static final int touch_char = 2131298145;
        public static final int qihoo_accounts_country_code = 2131297674;
        public static final int qihoo_accounts_select_country_list = 2131297720;
        public static final int qihoo_accounts_drop_down_text = 2131297683;
        public static final int add_accounts_dialog_error_message_text = 2131296275;
        public static final int add_accounts_dialog_toast_message_text = 2131296276;
        public static final int add_accounts_dialog_btn_layout = 2131296274;
        public static final int qihoo_accounts_phone_input_layout = 2131297705;
        public static final int qihoo_accounts_captcha_del = 2131297671;
        public static final int qihoo_accounts_zhang_hao = 2131297742;
        public static final int qihoo_accounts_phone_et = 2131297704;
        public static final int qihoo_accounts_zhang_hao_label = 2131297743;
        public static final int qihoo_accounts_phone_del = 2131297703;
        public static final int auth_login_icon = 2131296305;
        public static final int auth_login_text = 2131296307;
        public static final int auth_login_input_layout = 2131296306;
        public static final int qihoo_accounts_captcha = 2131297670;
        public static final int qihoo_accounts_sms_code_input_layout = 2131297723;
        public static final int qihoo_accounts_sms_code = 2131297722;
        public static final int qihoo_accounts_sms_del = 2131297724;
        public static final int qihoo_accounts_sms_login = 2131297726;
        public static final int sec_ways_container = 2131297985;
        public static final int sec_ways_tips = 2131297986;
        public static final int selected_sec_way_email = 2131297992;
        public static final int qihoo_accounts_qrcode_avatar_layout = 2131297708;
        public static final int qihoo_accounts_qrcode_avatar_mask = 2131297709;
        public static final int qihoo_accounts_qrcode_opt_layout = 2131297712;
        public static final int qihoo_accounts_qrcode_login_btn = 2131297711;
        public static final int qihoo_accounts_top_right = 2131297736;
        public static final int qihoo_accounts_register_link = 2131297713;
        public static final int web_view = 2131298478;
        public static final int qihoo_accounts_sec_way_title = 2131297719;
        public static final int qihoo_accounts_sec_way_subtitle = 2131297718;
        public static final int qihoo_accounts_sec_way_arrows = 2131297715;
        public static final int special_title_layout = 2131298032;
        public static final int qihoo_accounts_webview_view = 2131297741;
        public static final int qihoo_accounts_main_login_btn_img = 2131297693;
        public static final int qihoo_accounts_top_back = 2131297733;
        public static final int qihoo_accounts_top_close_img = 2131297734;
        public static final int qihoo_accounts_top_loading = 2131297735;
    }
    public static final class integer {
        public static final int slide_animation_duration = 2131361817;
    }
    public static final class layout {
        public static final int prompt_dialog_btn_view = 2131427738;
        public static final int qihoo_account_input_view = 2131427740;
        public static final int qihoo_accounts_dialog_doing = 2131427745;
        public static final int qihoo_accounts_dialog_do_error = 2131427743;
        public static final int qihoo_accounts_dialog_do_toast = 2131427744;
        public static final int phone_input_view = 2131427702;
        public static final int password_input_view = 2131427701;
        public static final int captcha_input_view = 2131427385;
        public static final int auth_login_input_view = 2131427365;
        public static final int error_dialog_btn_view = 2131427474;
        public static final int qihoo_accounts_qaet_view = 2131427749;
        public static final int qihoo_accounts_qaet_item = 2131427748;
        public static final int qihoo_accounts_other_login_item = 2131427747;
        public static final int qihoo_accounts_country_group_item_view = 2131427741;
        public static final int qihoo_accounts_country_item_view = 2131427742;
        public static final int auth_login_input_item = 2131427364;
        public static final int view_fragment_complete_user_info = 2131427854;
        public static final int view_fragment_loading_empty = 2131427858;
        public static final int view_fragment_qihoo_account_login_view = 2131427862;
        public static final int view_fragment_phone_password_login = 2131427861;
        public static final int qihoo_accounts_dialog_prompt = 2131427746;
        public static final int activity_qrcode_ok = 2131427349;
        public static final int add_account_layout = 2131427359;
        public static final int qihoo_accounts_sms_login_protocol = 2131427751;
        public static final int view_fragment_bind_mobile = 2131427853;
        public static final int view_fragment_register_email_active = 2131427863;
        public static final int sec_way_view = 2131427796;
        public static final int view_fragment_verify_sec_way_email = 2131427866;
        public static final int view_fragment_passive_login = 2131427860;
        public static final int view_fragment_email_register = 2131427856;
        public static final int qihoo_accounts_top_title = 2131427753;
        public static final int view_fragment_sec_ways = 2131427864;
        public static final int view_fragment_country_select = 2131427855;
        public static final int view_fragment_sms_phone_login_view = 2131427865;
        public static final int view_fragment_find_pwd = 2131427857;
        public static final int view_fragment_webview = 2131427867;
        public static final int view_fragment_mobile_register = 2131427859;
        public static final int qihoo_accounts_special_top_title = 2131427752;
        public static final int qihoo_accounts_register_protocol = 2131427750;
        public static final int sms_code_input_view = 2131427805;
    }
    public static final class string {
        public static final int app_name = 2131623993;
        public static final int qihoo_accounts_goto_login = 2131624771;
        public static final int qihoo_accounts_webview_privacy = 2131624891;
        public static final int qihoo_accounts_qrcode_re_scan = 2131624797;
        public static final int qihoo_accounts_webview_bindmobile = 2131624884;
        public static final int qihoo_accounts_webview_dskin = 2131624887;
        public static final int qihoo_accounts_findpwd_by_other = 2131624768;
        public static final int qihoo_accounts_default_country_code = 2131624707;
        public static final int qihoo_accounts_findpwd_by_mobile_reset = 2131624765;
        public static final int language = 2131624421;
        public static final int qihoo_accounts_findpwd_by_mobile_hint = 2131624762;
        public static final int qihoo_accounts_auth_360 = 2131624692;
        public static final int qihoo_accounts_select_countrys = 2131624839;
        public static final int qihoo_accounts_dialog_error_active_title = 2131624716;
        public static final int qihoo_accounts_auth_cm_login = 2131624693;
        public static final int qihoo_accounts_auth_loading = 2131624694;
        public static final int qihoo_accounts_auth_phone = 2131624695;
        public static final int qihoo_accounts_auth_phone_pwd = 2131624696;
        public static final int qihoo_accounts_auth_qq = 2131624697;
        public static final int qihoo_accounts_auth_sina = 2131624698;
        public static final int qihoo_accounts_auth_wechat = 2131624699;
        public static final int qihoo_accounts_bind_mobile_btn = 2131624701;
        public static final int qihoo_accounts_bind_phone_complete = 2131624702;
        public static final int qihoo_accounts_bind_phone_jump = 2131624703;
        public static final int qihoo_accounts_bind_phone_title = 2131624704;
        public static final int qihoo_accounts_chang_pwd = 2131624705;
        public static final int qihoo_accounts_confirm_info_hint = 2131624706;
        public static final int qihoo_accounts_default_country_name = 2131624708;
        public static final int qihoo_accounts_dialog_doing_commit = 2131624709;
        public static final int qihoo_accounts_dialog_doing_loading = 2131624710;
        public static final int qihoo_accounts_dialog_doing_login = 2131624711;
        public static final int qihoo_accounts_dialog_doing_register = 2131624712;
        public static final int qihoo_accounts_dialog_doing_send = 2131624713;
        public static final int qihoo_accounts_dialog_doing_send_again = 2131624714;
        public static final int qihoo_accounts_dialog_doing_verify_bind_mobile = 2131624715;
        public static final int qihoo_accounts_dialog_error_bad_data = 2131624717;
        public static final int qihoo_accounts_dialog_error_btn_cancel = 2131624718;
        public static final int qihoo_accounts_dialog_error_btn_cancel_active = 2131624719;
        public static final int qihoo_accounts_dialog_error_btn_cancel_login_active = 2131624720;
        public static final int qihoo_accounts_dialog_error_btn_cancel_reg = 2131624721;
        public static final int qihoo_accounts_dialog_error_btn_confirm = 2131624722;
        public static final int qihoo_accounts_dialog_error_btn_confirm_active = 2131624723;
        public static final int qihoo_accounts_dialog_error_btn_confirm_continue_bind = 2131624724;
        public static final int qihoo_accounts_dialog_error_btn_confirm_continue_register = 2131624725;
        public static final int qihoo_accounts_dialog_error_btn_confirm_login_active = 2131624726;
        public static final int qihoo_accounts_dialog_error_btn_confirm_reg = 2131624727;
        public static final int qihoo_accounts_dialog_error_btn_find_pwd = 2131624728;
        public static final int qihoo_accounts_dialog_error_btn_get_dynamic_pwd = 2131624729;
        public static final int qihoo_accounts_dialog_error_btn_get_dynamic_repeat = 2131624730;
        public static final int qihoo_accounts_dialog_error_btn_sms_login = 2131624731;
        public static final int qihoo_accounts_dialog_error_connect_timeout = 2131624733;
        public static final int qihoo_accounts_dialog_error_content_bind_mobile = 2131624734;
        public static final int qihoo_accounts_dialog_error_email_reg_title = 2131624735;
        public static final int qihoo_accounts_dialog_error_empty_captcha = 2131624736;
        public static final int qihoo_accounts_dialog_error_http_error = 2131624737;
        public static final int qihoo_accounts_dialog_error_login_title = 2131624739;
        public static final int qihoo_accounts_dialog_error_message_active = 2131624740;
        public static final int qihoo_accounts_dialog_error_message_default = 2131624741;
        public static final int qihoo_accounts_dialog_error_mobile_reg_title = 2131624742;
        public static final int qihoo_accounts_dialog_error_no_captcha = 2131624743;
        public static final int qihoo_accounts_dialog_error_no_network = 2131624744;
        public static final int qihoo_accounts_dialog_error_out_of_valid_time = 2131624745;
        public static final int qihoo_accounts_dialog_error_reg_email_message_default_first = 2131624746;
        public static final int qihoo_accounts_dialog_error_reg_message_default_last = 2131624747;
        public static final int qihoo_accounts_dialog_error_reg_message_prompt_last = 2131624748;
        public static final int qihoo_accounts_dialog_error_reg_mobile_message_default_first = 2131624749;
        public static final int qihoo_accounts_dialog_error_remind = 2131624751;
        public static final int qihoo_accounts_dialog_error_ssl_exception = 2131624753;
        public static final int qihoo_accounts_dialog_error_title_bind_mobile = 2131624754;
        public static final int qihoo_accounts_dialog_error_title_forget_pwd = 2131624755;
        public static final int qihoo_accounts_dialog_error_trans_data = 2131624756;
        public static final int qihoo_accounts_dialog_error_trans_timeout = 2131624757;
        public static final int qihoo_accounts_dialog_error_up_reg_cannot_send = 2131624758;
        public static final int qihoo_accounts_dialog_opt_succ = 2131624759;
        public static final int qihoo_accounts_email_code_null = 2131624760;
        public static final int qihoo_accounts_email_input_hint = 2131624761;
        public static final int qihoo_accounts_findpwd_valid_phone = 2131624770;
        public static final int qihoo_accounts_image_captcha_error = 2131624773;
        public static final int qihoo_accounts_image_captcha_hint = 2131624774;
        public static final int qihoo_accounts_image_captcha_null = 2131624775;
        public static final int qihoo_accounts_last_login = 2131624776;
        public static final int qihoo_accounts_later_login = 2131624777;
        public static final int qihoo_accounts_later_modify = 2131624778;
        public static final int qihoo_accounts_leak_pwd = 2131624779;
        public static final int qihoo_accounts_leak_pwd_limit = 2131624780;
        public static final int qihoo_accounts_login_account_360_hint = 2131624781;
        public static final int qihoo_accounts_login_account_hint = 2131624782;
        public static final int qihoo_accounts_login_btn_text = 2131624783;
        public static final int qihoo_accounts_login_comp = 2131624784;
        public static final int qihoo_accounts_login_error_active_email = 2131624785;
        public static final int qihoo_accounts_login_error_captcha = 2131624786;
        public static final int qihoo_accounts_login_forget_password = 2131624787;
        public static final int qihoo_accounts_login_password_hint = 2131624788;
        public static final int qihoo_accounts_login_pwd_error_first = 2131624789;
        public static final int qihoo_accounts_login_pwd_error_last = 2131624790;
        public static final int qihoo_accounts_login_top_title = 2131624792;
        public static final int qihoo_accounts_not_login = 2131624793;
        public static final int qihoo_accounts_plant_auth_cancel = 2131624794;
        public static final int qihoo_accounts_qrcode_expire = 2131624795;
        public static final int qihoo_accounts_qrcode_lack_user_info = 2131624796;
        public static final int qihoo_accounts_quick_login_360 = 2131624798;
        public static final int qihoo_accounts_quick_login_default_title = 2131624799;
        public static final int qihoo_accounts_quick_login_phone = 2131624800;
        public static final int qihoo_accounts_quick_login_phone_pwd = 2131624801;
        public static final int qihoo_accounts_quick_login_qq = 2131624802;
        public static final int qihoo_accounts_quick_login_sina = 2131624803;
        public static final int qihoo_accounts_quick_login_wechat = 2131624804;
        public static final int qihoo_accounts_register_btn_text = 2131624805;
        public static final int qihoo_accounts_register_down_sms_captcha_send_time_first = 2131624809;
        public static final int qihoo_accounts_register_down_sms_captcha_send_time_last = 2131624810;
        public static final int qihoo_accounts_register_email = 2131624812;
        public static final int qihoo_accounts_register_email_active_tips = 2131624814;
        public static final int qihoo_accounts_register_email_commit = 2131624815;
        public static final int qihoo_accounts_register_email_input_hint = 2131624816;
        public static final int qihoo_accounts_register_email_tips = 2131624817;
        public static final int qihoo_accounts_register_error_license = 2131624818;
        public static final int qihoo_accounts_register_license = 2131624819;
        public static final int qihoo_accounts_register_link_end = 2131624820;
        public static final int qihoo_accounts_register_link_first = 2131624821;
        public static final int qihoo_accounts_register_phone = 2131624824;
        public static final int qihoo_accounts_register_top_title = 2131624825;
        public static final int qihoo_accounts_register_up_sms_tips = 2131624826;
        public static final int qihoo_accounts_register_up_sms_tips_first = 2131624827;
        public static final int qihoo_accounts_register_up_sms_tips_last = 2131624828;
        public static final int qihoo_accounts_scan_confirm_login = 2131624829;
        public static final int qihoo_accounts_scan_login = 2131624830;
        public static final int qihoo_accounts_sec_way_verify_fail = 2131624831;
        public static final int qihoo_accounts_sec_way_verify_title = 2131624832;
        public static final int qihoo_accounts_sec_ways_login_email = 2131624833;
        public static final int qihoo_accounts_sec_ways_mobile = 2131624834;
        public static final int qihoo_accounts_sec_ways_next = 2131624835;
        public static final int qihoo_accounts_sec_ways_sec_email = 2131624836;
        public static final int qihoo_accounts_sec_ways_title = 2131624837;
        public static final int qihoo_accounts_select_country_common = 2131624838;
        public static final int qihoo_accounts_select_countrys_top_title = 2131624840;
        public static final int qihoo_accounts_sms_code_input_hint_mobile = 2131624843;
        public static final int qihoo_accounts_sms_code_null = 2131624844;
        public static final int qihoo_accounts_sms_code_send = 2131624845;
        public static final int qihoo_accounts_sms_login_license = 2131624846;
        public static final int qihoo_accounts_sms_login_to_account_login = 2131624847;
        public static final int qihoo_accounts_sms_verify_login = 2131624848;
        public static final int qihoo_accounts_sms_verify_login_item = 2131624849;
        public static final int qihoo_accounts_sms_verify_phone_hit = 2131624850;
        public static final int qihoo_accounts_tips_last_login_360 = 2131624854;
        public static final int qihoo_accounts_tips_last_login_Phone_Pwd = 2131624855;
        public static final int qihoo_accounts_tips_last_login_phone = 2131624856;
        public static final int qihoo_accounts_tips_last_login_qq = 2131624857;
        public static final int qihoo_accounts_tips_last_login_sina = 2131624858;
        public static final int qihoo_accounts_tips_last_login_wechat = 2131624859;
        public static final int qihoo_accounts_tips_sec_ways = 2131624860;
        public static final int qihoo_accounts_tips_verify_login_email = 2131624861;
        public static final int qihoo_accounts_tips_verify_sec_email = 2131624862;
        public static final int qihoo_accounts_toast_cannot_unbind = 2131624863;
        public static final int qihoo_accounts_toast_captcha_prompt = 2131624864;
        public static final int qihoo_accounts_toast_sms_send_success = 2131624865;
        public static final int qihoo_accounts_valid_email_error_blankspace = 2131624866;
        public static final int qihoo_accounts_valid_email_error_no_browser = 2131624867;
        public static final int qihoo_accounts_valid_email_error_no_email = 2131624868;
        public static final int qihoo_accounts_valid_email_error_null = 2131624869;
        public static final int qihoo_accounts_valid_login_error_empty_username = 2131624870;
        public static final int qihoo_accounts_valid_password_error_blank = 2131624871;
        public static final int qihoo_accounts_valid_password_error_blankspace = 2131624872;
        public static final int qihoo_accounts_valid_password_error_chinese = 2131624873;
        public static final int qihoo_accounts_valid_password_error_continuous = 2131624874;
        public static final int qihoo_accounts_valid_password_error_length_long = 2131624875;
        public static final int qihoo_accounts_valid_password_error_length_short = 2131624876;
        public static final int qihoo_accounts_valid_password_error_null = 2131624877;
        public static final int qihoo_accounts_valid_password_error_samechars = 2131624878;
        public static final int qihoo_accounts_valid_password_error_weak = 2131624879;
        public static final int qihoo_accounts_valid_phone_error_blankspace = 2131624880;
        public static final int qihoo_accounts_valid_phone_error_no_number = 2131624881;
        public static final int qihoo_accounts_valid_phone_error_null = 2131624882;
        public static final int qihoo_accounts_weak_pwd = 2131624883;
        public static final int qihoo_accounts_webview_chpwd = 2131624885;
        public static final int qihoo_accounts_webview_findpwd = 2131624888;
        public static final int qihoo_accounts_webview_lisence = 2131624890;
        public static final int qihoo_accounts_wx_not_installed = 2131624892;
        public static final int quc_lang = 2131624904;
    }
    public static final class style {
        public static final int qihoo_accounts_country_item_zone_style = 2131689604;
        public static final int qihoo_accounts_country_group_item_style = 2131689602;
        public static final int qihoo_accounts_top_title_style = 2131689622;
        public static final int qihoo_accounts_country_item_style = 2131689603;
        public static final int qihoo_accounts_top_title_back_style = 2131689620;
        public static final int qihoo_accounts_sec_ways_verify_line = 2131689615;
        public static final int qihoo_accounts_top_title_text_style = 2131689623;
        public static final int AppButtonStyle = 2131689474;
        public static final int BaseQihooAccountTextViewStyle = 2131689477;
        public static final int BaseQihooAccountsDialog = 2131689478;
        public static final int CommonBaseTheme = 2131689482;
        public static final int CommonTheme = 2131689483;
        public static final int DropDownListViewStyle = 2131689489;
        public static final int NoAnimation = 2131689499;
        public static final int QihooAccountEmptyDialog = 2131689517;
        public static final int QihooAccountsLogin = 2131689519;
        public static final int QihooPassiveDialog = 2131689533;
        public static final int WindowAnimationStyle = 2131689580;
        public static final int qihoo_accounts_dialog_style = 2131689605;
        public static final int qihoo_accounts_input_edit_style = 2131689606;
        public static final int qihoo_accounts_input_item_style = 2131689607;
        public static final int qihoo_accounts_input_item_style_account = 2131689608;
        public static final int qihoo_accounts_jump_btn_style = 2131689609;
        public static final int qihoo_accounts_landscape_style = 2131689610;
        public static final int qihoo_accounts_main_btn_border_style = 2131689611;
        public static final int qihoo_accounts_main_btn_style = 2131689612;
        public static final int qihoo_accounts_sec_way_content_style = 2131689613;
        public static final int qihoo_accounts_sec_way_label_style = 2131689614;
        public static final int qihoo_accounts_special_title = 2131689616;
        public static final int qihoo_accounts_special_title_sub = 2131689617;
        public static final int qihoo_accounts_sub_title_style = 2131689618;
        public static final int qihoo_accounts_top_tips_style = 2131689619;
        public static final int qihoo_accounts_top_title_right_style = 2131689621;
    }
    public static final class styleable {
        public static final int RcLayout_corner = 0;
        public static final int RcLayout_cornerBottomLeft = 1;
        public static final int RcLayout_cornerBottomRight = 2;
        public static final int RcLayout_cornerTopLeft = 3;
        public static final int RcLayout_cornerTopRight = 4;
        public static final int RcLayout_isCircle = 5;
        public static final int[] RcLayout = new int[]{
        R.attr.corner ,
        R.attr.cornerBottomLeft ,
        R.attr.cornerBottomRight ,
        R.attr.cornerTopLeft ,
        R.attr.cornerTopRight ,
        R.attr.isCircle 
        };
        public static final int  QihooAccountCheckBox_android_drawableLeft= 0;
        public static final int[] QihooAccountCheckBox = new int[]{
        android.R.attr.drawableLeft 
        };
        public static final int  QihooAccountImageView_android_src= 0;
        public static final int[] QihooAccountImageView = new int[]{
        android.R.attr.src 
        };
        public static final int  QihooAccountListView_android_divider= 0;
        public static final int[] QihooAccountListView = new int[]{
        android.R.attr.divider 
        };
        public static final int  QihooAccountProgressBar_android_indeterminateDrawable= 0;
        public static final int[] QihooAccountProgressBar = new int[]{
        android.R.attr.indeterminateDrawable 
        };
        public static final int  QihooAccountTextView_android_textColor= 0;
        public static final int  QihooAccountTextView_android_textColorHint= 1;
        public static final int  QihooAccountTextView_android_text= 2;
        public static final int  QihooAccountTextView_android_hint= 3;
        public static final int[] QihooAccountTextView = new int[]{
        android.R.attr.textColor,
        android.R.attr.textColorHint,
        android.R.attr.text,
        android.R.attr.hint
        };
        public static final int  QihooAccountView_android_background= 0;
        public static final int[] QihooAccountView = new int[]{
        android.R.attr.background 
        };
        public static final int SpringLayout_minHeight = 0;
        public static final int SpringLayout_minWidth = 1;
        public static final int[] SpringLayout = new int[]{
        R.attr.minHeight ,
        R.attr.minWidth 
        };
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
        public static final int[] SpringLayout_Layout = new int[]{
        R.attr.layout_above ,
        R.attr.layout_alignBottom ,
        R.attr.layout_alignCenter ,
        R.attr.layout_alignCenterHorizontally ,
        R.attr.layout_alignCenterVertically ,
        R.attr.layout_alignLeft ,
        R.attr.layout_alignParentBottom ,
        R.attr.layout_alignParentLeft ,
        R.attr.layout_alignParentRight ,
        R.attr.layout_alignParentTop ,
        R.attr.layout_alignRight ,
        R.attr.layout_alignTop ,
        R.attr.layout_below ,
        R.attr.layout_centerHorizontal ,
        R.attr.layout_centerInParent ,
        R.attr.layout_centerVertical ,
        R.attr.layout_heightWeight ,
        R.attr.layout_relativeHeight ,
        R.attr.layout_relativeWidth ,
        R.attr.layout_toLeftOf ,
        R.attr.layout_toRightOf ,
        R.attr.layout_widthWeight 
        };
    }
}
