package com.solrotro.demo;

public final class R {
    public static final class drawable {
        public static final int btools_btn_selector = 2131230821;
        public static final int current_floor_selector = 2131230928;
        public static final int edit_view_selector = 2131231005;
        public static final int ic_pop = 2131231323;
        public static final int rtm_ar_listselector = 2131231798;
        public static final int search_button_selector = 2131231810;
        public static final int search_floor_selector = 2131231814;
        public static final int search_item_selector = 2131231818;
        public static final int search_watch_button_selector = 2131231825;
        public static final int selector_click_style = 2131231845;
        public static final int shape_main_search = 2131231918;
        public static final int side_shape_selector = 2131231954;
        public static final int style_ap_btn_shape = 2131231982;
        public static final int style_cool_btn_shape = 2131231983;
        public static final int style_normal_btn_shape = 2131231984;
        public static final int style_warm_btn_shape = 2131231985;
        public static final int text_cursor_shape = 2131232024;
    }

    public static final class id {
        public static final int floor_layout = 2131296798;
        public static final int iloc = 2131296896;
        public static final int isearch = 2131296919;
        public static final int back = 2131296309;
        public static final int classLay = 2131296468;
        public static final int content = 2131296495;
        public static final int esearch = 2131296746;
        public static final int face = 2131296749;
        public static final int floor = 2131296797;
        public static final int form = 2131296802;
        public static final int fromHere = 2131296806;
        public static final int iclose = 2131296889;
        public static final int icomps = 2131296890;
        public static final int idianti = 2131296892;
        public static final int ifollow = 2131296893;
        public static final int ifuti = 2131296894;
        public static final int imenu = 2131296904;
        public static final int indic = 2131296908;
        public static final int ipalette = 2131296918;
        public static final int itotile = 2131297051;
        public static final int iwenxun = 2131297162;
        public static final int lbuildings = 2131297189;
        public static final int lcanyin = 2131297190;
        public static final int lchurukou = 2131297191;
        public static final int ldianti = 2131297192;
        public static final int lfloors = 2131297197;
        public static final int lfuti = 2131297198;
        public static final int lshangye = 2131297357;
        public static final int lstyles = 2131297358;
        public static final int ltotile = 2131297359;
        public static final int lwenxun = 2131297366;
        public static final int lyule = 2131297367;
        public static final int mapView = 2131297374;
        public static final int navi = 2131297463;
        public static final int naviKeyLay = 2131297464;
        public static final int pinfo = 2131297592;
        public static final int poi = 2131297598;
        public static final int roteKeyLay = 2131297930;
        public static final int route = 2131297932;
        public static final int rsearchLay = 2131297941;
        public static final int rtools = 2131297943;
        public static final int scoll = 2131297959;
        public static final int slctLayer = 2131298023;
        public static final int sp = 2131298031;
        public static final int tTruth = 2131298050;
        public static final int tairport = 2131298063;
        public static final int tcool = 2131298076;
        public static final int tcurFloor = 2131298077;
        public static final int title = 2131298116;
        public static final int tloading = 2131298129;
        public static final int tnormal = 2131298134;
        public static final int toHere = 2131298135;
        public static final int topbar = 2131298142;
        public static final int ttitle = 2131298154;
        public static final int twarm = 2131298395;
        public static final int watch = 2131298464;
    }

    public static final class layout {
        public static final int a_main_lay = 2131427328;
        public static final int a_search_lay = 2131427329;
        public static final int i_floor_lay = 2131427585;
        public static final int i_search_item = 2131427586;
        public static final int i_search_view_lay = 2131427587;
        public static final int v_air_lay = 2131427839;
        public static final int v_route_book_lay = 2131427840;
    }

    public static final class string {

        public static final int app_name = 2131623993;
    }

    public static final class style {

        public static final int AppTheme = 2131689475;

    }

    public static final class mipmap{
        public static final int bus1 = 2131492864;
        public static final int bus2 = 2131492865;
        public static final int i_compass = 2131492867;
        public static final int i_floor_select = 2131492868;
        public static final int i_floorbg = 2131492869;
        public static final int i_follow = 2131492870;
        public static final int i_location = 2131492871;
        public static final int ic_back = 2131492872;
        public static final int ic_canyin_normal = 2131492873;
        public static final int ic_churukou_normal = 2131492874;
        public static final int ic_close = 2131492875;
        public static final int ic_dianti_normal = 2131492876;
        public static final int ic_futi_normal = 2131492877;
        public static final int ic_launcher = 2131492878;
        public static final int ic_launcher_round = 2131492879;
        public static final int ic_loc = 2131492880;
        public static final int ic_m_compass = 2131492881;
        public static final int ic_m_loc = 2131492882;
        public static final int ic_mpin_pos = 2131492883;
        public static final int ic_search = 2131492884;
        public static final int ic_shangye_normal = 2131492885;
        public static final int ic_straight = 2131492886;
        public static final int ic_tohere = 2131492887;
        public static final int ic_totile_normal = 2131492888;
        public static final int ic_trun_left = 2131492889;
        public static final int ic_trun_right = 2131492890;
        public static final int ic_wallking = 2131492891;
        public static final int ic_wenxun_normal = 2131492892;
        public static final int ic_yule_normal = 2131492893;
        public static final int mk_ic_menu = 2131492894;
        public static final int mk_ic_palette = 2131492895;
        public static final int parking1 = 2131492899;
        public static final int parking2 = 2131492900;
        public static final int recommend1 = 2131492901;
        public static final int recommend2 = 2131492902;
        public static final int trafficscreen2 = 2131492904;
        public static final int trafficscreen3 = 2131492905;
        public static final int voice1 = 2131492906;
        public static final int voice2 = 2131492907;
    }
}
