package com.pubmatic.sdk.appopenad;

public final class R {
    private R() {}

    public static final class animator {
        public static int pob_progress_animator = 0x7f020028;

        private animator() {
        }
    }

    public static final class color {
        private color() {}

        public static int pob_app_name_text_color = 0x7f06046c;
        public static int pob_app_open_header_bg = 0x7f06046d;
        public static int pob_background_white = 0x7f06046e;
        public static int pob_button_background = 0x7f06046f;
        public static int pob_button_pressed = 0x7f060470;
        public static int pob_content_background = 0x7f060471;
        public static int pob_custom_page_background_color = 0x7f060475;
        public static int pob_forward_arrow_blue = 0x7f060476;
        public static int pob_forward_arrow_color = 0x7f060477;
        public static int pob_forward_text_color = 0x7f060478;
        public static int pob_forward_text_gray = 0x7f060479;
        public static int pob_semi_transparent_color = 0x7f060480;
        public static int pob_spinner_background = 0x7f060482;
    }

    public static final class dimen {
        private dimen() {}

        public static int pob_app_icon_margin_end = 0x7f07049d;
        public static int pob_app_icon_size = 0x7f07049e;
        public static int pob_app_name_max_width = 0x7f07049f;
        public static int pob_app_name_text_size = 0x7f0704a0;
        public static int pob_content_padding = 0x7f0704a5;
        public static int pob_continue_text_margin_end = 0x7f0704a6;
        public static int pob_continue_text_size = 0x7f0704a7;
        public static int pob_forward_arrow_margin_end = 0x7f0704ed;
        public static int pob_forward_arrow_size = 0x7f0704ee;
        public static int pob_forward_btn_margin_start = 0x7f0704ef;
        public static int pob_forward_btn_padding_end = 0x7f0704f0;
        public static int pob_forward_btn_padding_start = 0x7f0704f1;
        public static int pob_forward_btn_size = 0x7f0704f2;
        public static int pob_header_bottom_margin = 0x7f0704f3;
        public static int pob_header_height = 0x7f0704f4;
        public static int pob_header_item_spacing = 0x7f0704f5;
        public static int pob_header_left_corner_radius = 0x7f0704f6;
        public static int pob_header_padding = 0x7f0704f7;
        public static int pob_header_padding_start = 0x7f0704f8;
        public static int pob_header_right_corner_radius = 0x7f0704f9;
        public static int pob_header_width = 0x7f0704fa;
        public static int pob_loading_indicator_margin_end = 0x7f070508;
        public static int pob_vector_icon_height = 0x7f07051a;
        public static int pob_vector_icon_width = 0x7f07051b;
        public static int pob_webview_corner_radius = 0x7f07051c;
    }

    public static final class drawable {
        private drawable() {}

        public static int pob_circular_progress_drawable = 0x7f080345;
        public static int pob_header_rounded_background = 0x7f08034a;
        public static int pob_ic_forward_arrow_blue = 0x7f080352;
        public static int pob_webview_rounded_background = 0x7f080360;
    }

    public static final class id {
        public static int pob_app_icon = 0x7f0a0477;
        public static int pob_app_name = 0x7f0a0478;
        public static int pob_app_open_forward_btn = 0x7f0a0479;
        public static int pob_app_open_forward_icon = 0x7f0a047a;
        public static int pob_content_container = 0x7f0a047c;
        public static int pob_continue_to_app = 0x7f0a047d;
        public static int pob_header_action_container = 0x7f0a0489;
        public static int pob_header_container = 0x7f0a048a;
        public static int pob_loading_indicator = 0x7f0a0491;

        private id() {
        }
    }

    public static final class layout {
        public static int pob_app_open_ad_container = 0x7f0d01af;

        private layout() {}
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f130022;
        public static int pob_app_icon_description = 0x7f1301ed;
        public static int pob_continue_to_app = 0x7f1301ee;
        public static int pob_forward_button_description = 0x7f1301ef;
        public static int pob_loading_progress_description = 0x7f1301f0;
    }
}
