package com.mibetro.commonui;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable(){}

        public static final int bg_round_f5f5f5 = 2131231120;
        public static final int bg_round_f9f9f9 = 2131231121;
        public static final int ic_nav_add = 2131231723;
        public static final int ic_nav_all_select = 2131231724;
        public static final int ic_nav_all_select_highlight = 2131231725;
        public static final int ic_nav_auto_scan = 2131231726;
        public static final int ic_nav_back = 2131231727;
        public static final int ic_nav_back_white = 2131231728;
        public static final int ic_nav_circle_add = 2131231729;
        public static final int ic_nav_clean = 2131231730;
        public static final int ic_nav_close = 2131231731;
        public static final int ic_nav_close_white = 2131231732;
        public static final int ic_nav_coming_soon = 2131231733;
        public static final int ic_nav_del = 2131231734;
        public static final int ic_nav_del_white = 2131231735;
        public static final int ic_nav_detail = 2131231736;
        public static final int ic_nav_edit = 2131231737;
        public static final int ic_nav_filter = 2131231738;
        public static final int ic_nav_filter_highlight = 2131231739;
        public static final int ic_nav_grid = 2131231740;
        public static final int ic_nav_list = 2131231741;
        public static final int ic_nav_more = 2131231742;
        public static final int ic_nav_more_white = 2131231743;
        public static final int ic_nav_msg = 2131231744;
        public static final int ic_nav_points = 2131231745;
        public static final int ic_nav_read_message = 2131231746;
        public static final int ic_nav_scan = 2131231748;
        public static final int ic_nav_setting = 2131231749;
        public static final int ic_nav_share = 2131231750;
        public static final int ic_nav_warn_white = 2131231752;
        public static final int ic_sec_arrow_ex = 2131231774;
        public static final int nav_points_disable = 2131231964;
        public static final int nav_points_normal = 2131231965;
        public static final int nav_points_press = 2131231966;
        public static final int nav_read_message_disable = 2131231967;
        public static final int nav_read_message_normal = 2131231968;
        public static final int nav_read_message_press = 2131231969;
        public static final int pass_word_visibility = 2131231998;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int nav_add_normal = 2131624988;
        public static final int nav_add_press = 2131624989;
        public static final int nav_add_disable = 2131624987;
        public static final int nav_circle_add_disable = 2131625006;
        public static final int nav_circle_add_normal = 2131625007;
        public static final int nav_circle_add_press = 2131625008;
        public static final int ic_empty_no_device = 2131624640;
        public static final int ic_empty_no_content = 2131624638;

        public static final int nav_msg_disable = 2131625052;
        public static final int nav_msg_normal = 2131625053;
        public static final int nav_msg_press = 2131625054;

        public static final int nav_scan_disable = 2131625055;
        public static final int nav_scan_normal = 2131625056;
        public static final int nav_scan_press = 2131625057;

        public static final int ic_empty_no_content_delete = 2131624639;
        public static final int nav_del_disable = 2131625022;
        public static final int nav_del_normal = 2131625023;
        public static final int nav_del_press = 2131625024;

        public static final int pass_word_visible = 2131625070;
        public static final int pass_word_invisible = 2131625069;

        public static final int nav_del_white_disable = 2131625025;
        public static final int nav_del_white_normal = 2131625026;
        public static final int nav_del_white_press = 2131625027;

        public static final int nav_back_disable = 2131625000;
        public static final int nav_back_normal = 2131625001;
        public static final int nav_back_press = 2131625002;

        public static final int nav_back_white_disable = 2131625003;
        public static final int nav_back_white_normal = 2131625004;
        public static final int nav_back_white_press = 2131625005;

        public static final int nav_close_disable = 2131625013;
        public static final int nav_close_normal = 2131625014;
        public static final int nav_close_press = 2131625015;

        public static final int nav_close_white_disable = 2131625016;
        public static final int nav_close_white_normal = 2131625017;
        public static final int nav_close_white_press = 2131625018;

        public static final int nav_all_select_disable = 2131624990;
        public static final int nav_all_select_normal = 2131624994;
        public static final int nav_all_select_press = 2131624995;

        public static final int nav_all_select_highlight_disable = 2131624991;
        public static final int nav_all_select_highlight_normal = 2131624992;
        public static final int nav_all_select_highlight_press = 2131624993;

        public static final int ic_empty_no_trip = 2131624644;
        public static final int ic_empty_no_record = 2131624643;
        public static final int ic_empty_no_msg = 2131624641;

        public static final int ic_empty_no_network = 2131624642;

        public static final int nav_edit_disable = 2131625031;
        public static final int nav_edit_normal = 2131625032;
        public static final int nav_edit_press = 2131625033;

        public static final int nav_share_disable = 2131625061;
        public static final int nav_share_normal = 2131625062;
        public static final int nav_share_press = 2131625063;

        public static final int nav_setting_disable = 2131625058;
        public static final int nav_setting_normal = 2131625059;
        public static final int nav_setting_press = 2131625060;

        public static final int nav_filter_disable = 2131625034;
        public static final int nav_filter_normal = 2131625038;
        public static final int nav_filter_press = 2131625039;

        public static final int nav_filter_highlight_disable = 2131625035;
        public static final int nav_filter_highlight_normal = 2131625036;
        public static final int nav_filter_highlight_press = 2131625037;

        public static final int nav_clean_disable = 2131625009;
        public static final int nav_clean_normal = 2131625010;
        public static final int nav_clean_press = 2131625011;

        public static final int nav_detail_disable = 2131625028;
        public static final int nav_detail_normal = 2131625029;
        public static final int nav_detail_press = 2131625030;


        public static final int nav_auto_scan_disable = 2131624996;
        public static final int nav_auto_scan_normal = 2131624997;
        public static final int nav_auto_scan_press = 2131624998;

        public static final int nav_coming_soon_disable = 2131625019;
        public static final int nav_coming_soon_normal = 2131625020;
        public static final int nav_coming_soon_press = 2131625021;

        public static final int nav_grid_disable = 2131625040;
        public static final int nav_grid_normal = 2131625041;
        public static final int nav_grid_press = 2131625042;

        public static final int nav_list_disable = 2131625043;
        public static final int nav_list_normal = 2131625044;
        public static final int nav_list_press = 2131625045;

        public static final int nav_more_disable = 2131625046;
        public static final int nav_more_normal = 2131625047;
        public static final int nav_more_press = 2131625048;

        public static final int nav_more_white_disable = 2131625049;
        public static final int nav_more_white_normal = 2131625050;
        public static final int nav_more_white_press = 2131625051;

        public static final int nav_warn_white_disable = 2131625064;
        public static final int nav_warn_white_normal = 2131625065;
        public static final int nav_warn_white_press = 2131625066;

    }
}
