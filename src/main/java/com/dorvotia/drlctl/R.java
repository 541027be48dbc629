package com.dorvotia.drlctl;

public final class R {

    public static final class attr {
        public attr() {
        }
    }

    public static final class drawable {
        public static final int bt_back = 2130837504;
        public static final int bt_change = 2130837505;
        public static final int bt_ok = 2130837506;
        public static final int btn_bottom_1 = 2130837507;
        public static final int btn_bottom_2 = 2130837508;
        public static final int btn_bottom_3 = 2130837509;
        public static final int btn_bottom_4 = 2130837510;
        public static final int btn_chk = 2130837511;
        public static final int btn_drl_8_color = 2130837512;
        public static final int btn_drl_auto_play = 2130837513;
        public static final int btn_drl_pick_color = 2130837514;
        public static final int btn_top_reset = 2130837515;
        public static final int car_drl = 2130837516;
        public static final int car_frame = 2130837517;
        public static final int check_org = 2130837518;
        public static final int check_press = 2130837519;
        public static final int drl_setting_bt1_org = 2130837520;
        public static final int drl_setting_bt1_press = 2130837521;
        public static final int drl_setting_bt2_org = 2130837522;
        public static final int drl_setting_bt2_press = 2130837523;
        public static final int drl_setting_bt3_org = 2130837524;
        public static final int drl_setting_bt3_press = 2130837525;
        public static final int footer_bg = 2130837526;
        public static final int footer_org_01 = 2130837527;
        public static final int footer_org_02 = 2130837528;
        public static final int footer_org_03 = 2130837529;
        public static final int footer_org_04 = 2130837530;
        public static final int footer_press_01 = 2130837531;
        public static final int footer_press_02 = 2130837532;
        public static final int footer_press_03 = 2130837533;
        public static final int footer_press_04 = 2130837534;
        public static final int ic_launcher = 2130837535;
        public static final int icon_rounding = 2130837536;
        public static final int loading = 2130837537;
        public static final int title_8color = 2130837538;
        public static final int title_autoplay = 2130837539;
        public static final int title_drlsetting = 2130837540;
        public static final int title_line = 2130837541;
        public static final int title_mycar = 2130837542;
        public static final int title_pickcolor = 2130837543;
        public static final int title_status = 2130837544;
        public static final int top_bg = 2130837545;
        public static final int top_bt_reset_org = 2130837546;
        public static final int top_bt_reset_press = 2130837547;
        public static final int top_logo = 2130837548;
    }

    public static final class id {
        public static final int ImageView01 = 2131230742;
        public static final int ImageView02 = 2131230740;
        public static final int ImageView03 = 2131230749;
        public static final int ImageView04 = 2131230747;
        public static final int ImageView05 = 2131230757;
        public static final int ImageView06 = 2131230755;
        public static final int ImageView07 = 2131230764;
        public static final int ImageView08 = 2131230762;
        public static final int ImageView09 = 2131230778;
        public static final int ImageView10 = 2131230776;
        public static final int RelativeLayout01 = 2131230746;
        public static final int RelativeLayout02 = 2131230775;
        public static final int RelativeLayout03 = 2131230754;
        public static final int RelativeLayout04 = 2131230761;
        public static final int TextView01 = 2131230736;
        public static final int TextView02 = 2131230779;
        public static final int TextView03 = 2131230758;
        public static final int TextView05 = 2131230780;
        public static final int action_settings = 2131230790;
        public static final int btn_bottom_1 = 2131230786;
        public static final int btn_bottom_2 = 2131230787;
        public static final int btn_bottom_3 = 2131230788;
        public static final int btn_bottom_4 = 2131230789;
        public static final int btn_color_1 = 2131230765;
        public static final int btn_color_2 = 2131230766;
        public static final int btn_color_3 = 2131230767;
        public static final int btn_color_4 = 2131230768;
        public static final int btn_color_5 = 2131230769;
        public static final int btn_color_6 = 2131230770;
        public static final int btn_color_7 = 2131230771;
        public static final int btn_color_8 = 2131230772;
        public static final int btn_drl_8_color = 2131230751;
        public static final int btn_drl_8_color_back = 2131230763;
        public static final int btn_drl_8_color_ok = 2131230773;
        public static final int btn_drl_auto_play = 2131230752;
        public static final int btn_drl_auto_play_back = 2131230777;
        public static final int btn_drl_auto_play_ok = 2131230785;
        public static final int btn_drl_pick_color = 2131230750;
        public static final int btn_drl_pick_color_back = 2131230756;
        public static final int btn_drl_pick_color_ok = 2131230759;
        public static final int btn_drl_setting_back = 2131230748;
        public static final int btn_my_car_color_back = 2131230741;
        public static final int btn_my_car_color_ok = 2131230744;
        public static final int btn_top_rst = 2131230724;
        public static final int imageView1 = 2131230720;
        public static final int imageView2 = 2131230733;
        public static final int img_car = 2131230729;
        public static final int img_car_drl = 2131230730;
        public static final int img_top = 2131230722;
        public static final int layout_body = 2131230725;
        public static final int layout_bottom = 2131230726;
        public static final int layout_car = 2131230727;
        public static final int layout_car_frame = 2131230728;
        public static final int layout_drl_8_color = 2131230760;
        public static final int layout_drl_auto_play = 2131230774;
        public static final int layout_drl_pick_color = 2131230753;
        public static final int layout_drl_setting = 2131230745;
        public static final int layout_menu = 2131230731;
        public static final int layout_my_car_color = 2131230738;
        public static final int layout_status = 2131230732;
        public static final int layout_top = 2131230721;
        public static final int radio0 = 2131230782;
        public static final int radio1 = 2131230783;
        public static final int radio2 = 2131230784;
        public static final int relativeLayout1 = 2131230739;
        public static final int rg_drl_auto_play = 2131230781;
        public static final int textView1 = 2131230734;
        public static final int text_car_color = 2131230735;
        public static final int text_drl_color = 2131230737;
        public static final int text_my_car_color_tmp = 2131230743;
        public static final int topTitle = 2131230723;
    }

    public static final class layout {
        public static final int activity_intro = 2130903040;
        public static final int activity_main = 2130903041;
    }

    public static final class menu {
        public static final int main = 2131165184;
    }

    public static final class string {
        public static final int action_settings = 2131034114;
        public static final int app_name = 2131034112;
        public static final int hello_world = 2131034113;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppIntroTheme = 2131099650;
        public static final int AppTheme = 2131099649;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2130968576;
        public static final int activity_vertical_margin = 2130968577;
    }
}
