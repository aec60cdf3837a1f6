package info.myun.deepaiapp;

public final class R {

    private R() {
    }

    public static final class id {
        public static final int container = 2131230866;
        public static final int launcher = 2131231028;
        public static final int camera = 2131230833;
        public static final int takePicture = 2131231266;
        public static final int title = 2131231294;
        public static final int content = 2131230867;
        public static final int agree = 2131230794;
        public static final int content_layout = 2131230869;
        public static final int hint = 2131230978;
        public static final int refuse = 2131231161;


        private id() {
        }
    }

    public static final class drawable {
        public static final int launcher = 2131165305;
        public static final int face = 2131165294;
        public static final int app_privact_bg = 2131165271;
        public static final int app_privacy_dialog_btn_agree = 2131165272;
        public static final int baseline_camera_alt_white_48dp = 2131165276;
        public static final int app_privact_backgroud = 2131165270;
        public static final int app_privacy_dialog_btn_refuse = 2131165273;
        public static final int ic_launcher_background = 2131165297;
        public static final int ic_launcher_foreground = 2131165298;

        private drawable() {
        }
    }

    public static final class color {
        public static final int purple_200 = 2131034344;
        public static final int teal_200 = 2131034364;
        public static final int launcher_bg = 2131034210;
        public static final int purple_500 = 2131034345;
        public static final int white = 2131034399;
        public static final int black = 2131034145;
        public static final int purple_700 = 2131034346;
        public static final int teal_700 = 2131034365;

        private color() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2131951616;
        public static final int data_extraction_rules = 2131951617;
        public static final int network_security_config = 2131951620;

        private xml() {
        }
    }

    public static final class layout {
        public static final int activity_launch = 2131427357;
        public static final int fmt_camera = 2131427385;
        public static final int activity_camera = 2131427356;
        public static final int fmt_app_privacy_dialog_fragment = 2131427384;
        public static final int activity_main = 2131427358;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755037;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_Warehouseapp = 2131821022;

        private style() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558401;
        public static final int ic_launcher_round = 2131558402;
        public static final int logo = 2131558403;
        public static final int logo2 = 2131558404;

        private mipmap() {
        }
    }
}
