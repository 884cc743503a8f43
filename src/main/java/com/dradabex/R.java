package com.dradabex;

public final class R {
    public static final class drawable {
        public static final int jpush_ic_richpush_actionbar_back = 2131230954;
        public static final int jpush_ic_richpush_actionbar_divider = 2131230955;
        public static final int jpush_richpush_btn_selector = 2131230956;
        public static final int jpush_richpush_progressbar = 2131230957;
        public static final int upsdk_btn_emphasis_normal_layer = 2131231039;
        public static final int upsdk_cancel_bg = 2131231040;
        public static final int upsdk_cancel_normal = 2131231041;
        public static final int upsdk_cancel_pressed_bg = 2131231042;
        public static final int upsdk_third_download_bg = 2131231043;
        public static final int upsdk_update_all_button = 2131231044;

        private drawable() {}
    }

    public static final class layout {
        public static final int hms_download_progress = 2131492938;
        public static final int jpush_popwin_layout = 2131492960;
        public static final int jpush_webview_layout = 2131492961;
        public static final int push_notification = 2131492992;
        public static final int upsdk_app_dl_progress_dialog = 2131493030;
        public static final int upsdk_ota_update_view = 2131493031;

        private layout() {}
    }

    public static final class id {
        public static final int action = 2131296280;
        public static final int actionbarLayoutId = 2131296299;
        public static final int allsize_textview = 2131296308;
        public static final int appsize_textview = 2131296310;
        public static final int cancel_bg = 2131296349;
        public static final int cancel_imageview = 2131296350;
        public static final int content_layout = 2131296369;
        public static final int content_textview = 2131296370;
        public static final int divider = 2131296397;
        public static final int download_info_progress = 2131296398;
        public static final int fullWebView = 2131296425;
        public static final int hms_message_text = 2131296429;
        public static final int hms_progress_bar = 2131296430;
        public static final int hms_progress_text = 2131296431;
        public static final int imgRichpushBtnBack = 2131296447;
        public static final int imgView = 2131296448;
        public static final int name_layout = 2131296579;
        public static final int name_textview = 2131296580;
        public static final int popLayoutId = 2131296611;
        public static final int pushPrograssBar = 2131296624;
        public static final int push_notification_bg = 2131296625;
        public static final int push_notification_big_icon = 2131296626;
        public static final int push_notification_content = 2131296627;
        public static final int push_notification_content_one_line = 2131296628;
        public static final int push_notification_date = 2131296629;
        public static final int push_notification_dot = 2131296630;
        public static final int push_notification_layout_lefttop = 2131296631;
        public static final int push_notification_small_icon = 2131296632;
        public static final int push_notification_style_1 = 2131296633;
        public static final int push_notification_style_1_big_icon = 2131296634;
        public static final int push_notification_style_1_content = 2131296635;
        public static final int push_notification_style_1_date = 2131296636;
        public static final int push_notification_style_1_title = 2131296637;
        public static final int push_notification_style_default = 2131296638;
        public static final int push_notification_sub_title = 2131296639;
        public static final int push_notification_title = 2131296640;
        public static final int push_root_view = 2131296641;
        public static final int rlRichpushTitleBar = 2131296651;
        public static final int scroll_layout = 2131296679;
        public static final int size_layout = 2131296713;
        public static final int third_app_dl_progress_text = 2131296753;
        public static final int third_app_dl_progressbar = 2131296754;
        public static final int third_app_warn_text = 2131296755;
        public static final int tvRichpushTitle = 2131296775;
        public static final int v21 = 2131296873;
        public static final int version_layout = 2131296875;
        public static final int version_textview = 2131296876;
        public static final int wvPopwin = 2131296886;

        private id() {}
    }

