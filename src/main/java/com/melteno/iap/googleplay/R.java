package com.melteno.iap.googleplay;

public final class R {
    private R() {}

    public static final class string {
        public static final int dlg_iab_bt_ok = 2131886322;
        public static final int dlg_iab_error_tips = 2131886323;
        public static final int dlg_iab_error_title = 2131886324;

        private string() {}
    }
}
