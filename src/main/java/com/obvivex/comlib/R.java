package com.obvivex.comlib;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        public static final int layout_auto_baseheight = 0x7f0200a8;
        public static final int layout_auto_basewidth = 0x7f0200a9;
        public static final int metaButtonBarButtonStyle = 0x7f0200b9;
        public static final int metaButtonBarStyle = 0x7f0200ba;
        public static final int metro_divider = 0x7f0200bb;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f060071;
    }
    public static final class id {
        public static final int id_tag_autolayout_margin = 0x7f07004f;
        public static final int id_tag_autolayout_padding = 0x7f070050;
        public static final int id_tag_autolayout_size = 0x7f070051;
    }
    public static final class string {
        public static final int app_name = 0x7f0b0028;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0c0005;
        public static final int AppTheme = 0x7f0c0006;
    }
    public static final class styleable {
        public static final int[] AutoLayout_Layout = {
            0x7f0200a8, 0x7f0200a9
        };
        public static final int AutoLayout_Layout_layout_auto_baseheight = 0;
        public static final int AutoLayout_Layout_layout_auto_basewidth = 1;
        public static final int[] ButtonBarContainerTheme = {
            0x7f0200b9, 0x7f0200ba
        };
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0;
        public static final int ButtonBarContainerTheme_metaButtonBarStyle = 1;
        public static final int[] MetroLayout = {
            0x7f0200bb
        };
        public static final int MetroLayout_metro_divider = 0;
    };
}
