package com.qihoo.msearch.qmap;

public final class R {

	public static final class dimen {

		public static final int detail_small_margin = 0x7f0700c9;

		public static final int detail_tel_layout_width = 0x7f0700ca;

		public static final int detail_tel_margin_top = 0x7f0700cb;

		public static final int detail_text_icon_padding = 0x7f0700cc;

		public static final int detail_text_vertical_margin = 0x7f0700cd;

		public static final int detail_title_image_height = 0x7f0700ce;

		public static final int detail_title_image_width = 0x7f0700cf;

		public static final int detail_title_item_padding = 0x7f0700d0;

		public static final int detail_title_layout_height = 0x7f0700d1;

		public static final int detail_title_layout_padding_left = 0x7f0700d2;

		public static final int detail_title_module_height = 0x7f0700d3;

		public static final int detail_title_navi_height = 0x7f0700d4;

		public static final int detail_title_rating_height = 0x7f0700d5;

		public static final int detail_title_rating_right_margin = 0x7f0700d6;

		public static final int detail_title_section_height = 0x7f0700d7;

		public static final int detail_title_smalltext_height = 0x7f0700d8;

		public static final int detail_title_text_layout_width = 0x7f0700d9;

		public static final int detail_title_text_margin_left = 0x7f0700da;

		public static final int detail_title_text_margin_top = 0x7f0700db;

		public static final int dialog_message_text_mini_size = 0x7f0700dc;

		public static final int dialog_message_text_size = 0x7f0700dd;

		public static final int dimen_0_5dp = 0x7f0700de;

		public static final int divider = 0x7f0700df;

		public static final int divider_sub = 0x7f0700e0;

		public static final int door_header_item_effect_width = 0x7f0700e1;

		public static final int door_header_item_horizontalSpacing = 0x7f0700e2;

		public static final int door_header_item_image_height = 0x7f0700e3;

		public static final int door_header_item_total_height = 0x7f0700e4;

		public static final int door_header_item_total_width = 0x7f0700e5;

		public static final int door_header_item_verticalSpacing = 0x7f0700e6;

		public static final int door_large_margain = 0x7f0700e7;

		public static final int door_main_item_image_height = 0x7f0700e8;

		public static final int door_main_item_image_width = 0x7f0700e9;

		public static final int door_main_item_total_height = 0x7f0700ea;

		public static final int door_main_item_total_width = 0x7f0700eb;

		public static final int edittext_with_delete_drawable_width = 0x7f0700ec;

		public static final int elv_touch_slop = 0x7f0700ed;

		public static final int fake_shadow_inset = 0x7f0700ee;

		public static final int fake_shadow_size = 0x7f0700ef;

		public static final int fanbu_album_checkbox_size = 0x7f0700f0;

		public static final int fanbu_album_title_button_text_size = 0x7f0700f1;

		public static final int fanbu_album_title_height = 0x7f0700f2;

		public static final int fanbu_album_title_text_size = 0x7f0700f3;

		public static final int favorite_coupon_logo_height = 0x7f0700f4;

		public static final int favorite_coupon_logo_width = 0x7f0700f5;

		public static final int favorite_coupon_text_layout_min_height = 0x7f0700f6;

		public static final int favorite_del_layout_horizontal_padding = 0x7f0700f7;

		public static final int favorite_del_layout_vertical_padding = 0x7f0700f8;

		public static final int favorite_header_margin_right = 0x7f0700f9;

		public static final int favorite_header_margin_top = 0x7f0700fa;

		public static final int favorite_icon_layout_size = 0x7f0700fb;

		public static final int favorite_icon_size = 0x7f0700fc;

		public static final int favorite_poi_item_height = 0x7f0700fd;

		public static final int favourite_history_popwindow_height = 0x7f0700fe;

		public static final int favourite_history_popwindow_textsize = 0x7f0700ff;

		public static final int filtration_bar_height = 0x7f070100;

		public static final int filtration_check_box_width = 0x7f070101;

		public static final int filtration_confirm_height = 0x7f070102;

		public static final int filtration_confirm_width = 0x7f070103;

		public static final int filtration_detail_item_height = 0x7f070104;

		public static final int filtration_item_padding_bottom = 0x7f070105;

		public static final int filtration_list_left_img_height = 0x7f070106;

		public static final int filtration_list_left_img_margin = 0x7f070107;

