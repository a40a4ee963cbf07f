package com.tapsdk.bootstrap;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int tds_common_anim_loading = 2130771997;
        public static final int tds_common_slide_sheet_land_slide_in = 2130771998;
        public static final int tds_common_slide_sheet_land_slide_out = 2130771999;
        public static final int tds_common_slide_sheet_port_slide_in = 2130772000;
        public static final int tds_common_slide_sheet_port_slide_out = 2130772001;

        private anim() {
        }
    }

    public static final class layout {
        public static final int fragment_login = 2131361835;
        public static final int fragment_webview_login = 2131361836;
        public static final int sdk_activity_container = 2131361844;
        public static final int tds_common_activity_oauth_entry = 2131361850;
        public static final int tds_common_permission_forward_setting = 2131361851;
        public static final int tds_common_view_alert = 2131361852;
        public static final int tds_common_view_preloading = 2131361853;
        public static final int tds_common_view_refresh_area = 2131361854;
        public static final int tds_common_view_toast = 2131361855;
        public static final int tds_common_view_toast_message = 2131361856;
        public static final int tds_common_webview_authorize = 2131361857;

        private layout() {
        }
    }

    public static final class drawable {
        public static final int bg_loading = 2131099747;
        public static final int cancel = 2131099756;
        public static final int tds_common_alert_negative_gray_bg = 2131099823;
        public static final int tds_common_alert_positive_bg = 2131099824;
        public static final int tds_common_authorize_cancel = 2131099825;
        public static final int tds_common_bg_gray_radius_8dp = 2131099826;
        public static final int tds_common_bg_loading = 2131099827;
        public static final int tds_common_bg_toast = 2131099828;
        public static final int tds_common_bg_white_radius_8dp = 2131099829;
        public static final int tds_common_btn_close = 2131099830;
        public static final int tds_common_ic_avatar_default = 2131099831;
        public static final int tds_common_ic_preloading_avatar = 2131099832;
        public static final int tds_common_ic_refresh = 2131099833;
        public static final int tds_common_loading_toast = 2131099834;
        public static final int tds_common_permission_alert_bg = 2131099835;
        public static final int tds_common_permission_close = 2131099836;
        public static final int tds_common_permission_negative_bg = 2131099837;
        public static final int tds_common_permission_positive_bg = 2131099838;

        private drawable() {
        }
    }

    public static final class id {
        public static final int bt_permission_cancel = 2131165252;
        public static final int bt_permission_ok = 2131165253;
        public static final int close = 2131165260;
        public static final int container = 2131165265;
        public static final int fl_toast_loading = 2131165296;
        public static final int iv_permission_close = 2131165317;
        public static final int iv_toast_loading = 2131165320;
        public static final int preLoadingLinearLayout = 2131165348;
        public static final int progress = 2131165349;
        public static final int refreshAreaLinearLayout = 2131165353;
        public static final int refreshMessageTextView = 2131165354;
        public static final int rl_permission_top = 2131165358;
        public static final int sdk_fg_container = 2131165365;
        public static final int taptap_sdk_container = 2131165403;
        public static final int tds_common_tag_unhandled_key_event_manager = 2131165404;
        public static final int tds_common_tag_unhandled_key_listeners = 2131165405;
        public static final int trickView = 2131165416;
        public static final int tv_alert_button_container = 2131165418;
        public static final int tv_alert_negative = 2131165421;
        public static final int tv_alert_positive = 2131165422;
        public static final int tv_permission_content = 2131165432;
        public static final int tv_permission_title = 2131165433;
        public static final int tv_toast_message = 2131165440;
        public static final int web_container = 2131165449;
        public static final int webview = 2131165452;

        private id() {
        }
    }

    public static final class style {
        public static final int tds_common_DialogTheme = 2131558757;
        public static final int tds_common_animation_slideSheetDialog_landscape = 2131558758;
        public static final int tds_common_animation_slideSheetDialog_portrait = 2131558759;
        public static final int tds_common_permission_dialog = 2131558760;

        private style() {
        }
    }
}
