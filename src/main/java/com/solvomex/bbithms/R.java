package com.solvomex.bbithms;

public final class R {
    private R() {}

    public static final class color {
        public static int colorAccent=2131034157;
        public static int colorPrimary=2131034158;
        public static int colorPrimaryDark=2131034159;
        public static int ic_launcher_background=2131034219;
        public static int splash_bg=2131034887;
        public static int white=2131034896;

        private color() {}
    }

    public static final class drawable {
        public static int circle_bg=2131165314;
        public static int dot_small=2131165339;
        public static int ic_launcher_background=2131165346;
        public static int ic_launcher_foreground=2131165347;
        public static int loader_dot=2131165356;
        public static int logo=2131165357;
        public static int logo_card_bg=2131165358;
        public static int logo_circle_bg=2131165359;
        public static int ring_bg=2131165431;
        public static int shimmer_line=2131165432;

        private drawable() {}
    }

    public static final class id {
        public static int blob1=2131230814;
        public static int blob2=2131230815;
        public static int blob3=2131230816;
        public static int btnRetry=2131230823;
        public static int dot1=2131230884;
        public static int dot2=2131230885;
        public static int dot3=2131230886;
        public static int dotsLoader=2131230887;
        public static int logoCard=2131230971;
        public static int offlineLayout=2131231051;
        public static int progressBar=2131231086;
        public static int ring1=2131231098;
        public static int ring2=2131231099;
        public static int shimmerLine=2131231127;
        public static int splash_college=2131231143;
        public static int splash_tagline=2131231144;
        public static int splash_title=2131231145;
        public static int splash_version=2131231146;
        public static int webview=2131231228;

        private id() {}
    }

    public static final class layout {
        public static int activity_main=2131427356;
        public static int activity_splash=2131427357;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher=2131558400;
        public static int ic_launcher_foreground=2131558401;
        public static int ic_launcher_round=2131558402;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name=2131755036;
        public static int gcm_defaultSenderId=2131755072;
        public static int google_api_key=2131755073;
        public static int google_app_id=2131755074;
        public static int google_crash_reporting_api_key=2131755075;
        public static int google_storage_bucket=2131755076;
        public static int project_id=2131755185;

        private string() {}
    }

    public static final class style {
        public static int Base_Theme_BBITHMS=2131820633;
        public static int Theme_BBITHMS=2131821090;
        public static int Theme_BBITHMS_Splash=2131821091;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules=2131951616;
        public static int data_extraction_rules=2131951617;

        private xml() {}
    }
}