    public static final class string {
        public static final int app_name = 2131689530;
        public static final int hms_abort = 2131689544;
        public static final int hms_abort_message = 2131689545;
        public static final int hms_base_google = 2131689546;
        public static final int hms_base_vmall = 2131689547;
        public static final int hms_bindfaildlg_message = 2131689548;
        public static final int hms_bindfaildlg_title = 2131689549;
        public static final int hms_cancel = 2131689550;
        public static final int hms_check_failure = 2131689551;
        public static final int hms_check_no_update = 2131689552;
        public static final int hms_checking = 2131689553;
        public static final int hms_confirm = 2131689554;
        public static final int hms_download_failure = 2131689555;
        public static final int hms_download_no_space = 2131689556;
        public static final int hms_download_retry = 2131689557;
        public static final int hms_downloading = 2131689558;
        public static final int hms_downloading_loading = 2131689559;
        public static final int hms_downloading_new = 2131689560;
        public static final int hms_gamebox_name = 2131689561;
        public static final int hms_install = 2131689562;
        public static final int hms_install_message = 2131689563;
        public static final int hms_push_channel = 2131689564;
        public static final int hms_push_google = 2131689565;
        public static final int hms_push_vmall = 2131689566;
        public static final int hms_retry = 2131689567;
        public static final int hms_update = 2131689568;
        public static final int hms_update_continue = 2131689569;
        public static final int hms_update_message = 2131689570;
        public static final int hms_update_message_new = 2131689571;
        public static final int hms_update_nettype = 2131689572;
        public static final int hms_update_title = 2131689573;
        public static final int jg_channel_name_p_default = 2131689587;
        public static final int jg_channel_name_p_high = 2131689588;
        public static final int jg_channel_name_p_low = 2131689589;
        public static final int jg_channel_name_p_min = 2131689590;
        public static final int push_cat_body = 2131689609;
        public static final int push_cat_head = 2131689610;
        public static final int upsdk_app_dl_installing = 2131689657;
        public static final int upsdk_app_download_info_new = 2131689658;
        public static final int upsdk_app_size = 2131689659;
        public static final int upsdk_app_version = 2131689660;
        public static final int upsdk_cancel = 2131689661;
        public static final int upsdk_checking_update_prompt = 2131689662;
        public static final int upsdk_choice_update = 2131689663;
        public static final int upsdk_connect_server_fail_prompt_toast = 2131689664;
        public static final int upsdk_detail = 2131689665;
        public static final int upsdk_getting_message_fail_prompt_toast = 2131689666;
        public static final int upsdk_install = 2131689667;
        public static final int upsdk_no_available_network_prompt_toast = 2131689668;
        public static final int upsdk_ota_app_name = 2131689669;
        public static final int upsdk_ota_cancel = 2131689670;
        public static final int upsdk_ota_force_cancel_new = 2131689671;
        public static final int upsdk_ota_notify_updatebtn = 2131689672;
        public static final int upsdk_ota_title = 2131689673;
        public static final int upsdk_storage_utils = 2131689674;
        public static final int upsdk_store_url = 2131689675;
        public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 2131689676;
        public static final int upsdk_third_app_dl_install_failed = 2131689677;
        public static final int upsdk_third_app_dl_sure_cancel_download = 2131689678;
        public static final int upsdk_update_check_no_new_version = 2131689679;
        public static final int upsdk_updating = 2131689680;

        private string() {}
    }

    public static final class style {
        public static final int MyDialogStyle = 2131755221;
        public static final int upsdkDlDialog = 2131755541;

        private style() {}
    }

    public static final class dimen {
        public static final int emui_master_body_2 = 2131165330;
        public static final int emui_master_subtitle = 2131165331;
        public static final int margin_l = 2131165394;
        public static final int margin_m = 2131165395;
        public static final int margin_xs = 2131165396;

        private dimen() {}
    }

    public static final class color {
        public static final int emui_color_gray_1 = 2131099757;
        public static final int emui_color_gray_10 = 2131099758;
        public static final int emui_color_gray_7 = 2131099759;
        public static final int upsdk_blue_text_007dff = 2131099854;
        public static final int upsdk_category_button_select_pressed = 2131099855;
        public static final int upsdk_white = 2131099856;

        private color() {}
    }
}
