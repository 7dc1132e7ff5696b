package com.dorrizo;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f010000;
    }
    public static final class id {
        public static final int exit=0x7f020000;
        public static final int webView=0x7f020001;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class menu {
        public static final int webview=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int backPressed=0x7f050001;
        public static final int error=0x7f050002;
        public static final int errorOccurred=0x7f050003;
        public static final int exit=0x7f050004;
        public static final int home=0x7f050005;
        public static final int no=0x7f050006;
        public static final int reallyExit=0x7f050007;
        public static final int yes=0x7f050008;
    }
}
