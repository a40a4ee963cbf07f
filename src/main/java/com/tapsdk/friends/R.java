package com.tapsdk.friends;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int tds_common_anim_loading = 0x7f01001d;
        public static final int tds_common_slide_sheet_land_slide_in = 0x7f01001e;
        public static final int tds_common_slide_sheet_land_slide_out = 0x7f01001f;
        public static final int tds_common_slide_sheet_port_slide_in = 0x7f010020;
        public static final int tds_common_slide_sheet_port_slide_out = 0x7f010021;

        private anim() {
        }
    }

    public static final class drawable {
        public static final int bg_loading = 0x7f060063;
        public static final int cancel = 0x7f06006c;
        public static final int tds_common_alert_negative_gray_bg = 0x7f0600af;
        public static final int tds_common_alert_positive_bg = 0x7f0600b0;
        public static final int tds_common_authorize_cancel = 0x7f0600b1;
        public static final int tds_common_bg_gray_radius_8dp = 0x7f0600b2;
        public static final int tds_common_bg_loading = 0x7f0600b3;
        public static final int tds_common_bg_toast = 0x7f0600b4;
        public static final int tds_common_bg_white_radius_8dp = 0x7f0600b5;
        public static final int tds_common_btn_close = 0x7f0600b6;
        public static final int tds_common_ic_avatar_default = 0x7f0600b7;
        public static final int tds_common_ic_preloading_avatar = 0x7f0600b8;
        public static final int tds_common_ic_refresh = 0x7f0600b9;
        public static final int tds_common_loading_toast = 0x7f0600ba;
        public static final int tds_common_permission_alert_bg = 0x7f0600bb;
        public static final int tds_common_permission_close = 0x7f0600bc;
        public static final int tds_common_permission_negative_bg = 0x7f0600bd;
        public static final int tds_common_permission_positive_bg = 0x7f0600be;

        private drawable() {
        }
    }

    public static final class id {
        public static final int bt_permission_cancel = 0x7f070044;
        public static final int bt_permission_ok = 0x7f070045;
        public static final int close = 0x7f07004c;
        public static final int container = 0x7f070051;
        public static final int fl_toast_loading = 0x7f070070;
        public static final int iv_permission_close = 0x7f070085;
        public static final int iv_toast_loading = 0x7f070088;
        public static final int preLoadingLinearLayout = 0x7f0700a4;
        public static final int progress = 0x7f0700a5;
        public static final int refreshAreaLinearLayout = 0x7f0700a9;
        public static final int refreshMessageTextView = 0x7f0700aa;
        public static final int rl_permission_top = 0x7f0700ae;
        public static final int sdk_fg_container = 0x7f0700b5;
        public static final int taptap_sdk_container = 0x7f0700db;
        public static final int tds_common_tag_unhandled_key_event_manager = 0x7f0700dc;
        public static final int tds_common_tag_unhandled_key_listeners = 0x7f0700dd;
        public static final int trickView = 0x7f0700e8;
        public static final int tv_alert_button_container = 0x7f0700ea;
        public static final int tv_alert_negative = 0x7f0700ed;
        public static final int tv_alert_positive = 0x7f0700ee;
        public static final int tv_permission_content = 0x7f0700f8;
        public static final int tv_permission_title = 0x7f0700f9;
        public static final int tv_toast_message = 0x7f070100;
        public static final int web_container = 0x7f070109;
        public static final int webview = 0x7f07010c;

        private id() {
        }
    }

    public static final class layout {
        public static final int fragment_login = 0x7f0a002b;
        public static final int fragment_webview_login = 0x7f0a002c;
        public static final int sdk_activity_container = 0x7f0a0034;
        public static final int tds_common_activity_oauth_entry = 0x7f0a003a;
        public static final int tds_common_permission_forward_setting = 0x7f0a003b;
        public static final int tds_common_view_alert = 0x7f0a003c;
        public static final int tds_common_view_preloading = 0x7f0a003d;
        public static final int tds_common_view_refresh_area = 0x7f0a003e;
        public static final int tds_common_view_toast = 0x7f0a003f;
        public static final int tds_common_view_toast_message = 0x7f0a0040;
        public static final int tds_common_webview_authorize = 0x7f0a0041;

        private layout() {
        }
    }

    public static final class style {
        public static final int tds_common_DialogTheme = 0x7f0d0165;
        public static final int tds_common_animation_slideSheetDialog_landscape = 0x7f0d0166;
        public static final int tds_common_animation_slideSheetDialog_portrait = 0x7f0d0167;
        public static final int tds_common_permission_dialog = 0x7f0d0168;

        private style() {
        }
    }
}