		public static final int filtration_list_padding_left = 0x7f070108;

		public static final int filtration_list_padding_right = 0x7f070109;

		public static final int filtration_listview_height = 0x7f07010a;

		public static final int filtration_rang_value_padding_bottom = 0x7f07010b;

		public static final int filtration_seek_bar_padding_bottom = 0x7f07010c;

		public static final int filtration_seek_bar_padding_left = 0x7f07010d;

		public static final int filtration_seek_bar_padding_right = 0x7f07010e;

		public static final int filtration_seek_bar_padding_top = 0x7f07010f;

		public static final int filtration_text_big_size = 0x7f070110;

		public static final int filtration_text_normal_size = 0x7f070111;

		public static final int filtration_text_small_size = 0x7f070112;

		public static final int first_page_skip_margin = 0x7f070113;

		public static final int first_page_text = 0x7f070114;

		public static final int float_fragment_favor_button_margin = 0x7f070115;

		public static final int float_fragment_favor_button_width = 0x7f070116;

		public static final int float_fragment_label_height = 0x7f070117;

		public static final int float_fragment_label_margin = 0x7f070118;

		public static final int float_fragment_label_margin_h = 0x7f070119;

		public static final int float_fragment_label_padding_bottom = 0x7f07011a;

		public static final int float_fragment_label_padding_left = 0x7f07011b;

		public static final int float_fragment_label_padding_right = 0x7f07011c;

		public static final int float_fragment_label_padding_top = 0x7f07011d;

		public static final int float_fragment_sug_text = 0x7f07011e;

		public static final int fly_guide_info_height = 0x7f07011f;

		public static final int fly_navi_bottom_bar_height_with_shadow = 0x7f070120;

		public static final int fontsize_30 = 0x7f070121;

		public static final int food_address_height = 0x7f070122;

		public static final int food_address_width = 0x7f070123;

		public static final int food_distance_height = 0x7f070124;

		public static final int food_distance_width = 0x7f070125;

		public static final int food_icon_side = 0x7f070126;

		public static final int food_inform_height = 0x7f070127;

		public static final int food_item_height = 0x7f070128;

		public static final int food_item_margin_between_icon = 0x7f070129;

		public static final int food_item_padding_bottom = 0x7f07012a;

		public static final int food_item_padding_drawable = 0x7f07012b;

		public static final int food_item_padding_left_right = 0x7f07012c;

		public static final int food_item_padding_top = 0x7f07012d;

		public static final int food_list_divider = 0x7f07012e;

		public static final int food_main_image_height = 0x7f07012f;

		public static final int food_main_image_width = 0x7f070130;

		public static final int food_per_price_height = 0x7f070131;

		public static final int food_per_price_width = 0x7f070132;

		public static final int food_ratingbar_height = 0x7f070133;

		public static final int food_ratingbar_width = 0x7f070134;

		public static final int food_title_height = 0x7f070135;

		public static final int food_title_width = 0x7f070136;

		public static final int food_type_height = 0x7f070137;

		public static final int food_type_width = 0x7f070138;

		public static final int fragment_bottom_button_margin = 0x7f070139;

		public static final int fragment_bottom_button_margin_bottom = 0x7f07013a;

		public static final int func_botton_area_height = 0x7f07013b;

		public static final int gas_line_text_margin = 0x7f07013c;

		public static final int gas_price_item_height = 0x7f07013d;

		public static final int gas_price_item_width = 0x7f07013e;

		public static final int guide_info_height = 0x7f07013f;

		public static final int guide_viewpager_indictor_top = 0x7f070140;

		public static final int header_anim_height = 0x7f070141;

		public static final int header_anim_width = 0x7f070142;

		public static final int header_bottom_inset = 0x7f070143;

		public static final int header_footer_left_right_padding = 0x7f070144;

		public static final int header_footer_top_bottom_padding = 0x7f070145;

		public static final int home_card_margin_left = 0x7f070146;

		public static final int home_card_pading_left = 0x7f070147;

		public static final int home_hotword_h = 0x7f070148;

		public static final int home_img3_height = 0x7f070149;

		public static final int home_img_big_h = 0x7f07014a;

		public static final int home_img_small_h = 0x7f07014b;

		public static final int home_img_small_w = 0x7f07014c;

		public static final int home_indicator_h = 0x7f07014d;

		public static final int home_indicator_search_top = 0x7f07014e;

