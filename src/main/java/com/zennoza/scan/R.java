package com.zennoza.scan;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837669;
    }

    public static final class string {
        public static final int app_name = 2131361792;
        public static final int def_msg = 2131361914;
        public static final int def_no = 2131361916;
        public static final int def_title = 2131361913;
        public static final int def_yes = 2131361915;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427331;
        public static final int AppTheme = 2131427332;
    }
}
