package com.example.socketexample;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0201d5;
    }
    public static final class id {
        public static final int buttton=0x7f08031c;
        public static final int tv=0x7f08031b;
    }
    public static final class layout {
        public static final int main=0x7f0300a9;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class style {
        /** Base application theme. */
        public static final int AppBaseTheme=0x7f070000;
        /** Application theme. */
        public static final int AppTheme=0x7f070001;
    }
}
