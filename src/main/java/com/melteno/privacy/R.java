package com.melteno.privacy;

public final class R {
    private R() {}
    public static final class array {
        public static final int autosize_text = 2130903044;

        private array() {}
    }
    public static final class drawable {
		public static final int alertdialog_single_selector = 2131230856;
        public static final int consent_background = 2131231146;
        public static final int consent_background_gray = 2131231147;
        public static final int consent_background_white = 2131231148;

        private drawable() {}
    }

    public static final class id {
        public static final int content_text = 2131362106;
        public static final int content_title = 2131362107;
        public static final int pp_close_button = 2131362863;
        public static final int ppWebView = 2131362862;
        public static final int pp_title_textview = 2131362865;
		public static final int pp_main_bg = 2131362864;

        public static final int topbar = 2131363045;

        private id() {}
    }
    public static final class layout {
        public static final int consent = 2131558628;
		public static final int dg_spread_privacy_policy = 2131558642;

        private layout() {}
    }

    public static final class string {
        public static final int consent_ok = 2131886296;
        public static final int consent_pp = 2131886297;
        public static final int consent_terms = 2131886298;
        public static final int consent_title = 2131886300;

        public static final int app_name = 2131886179;
        public static final int privacy_policy = 2131886550;

        public static final int terms_of_service = 2131886594;
        public static final int consent_text = 2131886299;
        public static final int des_img = 2131886316;

        private string() {}
    }
    public static final class style {
        public static final int consent_dialog = 2131952161;
		public static final int spread_dialog = 2131952189;

        private style() {}
    }
}
