package com.ixnotro;

public final class R {

    public static final class anim {
        public static final int wobble = 2130968582;
    }

    public static final class drawable {
        public static final int adc_arrow = 2130837517;
        public static final int adc_download = 2130837518;
        public static final int adc_featured_box_gradient = 2130837519;
        public static final int adc_featured_gradient = 2130837520;
        public static final int adc_stub = 2130837521;
        public static final int adc_title_bg_blue = 2130837522;
        public static final int button_large_blue = 2130837563;
        public static final int button_large_blue_bg = 2130837564;
        public static final int button_large_blue_pressed = 2130837565;
        public static final int dialog_background = 2130837650;
        public static final int play = 2130837739;
    }

    public static final class id {
        public static final int adc_btn_quit = 2131230943;
        public static final int adc_btn_yes = 2131230942;
        public static final int adc_quit_text = 2131230941;
        public static final int cancel = 2131230947;
        public static final int download = 2131230937;
        public static final int emptyLabel = 2131230939;
        public static final int emptyProgress = 2131230938;
        public static final int featuredAppLayout = 2131230930;
        public static final int featuredIconAppLayout = 2131230928;
        public static final int featuredIconImage = 2131230929;
        public static final int featuredImage = 2131230932;
        public static final int featuredSlogan = 2131230934;
        public static final int featuredTitle = 2131230933;
        public static final int message = 2131230944;
        public static final int rate = 2131230945;
        public static final int rateLater = 2131230946;
        public static final int slogan = 2131230936;
        public static final int thumbnail = 2131230935;
        public static final int title = 2131230931;
        public static final int webview = 2131230940;
    }

    public static final class layout {
        public static final int adc_featured_icon_view = 2130903064;
        public static final int adc_featured_view = 2130903065;
        public static final int adc_list_row = 2130903066;
        public static final int adc_more_apps_listview = 2130903067;
        public static final int adc_more_apps_webview = 2130903068;
        public static final int adc_quit_dialog = 2130903069;
        public static final int appirater = 2130903070;
    }

    public static final class raw {
        public static final int json = 2131034113;
    }

    public static final class string {
        public static final int app = 2131099649;
        public static final int app_name = 2131099648;
        public static final int rate = 2131099652;
        public static final int rate_cancel = 2131099654;
        public static final int rate_later = 2131099653;
        public static final int rate_message = 2131099651;
        public static final int rate_title = 2131099650;
    }
}