		public static final int home_indicator_top = 0x7f07014f;

		public static final int homepage_card_banner_h = 0x7f070150;

		public static final int horizontal_line_height = 0x7f070151;

		public static final int hot_line = 0x7f070152;

		public static final int hotel_address_height = 0x7f070153;

		public static final int hotel_address_width = 0x7f070154;

		public static final int hotel_distance_height = 0x7f070155;

		public static final int hotel_distance_width = 0x7f070156;

		public static final int hotel_icon_side = 0x7f070157;

		public static final int hotel_inform_height = 0x7f070158;

		public static final int hotel_item_height = 0x7f070159;

		public static final int hotel_item_margin_between_icon = 0x7f07015a;

		public static final int hotel_item_padding_bottom = 0x7f07015b;

		public static final int hotel_item_padding_drawable = 0x7f07015c;

		public static final int hotel_item_padding_left_right = 0x7f07015d;

		public static final int hotel_item_padding_top = 0x7f07015e;

		public static final int hotel_list_divider = 0x7f07015f;

		public static final int hotel_main_image_height = 0x7f070160;

		public static final int hotel_main_image_width = 0x7f070161;

		public static final int hotel_per_price_height = 0x7f070162;

		public static final int hotel_per_price_width = 0x7f070163;

		public static final int hotel_ratingbar_height = 0x7f070164;

		public static final int hotel_ratingbar_width = 0x7f070165;

		public static final int hotel_title_height = 0x7f070166;

		public static final int hotel_title_width = 0x7f070167;

		public static final int hotel_type_height = 0x7f070168;

		public static final int hotel_type_width = 0x7f070169;

		public static final int icon_height = 0x7f07016a;

		public static final int icon_padding = 0x7f07016b;

		public static final int icon_text_margin = 0x7f07016c;

		public static final int icon_text_size = 0x7f07016d;

		public static final int icon_width = 0x7f07016e;

		public static final int icons_margin = 0x7f07016f;

		public static final int image_additional_margin_top = 0x7f070170;

		public static final int indicator_corner_radius = 0x7f070171;

		public static final int indicator_news_height = 0x7f070172;

		public static final int indicator_to_top_banner = 0x7f070173;

		public static final int indicator_to_top_hottype = 0x7f070174;

		public static final int indicator_to_top_hottype_3 = 0x7f070175;

		public static final int indicator_to_top_title = 0x7f070176;

		public static final int input_height = 0x7f070177;

		public static final int interest_card_item_margin_left = 0x7f070178;

		public static final int interest_notification_lottery_number_margin = 0x7f070179;

		public static final int interest_notification_lottery_number_size = 0x7f07017a;

		public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f07017b;

		public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f07017c;

		public static final int item_touch_helper_swipe_escape_velocity = 0x7f07017d;

		public static final int laneside = 0x7f07017e;

		public static final int layout_margin_5dp = 0x7f07017f;

		public static final int layout_margin_6dp = 0x7f070180;

		public static final int lifeservice_content_margin = 0x7f070181;

		public static final int lifeservice_content_margin_small = 0x7f070182;

		public static final int lifeservice_type_img_width = 0x7f070183;

		public static final int lifeservice_type_marginleft = 0x7f070184;

		public static final int line_height = 0x7f070185;

		public static final int list_bus_item_margin_top = 0x7f070186;

		public static final int list_bus_subway_item_margin_top = 0x7f070187;

		public static final int list_item_addr_margintop = 0x7f070188;

		public static final int list_item_addr_textsize = 0x7f070189;

		public static final int list_item_common_height = 0x7f07018a;

		public static final int list_item_common_img_edge = 0x7f07018b;

		public static final int list_item_common_right_width = 0x7f07018c;

		public static final int list_item_dist_addr_gap = 0x7f07018d;

		public static final int list_item_extra_line_height = 0x7f07018e;

		public static final int list_item_food_review_marginleft = 0x7f07018f;

		public static final int list_item_food_type_marginleft = 0x7f070190;

		public static final int list_item_gohere_marginright = 0x7f070191;

		public static final int list_item_gohere_textsize = 0x7f070192;

		public static final int list_item_icon_between = 0x7f070193;

		public static final int list_item_icon_side = 0x7f070194;

		public static final int list_item_margin_bottom = 0x7f070195;

		public static final int list_item_margin_left = 0x7f070196;

		public static final int list_item_margin_top = 0x7f070197;

