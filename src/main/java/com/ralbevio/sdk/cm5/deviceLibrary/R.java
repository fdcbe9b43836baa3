package com.ralbevio.sdk.cm5.deviceLibrary;

public final class R {
    private R() {}

    public static final class attr {
        public static int angleColor = 2130968625;
        public static int maskColor = 2130969307;
        public static int slideIcon = 2130969568;
        public static int textInfo = 2130969708;

        private attr() {}
    }

    public static final class color {
        public static int black_80 = 2131099695;
        public static int white = 2131100485;

        private color() {}
    }

    public static final class dimen {
        public static int dimen_16dp = 2131165338;
        public static int title_margin = 2131165989;
        public static int title_size = 2131165990;

        private dimen() {}
    }

    public static final class drawable {
        public static int icon_back_white = 2131231016;
        public static int selector_capture_btn = 2131231174;

        private drawable() {}
    }

    public static final class id {
        public static int capture_back_btn = 2131362042;
        public static int decode = 2131362121;
        public static int decode_failed = 2131362122;
        public static int decode_succeeded = 2131362123;
        public static int launch_product_query = 2131362251;
        public static int preview_view = 2131362450;
        public static int quit = 2131362454;
        public static int restart_preview = 2131362468;
        public static int return_scan_result = 2131362469;
        public static int viewfinder_view = 2131362746;

        private id() {}
    }

    public static final class layout {
        public static int activity_capture = 2131558430;

        private layout() {}
    }

    public static final class mipmap {
        public static int capture_add_scanning = 2131755008;

        private mipmap() {}
    }

    public static final class raw {
        public static int beep = 2131886086;

        private raw() {}
    }

    public static final class string {
        public static int button_ok = 2131951750;
        public static int desc = 2131951801;
        public static int msg_camera_framework_bug = 2131951958;
        public static int scan_qr_bar_code = 2131952171;
        public static int view_finder_info = 2131952229;

        private string() {}
    }

    public static final class styleable {
        public static int[] ViewfinderView = {
                2130968625, 2130969307, 2130969568, 2130969708
        };
        public static int ViewfinderView_angleColor = 0;
        public static int ViewfinderView_maskColor = 1;
        public static int ViewfinderView_slideIcon = 2;
        public static int ViewfinderView_textInfo = 3;

        private styleable() {}
    }
}
