package com.tapsdk.moment;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static final int tds_common_anim_loading = 0x7f01001d;
        public static final int tds_common_slide_sheet_land_slide_in = 0x7f01001e;
        public static final int tds_common_slide_sheet_land_slide_out = 0x7f01001f;
        public static final int tds_common_slide_sheet_port_slide_in = 0x7f010020;
        public static final int tds_common_slide_sheet_port_slide_out = 0x7f010021;
        public static final int ttos_moment_in_bottom = 0x7f010022;
        public static final int ttos_moment_out_bottom = 0x7f010023;
    }

    public static final class color {
        private color() {
        }

        public static final int tapMomentBlack = 0x7f04005c;
        public static final int ttos_moment_black = 0x7f04005f;
        public static final int ttos_moment_font = 0x7f040060;
        public static final int ttos_moment_white = 0x7f040061;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int error_background = 0x7f06006d;
        public static final int ic_refresh = 0x7f06008b;
        public static final int network_error = 0x7f060092;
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
        public static final int ttos_moment_action_sheet = 0x7f0600c5;
        public static final int ttos_moment_alert_bg = 0x7f0600c6;
        public static final int ttos_moment_alert_close = 0x7f0600c7;
        public static final int ttos_moment_alert_negative_bg = 0x7f0600c8;
        public static final int ttos_moment_alert_positive_bg = 0x7f0600c9;
        public static final int ttos_moment_back = 0x7f0600ca;
        public static final int ttos_moment_close = 0x7f0600cb;
        public static final int ttos_moment_close_normal = 0x7f0600cc;
        public static final int ttos_moment_close_pressed = 0x7f0600cd;
        public static final int ttos_moment_download = 0x7f0600ce;
        public static final int ttos_moment_indicator_bg = 0x7f0600cf;
        public static final int ttos_moment_loading = 0x7f0600d0;
        public static final int ttos_moment_permission_close = 0x7f0600d1;
        public static final int ttos_moment_permission_top = 0x7f0600d2;
    }

    public static final class id {
        private id() {
        }

        public static final int bt_permission_cancel = 0x7f070044;
        public static final int bt_permission_ok = 0x7f070045;
        public static final int close = 0x7f07004c;
        public static final int container = 0x7f070051;
        public static final int fl_toast_loading = 0x7f070070;
        public static final int iv_alert_close = 0x7f070081;
        public static final int iv_permission_close = 0x7f070085;
        public static final int iv_toast_loading = 0x7f070088;
        public static final int ll_container = 0x7f07008d;
        public static final int ll_root = 0x7f07008f;
        public static final int loading = 0x7f070091;
        public static final int moment_container = 0x7f070095;
        public static final int moment_fg_container = 0x7f070096;
        public static final int preLoadingLinearLayout = 0x7f0700a4;
        public static final int progress = 0x7f0700a5;
        public static final int refreshAreaLinearLayout = 0x7f0700a9;
        public static final int refreshMessageTextView = 0x7f0700aa;
        public static final int rl_permission_top = 0x7f0700ae;
        public static final int root = 0x7f0700b0;
        public static final int sdk_fg_container = 0x7f0700b5;
        public static final int taptap_sdk_container = 0x7f0700db;
        public static final int tds_common_tag_unhandled_key_event_manager = 0x7f0700dc;
        public static final int tds_common_tag_unhandled_key_listeners = 0x7f0700dd;
        public static final int trickView = 0x7f0700e8;
        public static final int tv_alert_button_container = 0x7f0700ea;
        public static final int tv_alert_content = 0x7f0700ec;
        public static final int tv_alert_negative = 0x7f0700ed;
        public static final int tv_alert_positive = 0x7f0700ee;
        public static final int tv_alert_title = 0x7f0700ef;
        public static final int tv_bottom_cancel = 0x7f0700f0;
        public static final int tv_negative = 0x7f0700f7;
        public static final int tv_permission_content = 0x7f0700f8;
        public static final int tv_permission_title = 0x7f0700f9;
        public static final int tv_positive = 0x7f0700fa;
        public static final int tv_toast_message = 0x7f070100;
        public static final int web_container = 0x7f070109;
        public static final int webview = 0x7f07010c;
    }

    public static final class layout {
        private layout() {
        }

        public static final int tds_common_activity_oauth_entry = 0x7f0a003a;
        public static final int tds_common_permission_forward_setting = 0x7f0a003b;
        public static final int tds_common_view_alert = 0x7f0a003c;
        public static final int tds_common_view_preloading = 0x7f0a003d;
        public static final int tds_common_view_refresh_area = 0x7f0a003e;
        public static final int tds_common_view_toast = 0x7f0a003f;
        public static final int tds_common_view_toast_message = 0x7f0a0040;
        public static final int tds_common_webview_authorize = 0x7f0a0041;
        public static final int ttos_moment_activity_container = 0x7f0a0042;
        public static final int ttos_moment_dialog_alert = 0x7f0a0043;
        public static final int ttos_moment_dialog_bottom_sheet = 0x7f0a0044;
        public static final int ttos_moment_fragment_moment = 0x7f0a0045;
    }

    public static final class string {
        private string() {
        }

        public static final int dialog_cancel = 0x7f0c0023;
        public static final int dialog_confirm = 0x7f0c0027;
        public static final int dialog_content = 0x7f0c0028;
        public static final int dialog_title = 0x7f0c0029;
        public static final int load_fail_hint = 0x7f0c002c;
        public static final int permission_intent_confirm = 0x7f0c002e;
        public static final int permission_intent_reason = 0x7f0c002f;
        public static final int permission_intent_title = 0x7f0c0030;
        public static final int permission_tip_confirm = 0x7f0c0031;
        public static final int permission_tip_reason = 0x7f0c0032;
        public static final int permission_tip_title = 0x7f0c0033;
        public static final int save_fail = 0x7f0c0034;
        public static final int save_image = 0x7f0c0035;
        public static final int save_success = 0x7f0c0036;
    }

    public static final class style {
        private style() {
        }

        public static final int AlertDialogStyle = 0x7f0d0002;
        public static final int BottomSheetStyle = 0x7f0d00a2;
        public static final int Theme_Tap_Light_NoActionBar = 0x7f0d010c;
        public static final int dialog = 0x7f0d0163;
        public static final int dialog_fragment_animation = 0x7f0d0164;
        public static final int tds_common_DialogTheme = 0x7f0d0165;
        public static final int tds_common_animation_slideSheetDialog_landscape = 0x7f0d0166;
        public static final int tds_common_animation_slideSheetDialog_portrait = 0x7f0d0167;
        public static final int tds_common_permission_dialog = 0x7f0d0168;
    }
}