		public static final int list_item_price_textsize = 0x7f070198;

		public static final int list_item_price_textsize_small = 0x7f070199;

		public static final int list_item_rating_bar_height = 0x7f07019a;

		public static final int list_item_rating_star_marginright = 0x7f07019b;

		public static final int list_item_title_textsize = 0x7f07019c;

		public static final int list_item_uncommon_addr_margintop = 0x7f07019d;

		public static final int list_item_uncommon_addr_textsize = 0x7f07019e;

		public static final int list_item_uncommon_extra_margintop = 0x7f07019f;

		public static final int list_item_uncommon_height = 0x7f0701a0;

		public static final int list_item_uncommon_margin_top = 0x7f0701a1;

		public static final int list_item_uncommon_right_width = 0x7f0701a2;

		public static final int list_item_uncommon_title_textsize = 0x7f0701a3;

		public static final int loading_to_top = 0x7f0701a4;

		public static final int location_margin = 0x7f0701a5;

		public static final int location_margin_bottom = 0x7f0701a6;

		public static final int location_padding = 0x7f0701a7;

		public static final int location_search_editview = 0x7f0701a8;

		public static final int location_search_titlebar_address_padding = 0x7f0701a9;

		public static final int location_search_titlebar_address_width_max = 0x7f0701aa;

		public static final int location_search_titlebar_address_width_min = 0x7f0701ab;

		public static final int location_search_titlebar_height = 0x7f0701ac;

		public static final int location_search_titlebar_item = 0x7f0701ad;

		public static final int location_search_titlebar_item_margin = 0x7f0701ae;

		public static final int location_search_titlebar_item_margin_left = 0x7f0701af;

		public static final int location_search_titlebar_item_margin_right = 0x7f0701b0;

		public static final int location_search_titlebar_padding = 0x7f0701b1;

		public static final int location_search_titlebar_padding_exit = 0x7f0701b2;

		public static final int location_search_titlebar_padding_right = 0x7f0701b3;

		public static final int location_search_titlebar_tag = 0x7f0701b4;

		public static final int location_search_titlebar_width = 0x7f0701b5;

		public static final int location_side = 0x7f0701b6;

		public static final int login_and_regist_button_height = 0x7f0701b7;

		public static final int login_and_regist_button_width = 0x7f0701b8;

		public static final int login_text = 0x7f0701b9;

		public static final int low_dpi_offset = 0x7f0701ba;

		public static final int main_card_hotword_offset = 0x7f0701bb;

		public static final int main_card_navi_h_for_viewpager_offset = 0x7f0701bc;

		public static final int main_header_h = 0x7f0701bd;

		public static final int main_header_logo_margin_big = 0x7f0701be;

		public static final int main_header_logo_margin_small = 0x7f0701bf;

		public static final int main_header_logo_t = 0x7f0701c0;

		public static final int margin_large = 0x7f0701c1;

		public static final int margin_middle = 0x7f0701c2;

		public static final int margin_normal = 0x7f0701c3;

		public static final int margin_small = 0x7f0701c4;

		public static final int margin_very_small = 0x7f0701c5;

		public static final int margin_very_small_top = 0x7f0701c6;

		public static final int margin_very_very_small = 0x7f0701c7;

		public static final int max_panel_height = 0x7f0701c8;

		public static final int mfloat_search_history_item_font_size = 0x7f0701c9;

		public static final int mfloat_search_history_item_height = 0x7f0701ca;

		public static final int mfloat_search_history_item_search_padding = 0x7f0701cb;

		public static final int mfloat_search_history_list_margin = 0x7f0701cc;

		public static final int mfloat_search_result_top_edit_text_height = 0x7f0701cd;

		public static final int min_keyboard_height = 0x7f0701ce;

		public static final int min_panel_height = 0x7f0701cf;

		public static final int module_divider_height = 0x7f0701d0;

		public static final int module_height = 0x7f0701d1;

		public static final int module_icon_text_padding = 0x7f0701d2;

		public static final int module_padding = 0x7f0701d3;

		public static final int module_small_padding = 0x7f0701d4;

		public static final int movie_margin = 0x7f0701d5;

		public static final int movie_seat_margin = 0x7f0701d6;

		public static final int movie_tuan_margin = 0x7f0701d7;

		public static final int msearch_card_list_item_margin = 0x7f0701d8;

		public static final int msearch_card_wantu_margin = 0x7f0701d9;

