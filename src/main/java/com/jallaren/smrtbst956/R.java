package com.jallaren.smrtbst956;

public final class R {
    public static final class array {
        public static final int feedback_options=0x7f050001;
        public static final int lock_icon_options=0x7f050000;
        public static final int timeout_options=0x7f050002;
    }
    public static final class attr {
        public static final int separator=0x7f010003;
        public static final int battery_bottom=0x7f010004;
        public static final int battery_red_level=0x7f010005;
        public static final int battery_yellow_level=0x7f010006;
        public static final int battery_green_level=0x7f010007;
        public static final int battery_top=0x7f010008;
        public static final int number=0x7f010000;
        public static final int number_down=0x7f010001;
        public static final int number_up=0x7f010002;
    }
    public static final class color {
        public static final int translucent_background=0x7f060000;
        public static final int setting_first_line=0x7f060001;
        public static final int setting_second_line=0x7f060002;
        public static final int panel_btn_color=0x7f060003;
        public static final int panel_switch_text_color=0x7f060004;
        public static final int battery_percent_color=0x7f060005;
        public static final int toast_text_color=0x7f060006;
        public static final int black=0x7f060007;
        public static final int text_gray=0x7f060008;
        public static final int assistant_talk_text_color=0x7f060009;
        public static final int custom_toast_background=0x7f06000b;
        public static final int panel_background=0x7f06000a;
        public static final int charge_complete_green_text=0x7f060013;
        public static final int dlg_text_color=0x7f060014;
        public static final int gree_btn_text_color=0x7f060015;
        public static final int optimize_finish_green_text=0x7f060016;
        public static final int custom_green_toast_background=0x7f060011;
        public static final int custom_red_toast_background=0x7f060010;
        public static final int optimize_hint_text=0x7f060012;
        public static final int memory_low_color=0x7f06000d;
        public static final int memory_normal_color=0x7f06000c;
        public static final int talk_text_color=0x7f06000e;
        public static final int blank_area_color=0x7f06000f;
    }
    public static final class dimen {
        public static final int panel_switch_text_size=0x7f070001;
        public static final int switch_icon_text_gap=0x7f070002;
        public static final int switch_icon_top_margin=0x7f070003;
        public static final int switch_text_bottom_margin=0x7f070004;
        public static final int h_btn_margin=0x7f070005;
        public static final int v_btn_margin_top=0x7f070006;
        public static final int v_btn_margin_bottom=0x7f070007;
        public static final int switch_btn_height=0x7f070008;
        public static final int custom_color_toast_text_size=0x7f07000a;
        public static final int custom_title_height=0x7f070000;
        public static final int separator_width=0x7f07000c;
        public static final int custom_toast_text_size=0x7f070009;
        public static final int setting_item_height=0x7f07000d;
        public static final int bottom_btn_text_size=0x7f07000b;
        public static final int boost_app_icon_size=0x7f07000f;
        public static final int talk_text_size=0x7f07000e;
        public static final int complete_text_size=0x7f070010;
    }
    public static final class drawable {
        public static final int air_off=0x7f020000;
        public static final int air_on=0x7f020001;
        public static final int air_state=0x7f020002;
        public static final int area=0x7f020003;
        public static final int arrow_right=0x7f020004;
        public static final int ass_happy=0x7f020005;
        public static final int ass_normal=0x7f020006;
        public static final int ass_run_left=0x7f020007;
        public static final int ass_run_left_1=0x7f020008;
        public static final int ass_run_left_2=0x7f020009;
        public static final int ass_run_left_3=0x7f02000a;
        public static final int ass_run_left_4=0x7f02000b;
        public static final int ass_run_right=0x7f02000c;
        public static final int ass_run_right_1=0x7f02000d;
        public static final int ass_run_right_2=0x7f02000e;
        public static final int ass_run_right_3=0x7f02000f;
        public static final int ass_run_right_4=0x7f020010;
        public static final int ass_smile=0x7f020011;
        public static final int auto_sync_off=0x7f020012;
        public static final int auto_sync_on=0x7f020013;
        public static final int auto_sync_state=0x7f020014;
        public static final int av_logo=0x7f020015;
        public static final int battery_bottom=0x7f020016;
        public static final int battery_level_green=0x7f020017;
        public static final int battery_level_red=0x7f020018;
        public static final int battery_level_yellow=0x7f020019;
        public static final int battery_top=0x7f02001a;
        public static final int bottom_bg=0x7f02001b;
        public static final int bt_mid=0x7f02001c;
        public static final int bt_off=0x7f02001d;
        public static final int bt_on=0x7f02001e;
        public static final int bt_state=0x7f02001f;
        public static final int btn_sep=0x7f020020;
        public static final int check_box=0x7f020021;
        public static final int checkbox_off=0x7f020022;
        public static final int checkbox_on=0x7f020023;
        public static final int clock_num=0x7f020024;
        public static final int clock_num_green=0x7f020025;
        public static final int clock_num_red=0x7f020026;
        public static final int clock_sep=0x7f020027;
        public static final int custom_green_toast_background=0x7f020028;
        public static final int custom_red_toast_background=0x7f020029;
        public static final int custom_toast_background=0x7f02002a;
        public static final int dlg_bg_gray=0x7f02002b;
        public static final int feedback_btn=0x7f02002c;
        public static final int feedback_btn_p=0x7f02002d;
        public static final int gprs_mid=0x7f02002e;
        public static final int gprs_off=0x7f02002f;
        public static final int gprs_on=0x7f020030;
        public static final int gprs_state=0x7f020031;
        public static final int gps_off=0x7f020032;
        public static final int gps_on=0x7f020033;
        public static final int gps_state=0x7f020034;
        public static final int hint_bg=0x7f020035;
        public static final int ic_launcher=0x7f020036;
        public static final int indicator_level=0x7f020037;
        public static final int left_indicator=0x7f020038;
        public static final int list_checkbox=0x7f020039;
        public static final int list_checkbox_off=0x7f02003a;
        public static final int list_checkbox_on=0x7f02003b;
        public static final int list_selector=0x7f02003c;
        public static final int loading_ball=0x7f02003d;
        public static final int lock=0x7f02003e;
        public static final int mem_progress=0x7f02003f;
        public static final int mem_progress_bg=0x7f020040;
        public static final int mem_progress_sel=0x7f020041;
        public static final int mime_type_apk=0x7f020042;
        public static final int note_charging=0x7f020043;
        public static final int optimize_green=0x7f020044;
        public static final int optimize_green_light=0x7f020045;
        public static final int optimize_red=0x7f020046;
        public static final int panel_background=0x7f020047;
        public static final int panel_btn=0x7f020048;
        public static final int panel_btn_green=0x7f020049;
        public static final int panel_btn_press=0x7f02004a;
        public static final int panel_btn_press_green=0x7f02004b;
        public static final int panel_button_green_sel=0x7f02004c;
        public static final int panel_button_sel=0x7f02004d;
        public static final int progress_frame_anim=0x7f02004e;
        public static final int progress_loading1=0x7f02004f;
        public static final int progress_loading2=0x7f020050;
        public static final int progress_loading3=0x7f020051;
        public static final int progress_loading4=0x7f020052;
        public static final int progress_loading5=0x7f020053;
        public static final int progress_loading6=0x7f020054;
        public static final int progress_loading7=0x7f020055;
        public static final int progress_loading8=0x7f020056;
        public static final int right_indicator=0x7f020057;
        public static final int ring_off=0x7f020058;
        public static final int ring_on=0x7f020059;
        public static final int ring_state=0x7f02005a;
        public static final int robot=0x7f02005b;
        public static final int robot_cry_left=0x7f02005c;
        public static final int robot_cry_left_p=0x7f02005d;
        public static final int robot_cry_right=0x7f02005e;
        public static final int robot_cry_right_p=0x7f02005f;
        public static final int robot_left=0x7f020060;
        public static final int robot_left_p=0x7f020061;
        public static final int robot_p=0x7f020062;
        public static final int robot_right=0x7f020063;
        public static final int robot_right_p=0x7f020064;
        public static final int robot_sel=0x7f020065;
        public static final int robot_top=0x7f020066;
        public static final int screen_lightness_0=0x7f020067;
        public static final int screen_lightness_1=0x7f020068;
        public static final int screen_lightness_2=0x7f020069;
        public static final int screen_lightness_3=0x7f02006a;
        public static final int screen_lightness_4=0x7f02006b;
        public static final int screen_rotation_off=0x7f02006c;
        public static final int screen_rotation_on=0x7f02006d;
        public static final int screen_rotation_state=0x7f02006e;
        public static final int screen_state=0x7f02006f;
        public static final int screen_timeout_min1=0x7f020070;
        public static final int screen_timeout_min10=0x7f020071;
        public static final int screen_timeout_min2=0x7f020072;
        public static final int screen_timeout_s15=0x7f020073;
        public static final int screen_timeout_s30=0x7f020074;
        public static final int screen_timeout_state=0x7f020075;
        public static final int sel_all_bg=0x7f020076;
        public static final int sel_all_bg_p=0x7f020077;
        public static final int sel_all_selector=0x7f020078;
        public static final int separator=0x7f020079;
        public static final int setting_bg=0x7f02007a;
        public static final int setting_btn_pressed=0x7f02007b;
        public static final int setting_button_sel=0x7f02007c;
        public static final int settings_btn=0x7f02007d;
        public static final int settings_btn_pressed=0x7f02007e;
        public static final int settings_button_sel=0x7f02007f;
        public static final int switch_btn_p=0x7f020080;
        public static final int switch_btn_selector=0x7f020081;
        public static final int talk_left=0x7f020082;
        public static final int talk_mid=0x7f020083;
        public static final int talk_right=0x7f020084;
        public static final int tile=0x7f020085;
        public static final int tile_bg=0x7f020086;
        public static final int title_image=0x7f020087;
        public static final int top_frame=0x7f020088;
        public static final int top_panel=0x7f020089;
        public static final int tyre_big_l1=0x7f02008a;
        public static final int tyre_big_l2=0x7f02008b;
        public static final int tyre_big_l3=0x7f02008c;
        public static final int tyre_small_l1=0x7f02008d;
        public static final int tyre_small_l2=0x7f02008e;
        public static final int tyre_small_l3=0x7f02008f;
        public static final int unlock=0x7f020090;
        public static final int vibrate2_state=0x7f020091;
        public static final int vibrate_1_state=0x7f020092;
        public static final int vibrate_fb_off=0x7f020093;
        public static final int vibrate_fb_on=0x7f020094;
        public static final int vibrate_off=0x7f020095;
        public static final int vibrate_on=0x7f020096;
        public static final int wifi_mid=0x7f020097;
        public static final int wifi_off=0x7f020098;
        public static final int wifi_on=0x7f020099;
        public static final int wifi_state=0x7f02009a;
    }
    public static final class id {
        public static final int FacebookShareButton=0x7f0b002f;
        public static final int FacebookShareNotButton=0x7f0b0030;
        public static final int about_btn=0x7f0b0061;
        public static final int activity_name=0x7f0b002d;
        public static final int air_mode=0x7f0b0021;
        public static final int air_mode_img=0x7f0b0022;
        public static final int anim_view=0x7f0b0073;
        public static final int assistant=0x7f0b0041;
        public static final int assistant_frame=0x7f0b0071;
        public static final int assistant_img=0x7f0b0072;
        public static final int assistant_msg=0x7f0b0074;
        public static final int assistant_talk_left=0x7f0b006f;
        public static final int assistant_talk_right=0x7f0b006c;
        public static final int auto_sync=0x7f0b0019;
        public static final int auto_sync_img=0x7f0b001a;
        public static final int av_logo=0x7f0b0036;
        public static final int battery_charging=0x7f0b0005;
        public static final int battery_layout=0x7f0b0002;
        public static final int battery_level=0x7f0b0003;
        public static final int battery_line=0x7f0b0001;
        public static final int battery_percent=0x7f0b0004;
        public static final int blank_area=0x7f0b0031;
        public static final int blue_tooth=0x7f0b001f;
        public static final int blue_tooth_img=0x7f0b0020;
        public static final int boost_result=0x7f0b0026;
        public static final int boost_result_list=0x7f0b002b;
        public static final int btn_boost_now=0x7f0b0038;
        public static final int charge_complete=0x7f0b0008;
        public static final int charge_time_left=0x7f0b0009;
        public static final int checkbox=0x7f0b0066;
        public static final int custom_color_toast_text=0x7f0b003c;
        public static final int custom_loading_text=0x7f0b003d;
        public static final int custom_title_layout=0x7f0b002c;
        public static final int custom_toast_text=0x7f0b003b;
        public static final int empty_top=0x7f0b0040;
        public static final int emputy=0x7f0b002e;
        public static final int feedback=0x7f0b005e;
        public static final int gprs=0x7f0b000d;
        public static final int gprs_img=0x7f0b000e;
        public static final int gps=0x7f0b001b;
        public static final int gps_img=0x7f0b001c;
        public static final int hint_part=0x7f0b0043;
        public static final int icon=0x7f0b0062;
        public static final int indicator=0x7f0b0039;
        public static final int later_btn=0x7f0b0049;
        public static final int layoutCancel=0x7f0b006a;
        public static final int left_icon=0x7f0b006d;
        public static final int listActivity=0x7f0b0068;
        public static final int loading_img=0x7f0b003e;
        public static final int loading_text=0x7f0b003f;
        public static final int lock_apps=0x7f0b005b;
        public static final int lock_icon=0x7f0b0067;
        public static final int lock_icon_value=0x7f0b005a;
        public static final int main_panel=0x7f0b0032;
        public static final int main_setting=0x7f0b004e;
        public static final int main_title=0x7f0b004d;
        public static final int memory=0x7f0b0065;
        public static final int memory_info=0x7f0b0024;
        public static final int memory_progress=0x7f0b0025;
        public static final int menu_settings=0x7f0b0075;
        public static final int move_icon=0x7f0b006e;
        public static final int name=0x7f0b0064;
        public static final int never_btn=0x7f0b004a;
        public static final int optimize_view=0x7f0b0044;
        public static final int rate_five_star_btn=0x7f0b0048;
        public static final int rate_text=0x7f0b0047;
        public static final int rate_us=0x7f0b005d;
        public static final int result_img=0x7f0b004b;
        public static final int result_text=0x7f0b004c;
        public static final int right_icon=0x7f0b0063;
        public static final int ring=0x7f0b0013;
        public static final int ring_img=0x7f0b0014;
        public static final int running_apps_title=0x7f0b0028;
        public static final int save_power_btn=0x7f0b0037;
        public static final int save_power_gprs=0x7f0b0051;
        public static final int save_power_gprs_checkbox=0x7f0b0052;
        public static final int save_power_options=0x7f0b005c;
        public static final int save_power_timeout=0x7f0b0053;
        public static final int save_power_timeout_checkbox=0x7f0b0054;
        public static final int save_power_wifi=0x7f0b004f;
        public static final int save_power_wifi_checkbox=0x7f0b0050;
        public static final int scene1Holder=0x7f0b0069;
        public static final int screen_img=0x7f0b0010;
        public static final int screen_lightness=0x7f0b000f;
        public static final int screen_rotation=0x7f0b001d;
        public static final int screen_rotation_img=0x7f0b001e;
        public static final int screen_timeout=0x7f0b0011;
        public static final int screen_timeout_img=0x7f0b0012;
        public static final int select_all_checkbox=0x7f0b0029;
        public static final int select_all_line=0x7f0b0027;
        public static final int select_all_sep=0x7f0b002a;
        public static final int settings_image=0x7f0b0035;
        public static final int shake_switch=0x7f0b0057;
        public static final int shake_switch_checkbox=0x7f0b0058;
        public static final int share=0x7f0b005f;
        public static final int share_facebook=0x7f0b0060;
        public static final int shortcut_icon_checkbox=0x7f0b0056;
        public static final int shortcut_icon_options=0x7f0b0059;
        public static final int shortcut_icon_switch=0x7f0b0055;
        public static final int slidepanel_scroll_bar=0x7f0b003a;
        public static final int switches_panel=0x7f0b000a;
        public static final int talk_mid=0x7f0b0046;
        public static final int time_left_text=0x7f0b0007;
        public static final int time_left_title=0x7f0b0006;
        public static final int title_image=0x7f0b0034;
        public static final int title_panel=0x7f0b0033;
        public static final int top_ass=0x7f0b0045;
        public static final int top_battery_panel=0x7f0b0000;
        public static final int top_boost_panel=0x7f0b0023;
        public static final int touch_icon=0x7f0b006b;
        public static final int touch_icon_parent=0x7f0b0042;
        public static final int vibrate=0x7f0b0015;
        public static final int vibrate_fb_state=0x7f0b0018;
        public static final int vibrate_feedback=0x7f0b0017;
        public static final int vibrate_img=0x7f0b0016;
        public static final int white_list=0x7f0b0070;
        public static final int wifi=0x7f0b000b;
        public static final int wifi_img=0x7f0b000c;
    }
    public static final class layout {
        public static final int battery_saver_panel=0x7f030000;
        public static final int boost_panel=0x7f030001;
        public static final int custom_title=0x7f030002;
        public static final int dialog_activity=0x7f030003;
        public static final int facebook_dialog=0x7f030004;
        public static final int main_panel=0x7f030005;
        public static final int optimize_icon=0x7f030006;
        public static final int rate_dlg=0x7f030007;
        public static final int result_item=0x7f030008;
        public static final int save_power_settings_activity=0x7f030009;
        public static final int settings_activity=0x7f03000a;
        public static final int tasklist_item=0x7f03000b;
        public static final int tosser_layout=0x7f03000c;
        public static final int touch_icon=0x7f03000d;
        public static final int white_list_activity=0x7f03000e;
        public static final int white_list_item=0x7f03000f;
        public static final int wizard_layout=0x7f030010;
    }
    public static final class menu {
        public static final int settings_activity=0x7f0a0000;
    }
    public static final class raw {
        public static final int country_code=0x7f040000;
        public static final int language_code=0x7f040001;
        public static final int optimize=0x7f040002;
    }
    public static final class string {
        public static final int about_content_fmt=0x7f080025;
        public static final int about_ok=0x7f08000a;
        public static final int about_title=0x7f080009;
        public static final int app_name=0x7f080000;
        public static final int battery_deduced_hour_min=0x7f080039;
        public static final int battery_deduced_min=0x7f080038;
        public static final int battery_prolonged_hour_min=0x7f080037;
        public static final int battery_prolonged_min=0x7f080036;
        public static final int bm_ihours=0x7f080027;
        public static final int bm_iminutes=0x7f080028;
        public static final int boost_now=0x7f080016;
        public static final int btn_air=0x7f080022;
        public static final int btn_auto_sync=0x7f08001e;
        public static final int btn_blue_tooth=0x7f080021;
        public static final int btn_gprs=0x7f080018;
        public static final int btn_gps=0x7f08001f;
        public static final int btn_ring=0x7f08001b;
        public static final int btn_screen_lightness=0x7f080019;
        public static final int btn_screen_rotation=0x7f080020;
        public static final int btn_screen_timeout=0x7f08001a;
        public static final int btn_vibrate=0x7f08001c;
        public static final int btn_vibrate_fb=0x7f08001d;
        public static final int btn_wifi=0x7f080017;
        public static final int charging_complete=0x7f080013;
        public static final int charging_time_left=0x7f080010;
        public static final int choose_email=0x7f080043;
        public static final int desk_icon_option=0x7f080003;
        public static final int desk_icon_option_1=0x7f08000b;
        public static final int desk_icon_option_2=0x7f08000c;
        public static final int desk_icon_switch=0x7f080002;
        public static final int dialog_cancel=0x7f080008;
        public static final int dialog_five_start=0x7f080005;
        public static final int dialog_later=0x7f080007;
        public static final int dialog_never=0x7f080006;
        public static final int dialog_ok=0x7f080004;
        public static final int drag_me_here=0x7f08003e;
        public static final int email_title=0x7f08003f;
        public static final int ending_apps=0x7f080034;
        public static final int estimated_time_fmt=0x7f080011;
        public static final int estimated_time_fmt_m=0x7f080012;
        public static final int feedback_prompt=0x7f080044;
        public static final int just_optimized=0x7f080035;
        public static final int loading_text=0x7f08004f;
        public static final int local_rate_title=0x7f08000d;
        public static final int lock_hint=0x7f080048;
        public static final int market_rate_prompt=0x7f08000e;
        public static final int mem_info_text=0x7f080015;
        public static final int memory_info=0x7f08002a;
        public static final int menu_settings=0x7f080001;
        public static final int name=0x7f080029;
        public static final int no_mobile_network=0x7f080047;
        public static final int one_kill_result=0x7f080031;
        public static final int one_kill_result_oneline=0x7f080032;
        public static final int promote_av=0x7f080045;
        public static final int rate_five_star=0x7f080046;
        public static final int running_apps=0x7f08002c;
        public static final int save_power=0x7f080014;
        public static final int save_power_gprs=0x7f08004b;
        public static final int save_power_settings_title=0x7f080049;
        public static final int save_power_timeout=0x7f08004c;
        public static final int save_power_timeout_15s=0x7f08004d;
        public static final int save_power_timeout_30s=0x7f08004e;
        public static final int save_power_wifi=0x7f08004a;
        public static final int select_all=0x7f08002d;
        public static final int select_app_tokill=0x7f08002b;
        public static final int setting_item_feedback=0x7f080040;
        public static final int setting_item_share=0x7f080041;
        public static final int share_content=0x7f080042;
        public static final int shortcut_icon_option_1=0x7f080023;
        public static final int shortcut_icon_option_2=0x7f080024;
        public static final int shake_switch_text=0x7f080026;
        public static final int start_save_power=0x7f08002e;
        public static final int talk_hello=0x7f08002f;
        public static final int talk_memory_low=0x7f080033;
        public static final int talk_no_need_optimize=0x7f080030;
        public static final int time_left=0x7f08000f;
        public static final int time_left_hour=0x7f08003a;
        public static final int time_left_min=0x7f08003b;
        public static final int white_list_title=0x7f08003c;
        public static final int white_list_title_settings=0x7f08003d;
    }
    public static final class style {
        public static final int AppTheme=0x7f090000;
        public static final int MyDialog=0x7f090003;
        public static final int OptimizeOverlayText=0x7f090002;
        public static final int Theme_Transparent=0x7f090001;
    }
    public static final class styleable {
        /** Attributes in the CustomBatteryViewAttrs styleable.
           <p>Includes the following attributes:</p>
           <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Attribute</th><th>Description</th></tr>
          <tr><td><code>{@link #CustomBatteryViewAttrs_battery_bottom com.jallaren.smrtbst956:battery_bottom}</code></td><td></td></tr>
          <tr><td><code>{@link #CustomBatteryViewAttrs_battery_green_level com.jallaren.smrtbst956:battery_green_level}</code></td><td></td></tr>
          <tr><td><code>{@link #CustomBatteryViewAttrs_battery_red_level com.jallaren.smrtbst956:battery_red_level}</code></td><td></td></tr>
          <tr><td><code>{@link #CustomBatteryViewAttrs_battery_top com.jallaren.smrtbst956:battery_top}</code></td><td></td></tr>
          <tr><td><code>{@link #CustomBatteryViewAttrs_battery_yellow_level com.jallaren.smrtbst956:battery_yellow_level}</code></td><td></td></tr>
           </table>
           @see #CustomBatteryViewAttrs_battery_bottom
           @see #CustomBatteryViewAttrs_battery_green_level
           @see #CustomBatteryViewAttrs_battery_red_level
           @see #CustomBatteryViewAttrs_battery_top
           @see #CustomBatteryViewAttrs_battery_yellow_level
         */
        public static final int[] CustomBatteryViewAttrs = {
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008
        };
        /**
          <p>This symbol is the offset where the {@link com.jallaren.smrtbst956.R.attr#battery_bottom}
          attribute's value can be found in the {@link #CustomBatteryViewAttrs} array.
          @attr name com.jallaren.smrtbst956:battery_bottom
        */
        public static final int CustomBatteryViewAttrs_battery_bottom = 0;
        /**
          <p>This symbol is the offset where the {@link com.jallaren.smrtbst956.R.attr#battery_green_level}
          attribute's value can be found in the {@link #CustomBatteryViewAttrs} array.
          @attr name com.jallaren.smrtbst956:battery_green_level
        */
        public static final int CustomBatteryViewAttrs_battery_green_level = 3;
        /**
          <p>This symbol is the offset where the {@link com.jallaren.smrtbst956.R.attr#battery_red_level}
          attribute's value can be found in the {@link #CustomBatteryViewAttrs} array.
          @attr name com.jallaren.smrtbst956:battery_red_level
        */
        public static final int CustomBatteryViewAttrs_battery_red_level = 1;
        /**
          <p>This symbol is the offset where the {@link com.jallaren.smrtbst956.R.attr#battery_top}
          attribute's value can be found in the {@link #CustomBatteryViewAttrs} array.
          @attr name com.jallaren.smrtbst956:battery_top
        */
        public static final int CustomBatteryViewAttrs_battery_top = 4;
        /**
          <p>This symbol is the offset where the {@link com.jallaren.smrtbst956.R.attr#battery_yellow_level}
          attribute's value can be found in the {@link #CustomBatteryViewAttrs} array.
          @attr name com.jallaren.smrtbst956:battery_yellow_level
        */
        public static final int CustomBatteryViewAttrs_battery_yellow_level = 2;
        /** Attributes in the CustomTimerAttrs styleable.
           <p>Includes the following attributes:</p>
           <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Attribute</th><th>Description</th></tr>
          <tr><td><code>{@link #CustomTimerAttrs_number com.jallaren.smrtbst956:number}</code></td><td></td></tr>
          <tr><td><code>{@link #CustomTimerAttrs_number_down com.jallaren.smrtbst956:number_down}</code></td><td></td></tr>
          <tr><td><code>{@link #CustomTimerAttrs_number_up com.jallaren.smrtbst956:number_up}</code></td><td></td></tr>
          <tr><td><code>{@link #CustomTimerAttrs_separator com.jallaren.smrtbst956:separator}</code></td><td></td></tr>
           </table>
           @see #CustomTimerAttrs_number
           @see #CustomTimerAttrs_number_down
           @see #CustomTimerAttrs_number_up
           @see #CustomTimerAttrs_separator
         */
        public static final int[] CustomTimerAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        /**
          <p>This symbol is the offset where the {@link com.jallaren.smrtbst956.R.attr#number}
          attribute's value can be found in the {@link #CustomTimerAttrs} array.
          @attr name com.jallaren.smrtbst956:number
        */
        public static final int CustomTimerAttrs_number = 0;
        /**
          <p>This symbol is the offset where the {@link com.jallaren.smrtbst956.R.attr#number_down}
          attribute's value can be found in the {@link #CustomTimerAttrs} array.
          @attr name com.jallaren.smrtbst956:number_down
        */
        public static final int CustomTimerAttrs_number_down = 1;
        /**
          <p>This symbol is the offset where the {@link com.jallaren.smrtbst956.R.attr#number_up}
          attribute's value can be found in the {@link #CustomTimerAttrs} array.
          @attr name com.jallaren.smrtbst956:number_up
        */
        public static final int CustomTimerAttrs_number_up = 2;
        /**
          <p>This symbol is the offset where the {@link com.jallaren.smrtbst956.R.attr#separator}
          attribute's value can be found in the {@link #CustomTimerAttrs} array.
          @attr name com.jallaren.smrtbst956:separator
        */
        public static final int CustomTimerAttrs_separator = 3;
    };
}
