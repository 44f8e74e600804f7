package com.melteno.gametoolkit;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int notification = 2131558770;

        private layout() {
        }
    }

    public static final class id {
        public static final int notification_contentView = 2131362815;
        public static final int notification_imageView = 2131362816;
        public static final int notification_paddingRight = 2131362819;
        public static final int notification_button = 2131362814;

        private id() {
        }
    }
}
