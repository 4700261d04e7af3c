package com.galmerel.module.share;

public final class R {
    public static final class anim {
        public static final int share_popup_in = 2130772009;
        public static final int share_popup_out = 2130772010;
    }
    public static final class color {
        public static final int black = 2131099666;
        public static final int item_title_color = 2131099932;
        public static final int select_item_press = 2131100122;
        public static final int white = 2131100323;
    }
    public static final class drawable {
        public static final int ic_launcher = 2131231284;
        public static final int icon_close = 2131231353;
        public static final int share_copylink = 2131231939;
        public static final int share_item_selector = 2131231940;
        public static final int share_message = 2131231941;
        public static final int share_momment = 2131231942;
        public static final int share_more = 2131231943;
        public static final int share_qq = 2131231945;
        public static final int share_qzeon = 2131231946;
        public static final int share_sina = 2131231947;
        public static final int share_weixin = 2131231948;
    }
    public static final class id {
        public static final int contentPanel = 2131296496;
        public static final int full_mask = 2131296807;
        public static final int gv_share = 2131296832;
        public static final int ll_content = 2131297250;
        public static final int tv_close = 2131298221;
        public static final int tv_share_title = 2131298349;
        public static final int view_stub = 2131298449;
    }
    public static final class layout {
        public static final int layout_share_dialog = 2131427633;
        public static final int layout_share_grideview = 2131427634;
        public static final int layout_share_view = 2131427635;
        public static final int share_item = 2131427797;
    }
    public static final class string {
        public static final int fail_auth_sina = 2131624293;
        public static final int login_cancel = 2131624462;
        public static final int login_fail = 2131624463;
        public static final int login_success = 2131624465;
        public static final int share_cancel = 2131625030;
        public static final int share_fail = 2131625032;
        public static final int share_qq_not_install = 2131625041;
        public static final int share_qq_not_support = 2131625042;
        public static final int share_success = 2131625043;
        public static final int share_weibo_not_install = 2131625045;
        public static final int share_weixin_not_install = 2131625046;
        public static final int share_weixin_not_support = 2131625047;
        public static final int suc_auth_sina = 2131625113;
        public static final int title_share_copylink = 2131625172;
        public static final int title_share_message = 2131625173;
        public static final int title_share_momment = 2131625174;
        public static final int title_share_more = 2131625175;
        public static final int title_share_qq = 2131625176;
        public static final int title_share_qzeon = 2131625177;
        public static final int title_share_sina = 2131625178;
        public static final int title_share_weixin = 2131625179;
    }
    public static final class style {
        public static final int sharePopupAnim = 2131689627;
        public static final int sharePopupStyle = 2131689628;
    }
}