		public static final int msearch_search_history_item_font_size = 0x7f0701da;

		public static final int msearch_search_history_item_height = 0x7f0701db;

		public static final int msearch_search_history_item_height_small = 0x7f0701dc;

		public static final int msearch_search_history_item_ic_padding = 0x7f0701dd;

		public static final int msearch_search_history_item_search_padding = 0x7f0701de;

		public static final int msearch_search_history_list_margin = 0x7f0701df;

		public static final int msearch_search_local_icon_width_height = 0x7f0701e0;

		public static final int msearch_search_local_open_title_font_size = 0x7f0701e1;

		public static final int msearch_setting_main_text_size = 0x7f0701e2;

		public static final int msearch_sugesstion_local_list_desc_font_size = 0x7f0701e3;

		public static final int my_creditcard_item_height = 0x7f0701e4;

		public static final int my_divider_width = 0x7f0701e5;

		public static final int my_item_height = 0x7f0701e6;

		public static final int my_user_inform_height = 0x7f0701e7;

		public static final int my_user_margin_height = 0x7f0701e8;

		public static final int myself_block_interval = 0x7f0701e9;

		public static final int navbar_bottom_height = 0x7f0701ea;

		public static final int navbarheight = 0x7f0701eb;

		public static final int navi_bottom_bar_height_with_shadow = 0x7f0701ec;

		public static final int navi_divider_padding = 0x7f0701ed;

		public static final int navi_end_info_panel_total_height = 0x7f0701ee;

		public static final int navi_heigth = 0x7f0701ef;

		public static final int navi_padding_left = 0x7f0701f0;

		public static final int navi_padding_top = 0x7f0701f1;

		public static final int navi_pic_width = 0x7f0701f2;

		public static final int navigate_portrait_bottom_bar_height = 0x7f0701f3;

		public static final int new_card_download_btn_height = 0x7f0701f4;

		public static final int new_card_download_btn_width = 0x7f0701f5;

		public static final int new_card_icon_marging_left = 0x7f0701f6;

		public static final int news_attr_size = 0x7f0701f7;

		public static final int news_bottom_line_h = 0x7f0701f8;

		public static final int news_dislike_label_matrix = 0x7f0701f9;

		public static final int news_img_big_height = 0x7f0701fa;

		public static final int news_img_height = 0x7f0701fb;

		public static final int news_img_tuji_height = 0x7f0701fc;

		public static final int news_img_width = 0x7f0701fd;

		public static final int news_labeltitle_size = 0x7f0701fe;

		public static final int news_list_divider_h = 0x7f0701ff;

		public static final int news_margin_tb = 0x7f070200;

		public static final int news_normal_size = 0x7f070201;

		public static final int news_padding_left = 0x7f070202;

		public static final int news_tab_indicator_line_h = 0x7f070203;

		public static final int news_tab_indicator_line_top = 0x7f070204;

		public static final int news_tab_padding_w = 0x7f070205;

		public static final int news_three_image_height = 0x7f070206;

		public static final int news_three_image_width = 0x7f070207;

		public static final int news_title_line_space = 0x7f070208;

		public static final int news_title_size = 0x7f070209;

		public static final int news_tuji_divider = 0x7f07020a;

		public static final int news_txt_hot = 0x7f07020b;

		public static final int night_mode_oneshot_hint_botton_height = 0x7f07020c;

		public static final int night_mode_oneshot_hint_botton_horizontal_margin = 0x7f07020d;

		public static final int notify_notification_snippet = 0x7f07020e;

		public static final int notify_notification_title = 0x7f07020f;

		public static final int open_floatwindow_tips_h = 0x7f070210;

		public static final int order_item_height = 0x7f070211;

		public static final int order_main_textsize = 0x7f070212;

		public static final int order_normal_textsize = 0x7f070213;

		public static final int page_battery_border_height = 0x7f070214;

		public static final int page_battery_border_stroke_width = 0x7f070215;

		public static final int page_battery_border_width = 0x7f070216;

		public static final int page_battery_head_height = 0x7f070217;

		public static final int page_battery_head_width = 0x7f070218;

		public static final int page_margin = 0x7f070219;

		public static final int parking_indicator_padding = 0x7f07021a;

		public static final int pass_points_hint_size = 0x7f07021b;

		public static final int poi_list_collapsed_height = 0x7f07021c;

