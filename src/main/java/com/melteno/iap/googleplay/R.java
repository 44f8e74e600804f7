package com.melteno.iap.googleplay;

public final class R {
    private R() {}

    public static final class string {
        public static final int dlg_iab_bt_ok;
        public static final int dlg_iab_error_tips;
        public static final int dlg_iab_error_title;

        static {
            dlg_iab_bt_ok = 2131886322;
            dlg_iab_error_tips = 2131886323;
            dlg_iab_error_title = 2131886324;
        }

        private string() {}
    }
}
