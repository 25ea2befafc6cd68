package com.dalsavia.games.otp_ttr;

public final class R {
    public static final class drawable {
        public static final int btn_blue_normal = 0x7f020002;
        public static final int btn_blue_pressed = 0x7f020003;
        public static final int btn_green_normal = 0x7f020006;
        public static final int btn_green_pressed = 0x7f020007;
        public static final int edit_text_bg = 0x7f020051;
        public static final int ic_launcher = 0x7f020052;
        public static final int op_btn_back = 0x7f02005b;
        public static final int op_btn_confirm = 0x7f02005c;
        public static final int op_checkbox_bg = 0x7f02005d;
        public static final int op_checkbox_tick = 0x7f02005e;
        public static final int op_checkbox_unchecked = 0x7f02005f;
        public static final int op_checked_box_checked = 0x7f020060;
        public static final int op_dlg_bg = 0x7f020061;
        public static final int otp_bg = 0x7f020062;
        public static final int spinner_field = 0x7f020066;
    }

    public static final class id {
        public static final int btn_back = 0x7f05002a;
        public static final int btn_confirm = 0x7f05002b;
        public static final int circleSpinner = 0x7f050026;
        public static final int desc_dialog_textview = 0x7f050022;
        public static final int editable_dialogbox = 0x7f050023;
        public static final int hint_dialogbox_textview = 0x7f050024;
        public static final int op_postpaid = 0x7f050029;
        public static final int op_prepaid = 0x7f050028;
        public static final int operatorSpinner = 0x7f050025;
        public static final int prepaid_or_postpaid_layout = 0x7f050027;
        public static final int scrollView1 = 0x7f050020;
        public static final int title_dialog_textview = 0x7f050021;
    }

    public static final class layout {
        public static final int dialog_mob_num = 0x7f03000f;
        public static final int simple_spinner_otp_item = 0x7f03001a;

    }

    public static final class string {
        public static final int app_name = 0x7f06001f;

    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080001;

    }

}
