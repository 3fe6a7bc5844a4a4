package com.pridanix;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int banner_height=0x7f050001;
        public static final int banner_width=0x7f050000;
    }
    public static final class drawable {
        public static final int ad_upgrade=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int x=0x7f020002;
    }
    public static final class id {
        public static final int ad=0x7f060001;
        public static final int back=0x7f060000;
        public static final int banner=0x7f060002;
        public static final int upgradeButton=0x7f060003;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
        public static final int remove=0x7f040002;
    }
}
