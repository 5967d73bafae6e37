package com.app;

public final class R {
    public static final class drawable {
        public static final int icon = 2130837676;
    }
    public static final class id {
        public static final int buttonClick = 2131296354;
        public static final int layout = 2131296352;
        public static final int preview = 2131296353;
    }
    public static final class layout {
        public static final int main = 2130903067;
    }
    public static final class string {
        public static final int app_name = 2131361792;
        public static final int camera_not_availabe = 2131361912;
        public static final int menu_capture = 2131361910;
        public static final int title_warning = 2131361911;
    }
}
