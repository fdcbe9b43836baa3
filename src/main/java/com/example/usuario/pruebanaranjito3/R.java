package com.example.usuario.pruebanaranjito3;

public final class R {
    private R() {}

    public static final class color {
        public static int colorAccent = 2131099712;
        public static int colorPrimary = 2131099713;
        public static int colorPrimaryDark = 2131099714;

        private color() {}
    }

    public static final class id {
        public static int b_baidu = 2131361934;
        public static int b_barcode = 2131361935;
        public static int b_block = 2131361936;
        public static int b_bytes = 2131361937;
        public static int b_exit = 2131361938;
        public static int b_init = 2131361939;
        public static int b_length = 2131361940;
        public static int b_lines = 2131361941;
        public static int b_pic = 2131361942;
        public static int b_qcode = 2131361943;
        public static int b_query = 2131361944;
        public static int b_self = 2131361945;
        public static int b_table = 2131361946;
        public static int b_test = 2131361947;
        public static int b_testall = 2131361948;
        public static int b_text = 2131361949;
        public static int content_view = 2131362105;
        public static int info = 2131362242;

        private id() {}
    }

    public static final class layout {
        public static int layout_printer_test_demo = 2131558492;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755009;
        public static int ic_launcher_round = 2131755013;
        public static int icono_glop = 2131755014;

        private mipmap() {}
    }

    public static final class raw {
        public static int cancel_order_hint = 2131886087;
        public static int test = 2131886100;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 2131951664;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2132017163;

        private style() {}
    }

    public static final class xml {
        public static int licencia_ejemplo = 2132148235;

        private xml() {}
    }
}
