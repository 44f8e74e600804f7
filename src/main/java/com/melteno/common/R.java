package com.melteno.common;

public final class R {
    private R() {

    }

    public static final class string {
        private string() {

        }

        public static final int ui_progress_waiting = 0x7f12027f;
    }
}
