package com.melteno.kidsgamecommon;

public final class R {
    private R() {}

    public static final class attr {
        public static final int activeColor = 2130968611;
        public static final int activeType = 2130968612;
        public static final int backColor = 2130968683;
        public static final int centered = 2130968734;
        public static final int clipPadding = 2130968742;
        public static final int customTypeface = 2130968809;
        public static final int fadeOut = 2130968866;
        public static final int fillColor = 2130968873;
        public static final int footerColor = 2130968887;
        public static final int footerLineHeight = 2130968888;
        public static final int footerTriangleHeight = 2130968889;
        public static final int inactiveColor = 2130968912;
        public static final int inactiveType = 2130968913;
        public static final int selectedBold = 2130969056;
        public static final int selectedColor = 2130969057;
        public static final int selectedSize = 2130969058;
        public static final int sidebuffer = 2130969091;
        public static final int strokeColor = 2130969109;
        public static final int textColor = 2130969173;
        public static final int textSize = 2130969177;
        public static final int titlePadding = 2130969196;
        public static final int yPoint = 2130969230;

        private attr() {}
    }

    public static final class color {
        public static final int iap_background = 2131099825;
        public static final int transparent_background = 2131099972;

        private color() {}
    }

    public static final class drawable {
        public static final int translucent_background = 2131231672;
        public static final int ui_no = 2131231786;
        public static final int ui_yes = 2131231791;

        private drawable() {}
    }

    public static final class id {
        public static final int MaskView = 2131361799;
        public static final int ContentLayout = 2131361794;
        public static final int ad_unit = 2131361870;
        public static final int native_ad = 2131362775;
        public static final int native_ad_icon = 2131362778;
        public static final int native_ad_title = 2131362781;
        public static final int native_ad_body = 2131362776;
        public static final int native_ad_media = 2131362779;
        public static final int native_ad_call_to_action = 2131362777;
        public static final int native_ad_social_context = 2131362780;
        public static final int yes = 2131363101;
        public static final int no = 2131362809;
        public static final int title = 2131363033;

        private id() {}
    }

    public static final class layout {
        public static final int native_ad_exit = 2131558767;
        public static final int fb_native_ad_layout = 2131558657;
		public static final int native_ad_x = 2131558768;

        private layout() {}
    }

    public static final class style {
        public static final int Theme_Translucent = 2131952035;
        public static final int common_alert_dialog = 2131952160;
        public static final int iap_dialog = 2131952177;

        private style() {}
    }

    public static final class styleable {
        public static final int[] CircleFlowIndicator;
        public static final int CircleFlowIndicator_activeColor = 0;
        public static final int CircleFlowIndicator_activeType = 1;
        public static final int CircleFlowIndicator_centered = 2;
        public static final int CircleFlowIndicator_fadeOut = 3;
        public static final int CircleFlowIndicator_fillColor = 4;
        public static final int CircleFlowIndicator_inactiveColor = 5;
        public static final int CircleFlowIndicator_inactiveType = 6;
        public static final int CircleFlowIndicator_strokeColor = 7;
        public static final int[] ProgressBar;
        public static final int ProgressBar_android_max = 2;
        public static final int ProgressBar_android_maxHeight = 1;
        public static final int ProgressBar_android_maxWidth = 0;
        public static final int ProgressBar_android_minHeight = 7;
        public static final int ProgressBar_android_minWidth = 6;
        public static final int ProgressBar_android_progress = 3;
        public static final int ProgressBar_android_progressDrawable = 5;
        public static final int ProgressBar_android_secondaryProgress = 4;
        public static final int[] SeekBar;
        public static final int SeekBar_android_thumb = 0;
        public static final int SeekBar_android_thumbOffset = 1;
        public static final int[] SplashWidget;
		public static final int SplashWidget_backColor = 0;
		public static final int SplashWidget_yPoint = 1;
        public static final int[] Theme;
        public static final int Theme_android_disabledAlpha = 0;
        public static final int[] TitleFlowIndicator;
        public static final int TitleFlowIndicator_clipPadding = 0;
        public static final int TitleFlowIndicator_customTypeface = 1;
        public static final int TitleFlowIndicator_footerColor = 2;
        public static final int TitleFlowIndicator_footerLineHeight = 3;
        public static final int TitleFlowIndicator_footerTriangleHeight = 4;
        public static final int TitleFlowIndicator_selectedBold = 5;
        public static final int TitleFlowIndicator_selectedColor = 6;
        public static final int TitleFlowIndicator_selectedSize = 7;
        public static final int TitleFlowIndicator_textColor = 8;
        public static final int TitleFlowIndicator_textSize = 9;
        public static final int TitleFlowIndicator_titlePadding = 10;
        public static final int[] ViewFlow;
        public static final int ViewFlow_sidebuffer = 0;

		static {
			CircleFlowIndicator = new int[] { 2130968611, 2130968612,
					2130968734, 2130968866, 2130968873, 2130968912,
					2130968913, 2130969109 };
            ProgressBar = new int[] { 16843039, 16843040, 16843062, 16843063, 16843064, 16843068, 16843071, 16843072 };
            SeekBar = new int[] { 16843074, 16843075 };
            SplashWidget = new int[] {2130968683, 2130969230};
            Theme = new int[] { 16842803 };
            TitleFlowIndicator = new int[] { 2130968742, 2130968809, 2130968887, 2130968888, 2130968889, 2130969056, 2130969057, 2130969058, 2130969173, 2130969177, 2130969196 };
            ViewFlow = new int[] { 2130969091 };
		}

        private styleable() {}
    }

}
