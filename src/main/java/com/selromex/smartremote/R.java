package com.selromex.smartremote;

/* AUTO-GENERATED FILE.  DO NOT MODIFY. */
public final class R {
    public static final class anim {
        public static final int in_from_left=0x7f040000;
        public static final int in_from_right=0x7f040001;
        public static final int out_to_left=0x7f040002;
        public static final int out_to_right=0x7f040003;
        public static final int rotate=0x7f040004;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int back_pressed=0x7f020001;
        public static final int back_title_btn=0x7f020002;
        public static final int home=0x7f020003;
        public static final int home_pressed=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int menu=0x7f020006;
        public static final int menu_pressed=0x7f020007;
        public static final int mouse=0x7f020008;
        public static final int mouse_pressed=0x7f020009;
        public static final int pad=0x7f02000a;
        public static final int pad_center=0x7f02000b;
        public static final int pad_down=0x7f02000c;
        public static final int pad_left=0x7f02000d;
        public static final int pad_right=0x7f02000e;
        public static final int pad_up=0x7f02000f;
        public static final int search_bg_normal=0x7f020010;
        public static final int search_bg_rotate=0x7f020011;
        public static final int search_btn=0x7f020012;
        public static final int search_btn_pressed=0x7f020013;
        public static final int search_title_btn=0x7f020014;
        public static final int selector_back=0x7f020015;
        public static final int selector_home=0x7f020016;
        public static final int selector_menu=0x7f020017;
        public static final int selector_mouse=0x7f020018;
        public static final int selector_search_btn=0x7f020019;
        public static final int selector_title_btn=0x7f02001a;
        public static final int selector_volume_down=0x7f02001b;
        public static final int selector_volume_up=0x7f02001c;
        public static final int volume=0x7f02001d;
        public static final int volume_btn=0x7f02001e;
        public static final int volume_down=0x7f02001f;
        public static final int volume_up=0x7f020020;
    }
    public static final class id {
        public static final int back_btn=0x7f070009;
        public static final int divider=0x7f07000f;
        public static final int dpad=0x7f070005;
        public static final int hint_text=0x7f07000d;
        public static final int listView=0x7f070010;
        public static final int list_text=0x7f07000e;
        public static final int menu_btn=0x7f070008;
        public static final int mouse_btn=0x7f07000a;
        public static final int relativeLayout1=0x7f07000b;
        public static final int search_bg=0x7f07000c;
        public static final int tableRow=0x7f070007;
        public static final int title_btn=0x7f070001;
        public static final int title_text=0x7f070000;
        public static final int touchpad=0x7f070006;
        public static final int volume=0x7f070002;
        public static final int volume_down=0x7f070003;
        public static final int volume_up=0x7f070004;
    }
    public static final class layout {
        public static final int layout_title=0x7f030000;
        public static final int layout_title_search=0x7f030001;
        public static final int main_activity=0x7f030002;
        public static final int search_activity=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int click_to_search=0x7f050003;
        public static final int device_list=0x7f050004;
        public static final int refresh=0x7f050001;
        public static final int search_device=0x7f050002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int MyActionBar=0x7f060002;
    }
}
