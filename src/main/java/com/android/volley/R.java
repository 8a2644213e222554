package com.android.volley;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int photo_crop_dim_color = 0x7f060080;
        public static final int photo_crop_highlight_color = 0x7f060081;
        public static final int solid_black = 0x7f060090;

        private color() {
        }
    }

    public static final class dimen {
        public static final int photo_crop_stroke_width = 0x7f0700dc;
        public static final int photo_crop_width = 0x7f0700dd;
        public static final int photo_preview_size = 0x7f0700de;

        private dimen() {
        }
    }

    public static final class string {
        public static final int auth_failed = 0x7f100033;
        public static final int generic_error = 0x7f10006a;
        public static final int generic_server_down = 0x7f10006b;
        public static final int generic_server_timeout = 0x7f10006c;
        public static final int no_internet = 0x7f10009b;
        public static final int no_network_connection = 0x7f10009c;
        public static final int parsing_failed = 0x7f1000a1;

        private string() {
        }
    }
}
