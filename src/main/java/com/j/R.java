package com.j;

public final class R {

    public static final class anim {
        public static final int move_to_bottom = 2130968581;
        public static final int move_to_up = 2130968582;
        public static final int slide_left_in = 2130968589;
        public static final int slide_left_out = 2130968590;
        public static final int slide_right_in = 2130968591;
        public static final int slide_right_out = 2130968592;

        public anim() {
        }
    }

    public static final class array {
        public static final int week_day = 2131099660;

        public array() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230720;
        public static final int activity_vertical_margin = 2131230721;

        public dimen() {
        }
    }

    public static final class drawable {
        public static final int _input_bg_normal = 2130837504;
        public static final int default_img = 2130837617;
        public static final int folder_green = 2130837648;
        public static final int format_folder = 2130837649;
        public static final int format_unkown = 2130837650;
        public static final int format_up = 2130837651;
        public static final int progressbg = 2130837892;
        public static final int pulltorefresh = 2130837893;
        public static final int sina_refresh_icon = 2130838025;

        public drawable() {
        }
    }

    public static final class id {
        public static final int camera_btn = 2131296787;
        public static final int camera_change = 2131296786;
        public static final int camera_surface_view = 2131296785;
        public static final int filedialogitem_img = 2131296805;
        public static final int filedialogitem_name = 2131296806;
        public static final int filedialogitem_path = 2131296807;
        public static final int gallery_view = 2131296788;
        public static final int head_arrowImageView = 2131297044;
        public static final int head_contentLayout = 2131297043;
        public static final int head_lastUpdatedTextView = 2131297047;
        public static final int head_progressBar = 2131297045;
        public static final int head_tipsTextView = 2131297046;
        public static final int progress = 2131296685;
        public static final int textview = 2131296745;
        public static final int title_tip = 2131296744;
        public static final int vw1 = 2131296804;

        public id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2130903083;
        public static final int adapter_text = 2130903097;
        public static final int camera_layout = 2130903108;
        public static final int filedialogitem = 2130903116;
        public static final int progress = 2130903178;
        public static final int pulllist_head = 2130903179;

        public layout() {
        }
    }

    public static final class string {
        public static final int action_settings = 2131361798;
        public static final int app_name = 2131361844;
        public static final int backup_success = 2131361851;
        public static final int camera_btn = 2131361873;
        public static final int cancel = 2131361875;
        public static final int get_more = 2131361961;
        public static final int hello_world = 2131361975;
        public static final int name = 2131362487;
        public static final int pls_wait = 2131362047;
        public static final int pull_to_refresh = 2131362054;
        public static final int refreshing = 2131362062;
        public static final int release_to_refresh = 2131362069;
        public static final int restore_failed = 2131362073;
        public static final int restore_success = 2131362074;
        public static final int sure = 2131362386;
        public static final int updating = 2131362435;

        public string() {
        }
    }

    public static final class style {
        public static final int BaseAppTheme = 2131427330;
        public static final int BaseLaunchTheme = 2131427331;
        public static final int BaseTipActivity = 2131427332;
        public static final int MyDialog = 2131427336;
        public static final int activityAnimation = 2131427346;

        public style() {
        }
    }
}