		public static final int poiinfobuttontextsize = 0x7f07021d;

		public static final int popup_menu_item_height = 0x7f07021e;

		public static final int privacy_search_tips_padding_left = 0x7f07021f;

		public static final int privacy_search_tips_padding_top = 0x7f070220;

		public static final int progress_text_size = 0x7f070221;

		public static final int promotion_boom_height = 0x7f070222;

		public static final int qihoo_accounts_auth_login_padding_bottom = 0x7f070223;

		public static final int qihoo_accounts_auth_login_padding_top = 0x7f070224;

		public static final int qihoo_accounts_autocomplete_delete_right = 0x7f070225;

		public static final int qihoo_accounts_autocomplete_dropdownheight = 0x7f070226;

		public static final int qihoo_accounts_autocomplete_item_top = 0x7f070227;

		public static final int qihoo_accounts_autocomplete_right = 0x7f070228;

		public static final int qihoo_accounts_autocompletetext_dropdown_height = 0x7f070229;

		public static final int qihoo_accounts_btn_radius = 0x7f07022a;

		public static final int qihoo_accounts_btns_height = 0x7f07022b;

		public static final int qihoo_accounts_btns_size = 0x7f07022c;

		public static final int qihoo_accounts_captcha_width = 0x7f07022d;

		public static final int qihoo_accounts_country_group_item_top = 0x7f07022e;

		public static final int qihoo_accounts_country_zone_item_left = 0x7f07022f;

		public static final int qihoo_accounts_dialog_doing_icon_height = 0x7f070230;

		public static final int qihoo_accounts_dialog_doing_icon_right = 0x7f070231;

		public static final int qihoo_accounts_dialog_doing_icon_witdh = 0x7f070232;

		public static final int qihoo_accounts_dialog_doing_padding = 0x7f070233;

		public static final int qihoo_accounts_dialog_error_btns_margin = 0x7f070234;

		public static final int qihoo_accounts_dialog_error_icon_height = 0x7f070235;

		public static final int qihoo_accounts_dialog_error_icon_width = 0x7f070236;

		public static final int qihoo_accounts_dialog_error_msg_margin_top = 0x7f070237;

		public static final int qihoo_accounts_dialog_error_padding_bottom = 0x7f070238;

		public static final int qihoo_accounts_dialog_error_padding_left = 0x7f070239;

		public static final int qihoo_accounts_dialog_error_padding_top = 0x7f07023a;

		public static final int qihoo_accounts_dialog_pwd_error_btn_height = 0x7f07023b;

		public static final int qihoo_accounts_dialog_pwd_error_btn_size = 0x7f07023c;

		public static final int qihoo_accounts_dialog_pwd_error_title_size = 0x7f07023d;

		public static final int qihoo_accounts_input_box_delete_left = 0x7f07023e;

		public static final int qihoo_accounts_input_box_delete_width = 0x7f07023f;

		public static final int qihoo_accounts_input_box_height = 0x7f070240;

		public static final int qihoo_accounts_input_box_show_width = 0x7f070241;

		public static final int qihoo_accounts_input_boxs_margin = 0x7f070242;

		public static final int qihoo_accounts_input_item_height = 0x7f070243;

		public static final int qihoo_accounts_input_margin = 0x7f070244;

		public static final int qihoo_accounts_input_margin_top = 0x7f070245;

		public static final int qihoo_accounts_input_padding = 0x7f070246;

		public static final int qihoo_accounts_input_text_size = 0x7f070247;

		public static final int qihoo_accounts_input_type_style_padding_left = 0x7f070248;

		public static final int qihoo_accounts_input_type_style_padding_right = 0x7f070249;

		public static final int qihoo_accounts_landscape_padding = 0x7f07024a;

		public static final int qihoo_accounts_login_protocol_size = 0x7f07024b;

		public static final int qihoo_accounts_multi_line_space = 0x7f07024c;

		public static final int qihoo_accounts_padding = 0x7f07024d;

		public static final int qihoo_accounts_progress_bar_size = 0x7f07024e;

		public static final int qihoo_accounts_protocol_margin_bottom = 0x7f07024f;

		public static final int qihoo_accounts_qr_download_margin_top = 0x7f070250;

		public static final int qihoo_accounts_qr_text_margin = 0x7f070251;

		public static final int qihoo_accounts_register_protocol_checkbox_padding = 0x7f070252;
	}
}
