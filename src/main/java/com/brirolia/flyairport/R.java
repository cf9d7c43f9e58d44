package com.brirolia.flyairport;

public final class R {
    public static final class anim {
        public static final int push_left_in=0x7f040000;
        public static final int push_left_out=0x7f040001;
        public static final int rotate_gone=0x7f040002;
        public static final int rotate_show=0x7f040003;
    }
    public static final class attr {
        /**  HomePageView
         */
        public static final int firstChildPosition=0x7f010000;
        public static final int stretchMode=0x7f010001;


        /**  ArrowView
         */
        public static final int backgroundColor=0x7f010002;
        public static final int drawable=0x7f010003;
        public static final int descript=0x7f010004;
        public static final int arrowDirection=0x7f010005;
        public static final int drawablePosition=0x7f010006;
        public static final int autoScaleImage=0x7f010007;


        /**  CustomEditText
         */
        public static final int title=0x7f010008;
        public static final int content=0x7f010009;
        public static final int title_color=0x7f01000a;
        public static final int content_color=0x7f01000b;
        public static final int title_hint=0x7f01000c;
        public static final int content_hint=0x7f01000d;


        /**  MyPathLayout
         */
        public static final int animation_image=0x7f01000e;
        public static final int line_width=0x7f01000f;
        public static final int line_color=0x7f010010;
        public static final int dash_color=0x7f010011;


        /**  ChatObjectView
         */
        public static final int chat_object_name=0x7f010012;
        public static final int chat_object_discription=0x7f010013;
        public static final int chat_object_image=0x7f010014;
        public static final int chat_object_background=0x7f010015;


        /**  MyToggonButton
         */
        public static final int switcher_bg=0x7f010016;
        public static final int switcher_button_bg=0x7f010017;
        public static final int button_text_color=0x7f010018;
        public static final int switcher_text_color=0x7f010019;
        public static final int switcher_text_on=0x7f01001a;
        public static final int switcher_text_off=0x7f01001b;
        public static final int switcher_width=0x7f01001c;
        public static final int switcher_all_text_size=0x7f01001d;
    }
    public static final class color {
        public static final int blue=0x7f070000;
        public static final int flighttimeblue=0x7f070001;
        public static final int black=0x7f070002;
        public static final int yellow=0x7f070004;
        public static final int orange=0x7f070005;
        public static final int gray=0x7f070007;
        public static final int noneColor=0x7f070006;
        public static final int transparent=0x7f070008;
        public static final int text_gray=0x7f070009;
        public static final int fly_state_plan=0x7f07000a;
        public static final int fly_state_flying=0x7f07000b;
        public static final int fly_state_back=0x7f07000c;
        public static final int fly_state_arrival=0x7f07000d;
        public static final int fly_state_delay=0x7f07000e;
        public static final int fly_state_cancel=0x7f07000f;
        public static final int button_text=0x7f070010;
        public static final int white=0x7f070003;
    }
    public static final class dimen {
        public static final int homepage_logo_width=0x7f080000;
        public static final int homepage_title_text=0x7f080001;
        public static final int homepage_version_text=0x7f080002;
        public static final int homepage_page_control_height=0x7f080003;
        public static final int body_title_text=0x7f080004;
        public static final int body_small_text=0x7f080005;
        public static final int body_normal_text=0x7f080006;
        public static final int body_large_text=0x7f080007;
        public static final int body_xlarge_text=0x7f080008;
        public static final int body_subtitle_text=0x7f080009;
        public static final int dateview_margin=0x7f08000a;
        public static final int layout_padding=0x7f08000b;
        public static final int layout_item_margin=0x7f08000c;
        public static final int cardview_head_margin=0x7f08000d;
        public static final int body_image_button_min_height=0x7f08000e;
        public static final int button_corner_radius=0x7f08000f;
    }
    public static final class drawable {
        public static final int add_more=0x7f020000;
        public static final int airport_logo_pek=0x7f020001;
        public static final int airport_map_left_arrow_selector=0x7f020002;
        public static final int airport_map_right_arrow_selector=0x7f020003;
        public static final int arrow_horizontal_left_blue_bg=0x7f020004;
        public static final int arrow_horizontal_left_ching_bg=0x7f020005;
        public static final int arrow_horizontal_left_green_bg=0x7f020006;
        public static final int arrow_horizontal_right_blue_bg=0x7f020007;
        public static final int arrow_horizontal_right_ching_bg=0x7f020008;
        public static final int arrow_horizontal_right_green_bg=0x7f020009;
        public static final int arrow_right=0x7f02000a;
        public static final int arrow_vertical_left_orange_bg=0x7f02000b;
        public static final int arrow_vertical_left_red_bg=0x7f02000c;
        public static final int arrow_vertical_left_yellow_bg=0x7f02000d;
        public static final int arrow_vertical_right_orange_bg=0x7f02000e;
        public static final int arrow_vertical_right_red_bg=0x7f02000f;
        public static final int arrow_vertical_right_yellow_bg=0x7f020010;
        public static final int balloon_add=0x7f020011;
        public static final int balloon_disclosure=0x7f020012;
        public static final int balloon_indoor_bg_selector=0x7f020013;
        public static final int balloon_indoor_focused=0x7f020014;
        public static final int balloon_indoor_unfocused=0x7f020015;
        public static final int btn_back=0x7f020016;
        public static final int btn_back_press=0x7f020017;
        public static final int btn_back_selector=0x7f020018;
        public static final int btn_list_remove_horizontal=0x7f020019;
        public static final int btn_select_airport=0x7f02001a;
        public static final int btn_wifi_button_checked=0x7f02001b;
        public static final int btn_wifi_button_unchecked=0x7f02001c;
        public static final int bus=0x7f02001d;
        public static final int button_bg_selected=0x7f02001e;
        public static final int button_corner_blue=0x7f02001f;
        public static final int button_corner_dark_blue=0x7f020020;
        public static final int button_corner_gray=0x7f020021;
        public static final int button_corner_orange=0x7f020022;
        public static final int button_corner_orange_selector=0x7f020023;
        public static final int button_corner_red=0x7f020024;
        public static final int button_corner_white=0x7f020025;
        public static final int button_gray_bg=0x7f020026;
        public static final int button_head_right=0x7f020027;
        public static final int button_icon_contact=0x7f020028;
        public static final int button_icon_pone=0x7f020029;
        public static final int button_query=0x7f02002a;
        public static final int button_selector=0x7f02002b;
        public static final int calendar_bg=0x7f02002c;
        public static final int calendar_grid_item=0x7f02002d;
        public static final int calendar_selected=0x7f02002e;
        public static final int card_bg=0x7f02002f;
        public static final int cardview_bg_src=0x7f020030;
        public static final int cardview_page_bg=0x7f020031;
        public static final int chat_bubble_blue=0x7f020032;
        public static final int chat_bubble_white=0x7f020033;
        public static final int chat_object=0x7f020034;
        public static final int chatfrom_bg=0x7f020035;
        public static final int chatfrom_bg_focused=0x7f020036;
        public static final int chatfrom_bg_normal=0x7f020037;
        public static final int chatfrom_bg_pressed=0x7f020038;
        public static final int chatto_bg=0x7f020039;
        public static final int chatto_bg_focused=0x7f02003a;
        public static final int chatto_bg_normal=0x7f02003b;
        public static final int chatto_bg_pressed=0x7f02003c;
        public static final int company_icon_3u=0x7f02003d;
        public static final int company_icon_8l=0x7f02003e;
        public static final int company_icon_9c=0x7f02003f;
        public static final int company_icon_ae=0x7f020040;
        public static final int company_icon_b7=0x7f020041;
        public static final int company_icon_bk=0x7f020042;
        public static final int company_icon_br=0x7f020043;
        public static final int company_icon_ca=0x7f020044;
        public static final int company_icon_ci=0x7f020045;
        public static final int company_icon_cn=0x7f020046;
        public static final int company_icon_cx=0x7f020047;
        public static final int company_icon_cz=0x7f020048;
        public static final int company_icon_dl=0x7f020049;
        public static final int company_icon_ep=0x7f02004a;
        public static final int company_icon_eu=0x7f02004b;
        public static final int company_icon_fm=0x7f02004c;
        public static final int company_icon_g5=0x7f02004d;
        public static final int company_icon_ge=0x7f02004e;
        public static final int company_icon_gs=0x7f02004f;
        public static final int company_icon_ho=0x7f020050;
        public static final int company_icon_hu=0x7f020051;
        public static final int company_icon_hx=0x7f020052;
        public static final int company_icon_jd=0x7f020053;
        public static final int company_icon_jl=0x7f020054;
        public static final int company_icon_jr=0x7f020055;
        public static final int company_icon_ka=0x7f020056;
        public static final int company_icon_kn=0x7f020057;
        public static final int company_icon_ky=0x7f020058;
        public static final int company_icon_mf=0x7f020059;
        public static final int company_icon_mu=0x7f02005a;
        public static final int company_icon_nh=0x7f02005b;
        public static final int company_icon_ns=0x7f02005c;
        public static final int company_icon_nx=0x7f02005d;
        public static final int company_icon_nz=0x7f02005e;
        public static final int company_icon_oq=0x7f02005f;
        public static final int company_icon_os=0x7f020060;
        public static final int company_icon_pn=0x7f020061;
        public static final int company_icon_qf=0x7f020062;
        public static final int company_icon_sc=0x7f020063;
        public static final int company_icon_sk=0x7f020064;
        public static final int company_icon_tv=0x7f020065;
        public static final int company_icon_ua=0x7f020066;
        public static final int company_icon_uo=0x7f020067;
        public static final int company_icon_vd=0x7f020068;
        public static final int company_icon_zh=0x7f020069;
        public static final int contact_add=0x7f02006a;
        public static final int contact_list=0x7f02006b;
        public static final int contact_recent=0x7f02006c;
        public static final int corner_dark_button_bg=0x7f02006d;
        public static final int corner_white_bg=0x7f02006e;
        public static final int double_floor_button=0x7f02006f;
        public static final int double_floor_button_press=0x7f020070;
        public static final int double_floor_selector=0x7f020071;
        public static final int double_mall_button=0x7f020072;
        public static final int double_mall_button_press=0x7f020073;
        public static final int double_mall_selector=0x7f020074;
        public static final int flight_news_bg=0x7f020075;
        public static final int float_box=0x7f020076;
        public static final int gradient_corner_blue=0x7f020077;
        public static final int gradient_corner_gray=0x7f020078;
        public static final int gradient_corner_green=0x7f020079;
        public static final int gradient_corner_white=0x7f02007a;
        public static final int gradient_halftop_corner_blue=0x7f02007b;
        public static final int gradient_halftop_corner_green=0x7f02007c;
        public static final int head_bg_blue=0x7f02007d;
        public static final int home_icon_business=0x7f02007e;
        public static final int home_icon_business_pressed=0x7f02007f;
        public static final int home_icon_business_selector=0x7f020080;
        public static final int home_icon_car=0x7f020081;
        public static final int home_icon_car_pressed=0x7f020082;
        public static final int home_icon_car_selector=0x7f020083;
        public static final int home_icon_communicate=0x7f020084;
        public static final int home_icon_communicate_pressed=0x7f020085;
        public static final int home_icon_communicate_selector=0x7f020086;
        public static final int home_icon_consult=0x7f020087;
        public static final int home_icon_consult_pressed=0x7f020088;
        public static final int home_icon_consult_selector=0x7f020089;
        public static final int home_icon_location=0x7f02008a;
        public static final int home_icon_location_pressed=0x7f02008b;
        public static final int home_icon_location_selector=0x7f02008c;
        public static final int home_icon_person=0x7f02008d;
        public static final int home_icon_person_pressed=0x7f02008e;
        public static final int home_icon_person_selector=0x7f02008f;
        public static final int home_icon_phone=0x7f020090;
        public static final int home_icon_phone_pressed=0x7f020091;
        public static final int home_icon_phone_selector=0x7f020092;
        public static final int home_icon_plane=0x7f020093;
        public static final int home_icon_plane_pressed=0x7f020094;
        public static final int home_icon_plane_selector=0x7f020095;
        public static final int home_icon_service=0x7f020096;
        public static final int home_icon_service_pressed=0x7f020097;
        public static final int home_icon_service_selector=0x7f020098;
        public static final int home_icon_shopping=0x7f020099;
        public static final int home_icon_shopping_pressed=0x7f02009a;
        public static final int home_icon_shopping_selector=0x7f02009b;
        public static final int home_icon_traffic=0x7f02009c;
        public static final int home_icon_traffic_pressed=0x7f02009d;
        public static final int home_icon_traffic_selector=0x7f02009e;
        public static final int home_icon_wifi=0x7f02009f;
        public static final int home_icon_wifi_pressed=0x7f0200a0;
        public static final int home_icon_wifi_selector=0x7f0200a1;
        public static final int home_page_bg=0x7f0200a2;
        public static final int home_page_checkbox_checked=0x7f0200a3;
        public static final int home_page_checkbox_selector=0x7f0200a4;
        public static final int home_page_checkbox_unchecked=0x7f0200a5;
        public static final int home_page_list_close=0x7f0200a6;
        public static final int home_page_list_title_bg=0x7f0200a7;
        public static final int ic_launcher=0x7f0200a8;
        public static final int ic_switcher_bg=0x7f0200a9;
        public static final int ic_switcher_button_bg=0x7f0200aa;
        public static final int icon_arrow=0x7f0200ab;
        public static final int icon_home=0x7f0200ac;
        public static final int icon_home_pressed=0x7f0200ad;
        public static final int icon_home_selector=0x7f0200ae;
        public static final int icon_or=0x7f0200af;
        public static final int left=0x7f0200b0;
        public static final int left_on=0x7f0200b1;
        public static final int line=0x7f0200b2;
        public static final int linename=0x7f0200b3;
        public static final int list_icon_about=0x7f0200b4;
        public static final int list_icon_address_add=0x7f0200b5;
        public static final int list_icon_address_manager=0x7f0200b6;
        public static final int list_icon_airline_terminal=0x7f0200b7;
        public static final int list_icon_attention_weibo=0x7f0200b8;
        public static final int list_icon_back=0x7f0200b9;
        public static final int list_icon_boarding_car=0x7f0200ba;
        public static final int list_icon_bus=0x7f0200bb;
        public static final int list_icon_card=0x7f0200bc;
        public static final int list_icon_cell=0x7f0200bd;
        public static final int list_icon_change_password=0x7f0200be;
        public static final int list_icon_checkin_counter=0x7f0200bf;
        public static final int list_icon_contact=0x7f0200c0;
        public static final int list_icon_coupon=0x7f0200c1;
        public static final int list_icon_date=0x7f0200c2;
        public static final int list_icon_edit=0x7f0200c3;
        public static final int list_icon_electronic_bus=0x7f0200c4;
        public static final int list_icon_feedback=0x7f0200c5;
        public static final int list_icon_flight_from=0x7f0200c6;
        public static final int list_icon_flight_from_blue=0x7f0200c7;
        public static final int list_icon_flight_to=0x7f0200c8;
        public static final int list_icon_go=0x7f0200c9;
        public static final int list_icon_help=0x7f0200ca;
        public static final int list_icon_ie=0x7f0200cb;
        public static final int list_icon_login=0x7f0200cc;
        public static final int list_icon_logo=0x7f0200cd;
        public static final int list_icon_logout=0x7f0200ce;
        public static final int list_icon_luggage=0x7f0200cf;
        public static final int list_icon_luggage_ban=0x7f0200d0;
        public static final int list_icon_luggage_check=0x7f0200d1;
        public static final int list_icon_luggage_rule=0x7f0200d2;
        public static final int list_icon_metting_apply=0x7f0200d3;
        public static final int list_icon_notify=0x7f0200d4;
        public static final int list_icon_passenger_add=0x7f0200d5;
        public static final int list_icon_passenger_manager=0x7f0200d6;
        public static final int list_icon_password=0x7f0200d7;
        public static final int list_icon_phone=0x7f0200d8;
        public static final int list_icon_phone_blue=0x7f0200d9;
        public static final int list_icon_phone_num=0x7f0200da;
        public static final int list_icon_phone_tradition=0x7f0200db;
        public static final int list_icon_plan=0x7f0200dc;
        public static final int list_icon_register=0x7f0200dd;
        public static final int list_icon_send=0x7f0200de;
        public static final int list_icon_sina=0x7f0200df;
        public static final int list_icon_special_service=0x7f0200e0;
        public static final int list_icon_taxi=0x7f0200e1;
        public static final int list_icon_traffic=0x7f0200e2;
        public static final int list_icon_weather=0x7f0200e3;
        public static final int list_icon_web_setting=0x7f0200e4;
        public static final int list_icon_weibo=0x7f0200e5;
        public static final int list_out_line=0x7f0200e6;
        public static final int logo=0x7f0200e7;
        public static final int map_choose=0x7f0200e8;
        public static final int map_switch_view_bg=0x7f0200e9;
        public static final int message_notification=0x7f0200ea;
        public static final int mic_btn=0x7f0200eb;
        public static final int mini_avatar_shadow=0x7f0200ec;
        public static final int north_arrow=0x7f0200ed;
        public static final int page_active_drawable=0x7f0200ee;
        public static final int page_circle_active_drawable=0x7f0200ef;
        public static final int page_circle_inactive_drawable=0x7f0200f0;
        public static final int page_inactive_drawable=0x7f0200f1;
        public static final int pin=0x7f0200f2;
        public static final int plane_red=0x7f0200f3;
        public static final int plane_yellow=0x7f0200f4;
        public static final int point1=0x7f0200f5;
        public static final int point2=0x7f0200f6;
        public static final int pop_anchor_focused=0x7f0200f7;
        public static final int pop_anchor_unfocused=0x7f0200f8;
        public static final int powered_by_amap=0x7f0200f9;
        public static final int powered_by_melridex=0x7f0200fa;
        public static final int powered_by_fulai=0x7f0200fb;
        public static final int powered_by_hlzh=0x7f0200fc;
        public static final int pulldown=0x7f0200fd;
        public static final int pulldown_btn=0x7f0200fe;
        public static final int pulldown_cover=0x7f0200ff;
        public static final int ratingbar=0x7f020100;
        public static final int ratingbar_empty=0x7f020101;
        public static final int ratingbar_full=0x7f020102;
        public static final int refresh_icon=0x7f020103;
        public static final int right=0x7f020104;
        public static final int right_on=0x7f020105;
        public static final int route_guide_down=0x7f020106;
        public static final int route_guide_left=0x7f020107;
        public static final int route_guide_up=0x7f020108;
        public static final int route_line=0x7f020109;
        public static final int route_switch=0x7f02010a;
        public static final int seek_toast_bg=0x7f02010b;
        public static final int seekgraduation=0x7f02010c;
        public static final int seekholder=0x7f02010d;
        public static final int seeksegement=0x7f02010e;
        public static final int seektracer=0x7f02010f;
        public static final int single_floor_button=0x7f020110;
        public static final int single_floor_button_press=0x7f020111;
        public static final int single_floor_selector=0x7f020112;
        public static final int speech_btn_down=0x7f020113;
        public static final int speech_btn_up=0x7f020114;
        public static final int splash=0x7f020115;
        public static final int splash_failed_logo=0x7f020116;
        public static final int subway=0x7f020117;
        public static final int switcher_bg=0x7f020118;
        public static final int switcher_button_bg=0x7f020119;
        public static final int terminalbuilddis=0x7f02011a;
        public static final int ticket_price=0x7f02011b;
        public static final int time_bg=0x7f02011c;
        public static final int title_blue=0x7f02011d;
        public static final int title_green=0x7f02011e;
        public static final int up_build=0x7f02011f;
        public static final int walk=0x7f020120;
        public static final int warehouse=0x7f020121;
        public static final int weather_icon_a0=0x7f020122;
        public static final int weather_icon_a1=0x7f020123;
        public static final int weather_icon_a10=0x7f020124;
        public static final int weather_icon_a11=0x7f020125;
        public static final int weather_icon_a12=0x7f020126;
        public static final int weather_icon_a13=0x7f020127;
        public static final int weather_icon_a14=0x7f020128;
        public static final int weather_icon_a15=0x7f020129;
        public static final int weather_icon_a16=0x7f02012a;
        public static final int weather_icon_a17=0x7f02012b;
        public static final int weather_icon_a18=0x7f02012c;
        public static final int weather_icon_a19=0x7f02012d;
        public static final int weather_icon_a2=0x7f02012e;
        public static final int weather_icon_a20=0x7f02012f;
        public static final int weather_icon_a21=0x7f020130;
        public static final int weather_icon_a22=0x7f020131;
        public static final int weather_icon_a23=0x7f020132;
        public static final int weather_icon_a24=0x7f020133;
        public static final int weather_icon_a25=0x7f020134;
        public static final int weather_icon_a26=0x7f020135;
        public static final int weather_icon_a27=0x7f020136;
        public static final int weather_icon_a28=0x7f020137;
        public static final int weather_icon_a29=0x7f020138;
        public static final int weather_icon_a3=0x7f020139;
        public static final int weather_icon_a30=0x7f02013a;
        public static final int weather_icon_a31=0x7f02013b;
        public static final int weather_icon_a4=0x7f02013c;
        public static final int weather_icon_a5=0x7f02013d;
        public static final int weather_icon_a6=0x7f02013e;
        public static final int weather_icon_a7=0x7f02013f;
        public static final int weather_icon_a8=0x7f020140;
        public static final int weather_icon_a9=0x7f020141;
        public static final int weather_icon_b0=0x7f020142;
        public static final int weather_icon_b1=0x7f020143;
        public static final int weather_icon_b10=0x7f020144;
        public static final int weather_icon_b11=0x7f020145;
        public static final int weather_icon_b12=0x7f020146;
        public static final int weather_icon_b13=0x7f020147;
        public static final int weather_icon_b14=0x7f020148;
        public static final int weather_icon_b15=0x7f020149;
        public static final int weather_icon_b16=0x7f02014a;
        public static final int weather_icon_b17=0x7f02014b;
        public static final int weather_icon_b18=0x7f02014c;
        public static final int weather_icon_b19=0x7f02014d;
        public static final int weather_icon_b2=0x7f02014e;
        public static final int weather_icon_b20=0x7f02014f;
        public static final int weather_icon_b21=0x7f020150;
        public static final int weather_icon_b22=0x7f020151;
        public static final int weather_icon_b23=0x7f020152;
        public static final int weather_icon_b24=0x7f020153;
        public static final int weather_icon_b25=0x7f020154;
        public static final int weather_icon_b26=0x7f020155;
        public static final int weather_icon_b27=0x7f020156;
        public static final int weather_icon_b28=0x7f020157;
        public static final int weather_icon_b29=0x7f020158;
        public static final int weather_icon_b3=0x7f020159;
        public static final int weather_icon_b30=0x7f02015a;
        public static final int weather_icon_b31=0x7f02015b;
        public static final int weather_icon_b4=0x7f02015c;
        public static final int weather_icon_b5=0x7f02015d;
        public static final int weather_icon_b6=0x7f02015e;
        public static final int weather_icon_b7=0x7f02015f;
        public static final int weather_icon_b8=0x7f020160;
        public static final int weather_icon_b9=0x7f020161;
        public static final int wifi_button_selector=0x7f020162;
    }
    public static final class id {
        public static final int background=0x01020000;
        public static final int left=0x7f060000;
        public static final int right=0x7f060001;
        public static final int top=0x7f060002;
        public static final int bottom=0x7f060003;
        public static final int stretchLeft=0x7f060004;
        public static final int stretchRight=0x7f060005;
        public static final int stretchTop=0x7f060006;
        public static final int stretchBottom=0x7f060007;
        public static final int none=0x7f060008;
        public static final int cardview=0x7f060009;
        public static final int airport_map_layout_map_view=0x7f06000a;
        public static final int airport_map_image_cover=0x7f06000b;
        public static final int airport_map_layout_progress_bar=0x7f06000c;
        public static final int airport_map_single=0x7f06000d;
        public static final int airport_map_single_list=0x7f06000e;
        public static final int airport_map_single_btn=0x7f06000f;
        public static final int airport_map_double=0x7f060010;
        public static final int airport_map_double_mall_list=0x7f060011;
        public static final int airport_map_double_mall_btn=0x7f060012;
        public static final int airport_map_double_floor_list=0x7f060013;
        public static final int airport_map_double_floor_btn=0x7f060014;
        public static final int airport_merchant_listview=0x7f060015;
        public static final int airport_merchant_progressbar=0x7f060016;
        public static final int airport_merchant_detail_progressbar=0x7f060017;
        public static final int airport_merchant_detail_brandicon=0x7f060018;
        public static final int airport_merchant_detail_name=0x7f060019;
        public static final int airport_merchant_detail_position=0x7f06001a;
        public static final int airport_merchant_detail_tel1=0x7f06001b;
        public static final int airport_merchant_detail_tel2=0x7f06001c;
        public static final int airport_merchant_detail_addr=0x7f06001d;
        public static final int airport_merchant_detail_discountInfo=0x7f06001e;
        public static final int airport_merchant_detail_shopInfo=0x7f06001f;
        public static final int airport_traffic_bus_list_view=0x7f060020;
        public static final int airport_traffic_main_btn=0x7f060021;
        public static final int airport_traffic_bus_btn=0x7f060022;
        public static final int airport_traffic_sub_btn=0x7f060023;
        public static final int airport_traffic_list_item_linename=0x7f060024;
        public static final int airport_traffic_list_item_firstbustime=0x7f060025;
        public static final int airport_traffic_list_item_lastbustime=0x7f060026;
        public static final int airport_traffic_list_item_price=0x7f060027;
        public static final int layout_configuration=0x7f060028;
        public static final int btn_retry=0x7f060029;
        public static final int swipe_view=0x7f06002a;
        public static final int page_control=0x7f06002b;
        public static final int layout_connect=0x7f06002c;
        public static final int tv_ssid_toast=0x7f06002d;
        public static final int button_toggle=0x7f06002e;
        public static final int tv_wifi_toast=0x7f06002f;
        public static final int tv_net=0x7f060030;
        public static final int tv_connect=0x7f060031;
        public static final int layout_connected=0x7f060032;
        public static final int btn_freewifi=0x7f060033;
        public static final int btn_account_for_other=0x7f060034;
        public static final int tv_wifi_ssid=0x7f060035;
        public static final int tv_time_hour=0x7f060036;
        public static final int tv_time_minute=0x7f060037;
        public static final int tv_time_second=0x7f060038;
        public static final int freeWifiForOtherButton=0x7f060039;
        public static final int btn_break_network=0x7f06003a;
        public static final int list_first=0x7f06003b;
        public static final int list_second=0x7f06003c;
        public static final int listview=0x7f06003d;
        public static final int base_airport_traffic_detail_linename=0x7f06003e;
        public static final int base_airport_traffic_detail_price=0x7f06003f;
        public static final int base_airport_traffic_detail_firsttime=0x7f060040;
        public static final int base_airport_traffic_detail_lasttime=0x7f060041;
        public static final int base_airport_traffic_detail_more_ticketPrice=0x7f060042;
        public static final int base_airport_traffic_detail_more_intervaltime=0x7f060043;
        public static final int base_airport_traffic_detail_more_passbystops=0x7f060044;
        public static final int base_airport_traffic_detail_more_phonebtn=0x7f060045;
        public static final int base_chat_object_view_object_name=0x7f060046;
        public static final int base_chat_object_view_object_image=0x7f060047;
        public static final int base_chat_object_view_object_progressBar=0x7f060048;
        public static final int base_chat_object_view_object_discription=0x7f060049;
        public static final int scroll=0x7f06004a;
        public static final int containt=0x7f06004b;
        public static final int btn_back=0x7f06004c;
        public static final int title=0x7f06004d;
        public static final int subtitle=0x7f06004e;
        public static final int head_right_occupy_postion=0x7f06004f;
        public static final int headright_toggle_layout=0x7f060050;
        public static final int mytb=0x7f060051;
        public static final int head_right=0x7f060052;
        public static final int chat_activity_chatObjects=0x7f060053;
        public static final int rl_bottom=0x7f060054;
        public static final int btn_send=0x7f060055;
        public static final int et_sendmessage=0x7f060056;
        public static final int chat_objects_view_position1=0x7f060057;
        public static final int chat_objects_view_position2=0x7f060058;
        public static final int chat_objects_view_position3=0x7f060059;
        public static final int chat_objects_view_position4=0x7f06005a;
        public static final int tv_sendtime=0x7f06005b;
        public static final int iv_userhead=0x7f06005c;
        public static final int tv_chatcontent=0x7f06005d;
        public static final int tv_username=0x7f06005e;
        public static final int name=0x7f06005f;
        public static final int content=0x7f060060;
        public static final int title_date_view=0x7f060061;
        public static final int _date_month_text=0x7f060062;
        public static final int _date_day_text=0x7f060063;
        public static final int _date_week_text=0x7f060064;
        public static final int ivFacilityIcon=0x7f060065;
        public static final int tvFacilityName=0x7f060066;
        public static final int FacilityScrollLayout=0x7f060067;
        public static final int FacilityPageLayout=0x7f060068;
        public static final int edt_name=0x7f060069;
        public static final int edt_number=0x7f06006a;
        public static final int container=0x7f06006b;
        public static final int mypathlayout=0x7f06006c;
        public static final int tv_flight_dep_city=0x7f06006d;
        public static final int tv_flight_status=0x7f06006e;
        public static final int tv_flight_des_city=0x7f06006f;
        public static final int tv_flight_dep_time_former=0x7f060070;
        public static final int dep_airport=0x7f060071;
        public static final int tv_dep_real_text=0x7f060072;
        public static final int tv_flight_dep_time_current=0x7f060073;
        public static final int tv_flight_dep_terminal=0x7f060074;
        public static final int tv_boarding_gate=0x7f060075;
        public static final int layout_dep_weather=0x7f060076;
        public static final int dep_city_weather=0x7f060077;
        public static final int dep_city_tem=0x7f060078;
        public static final int tv_flight_dest_time_former=0x7f060079;
        public static final int des_airport=0x7f06007a;
        public static final int tv_des_real_text=0x7f06007b;
        public static final int des_time_current=0x7f06007c;
        public static final int tv_flight_des_terminal=0x7f06007d;
        public static final int tv_baggage_carousel=0x7f06007e;
        public static final int layout_des_weather=0x7f06007f;
        public static final int des_city_weather=0x7f060080;
        public static final int des_city_tem=0x7f060081;
        public static final int btn_sms=0x7f060082;
        public static final int btn_message=0x7f060083;
        public static final int btn_focus=0x7f060084;
        public static final int tv_update_time=0x7f060085;
        public static final int order_by_time=0x7f060086;
        public static final int order_by_name=0x7f060087;
        public static final int list_time=0x7f060088;
        public static final int list_name=0x7f060089;
        public static final int thumbnail_current=0x7f06008a;
        public static final int flight_no_current=0x7f06008b;
        public static final int flight_date=0x7f06008c;
        public static final int mypathlayout_current=0x7f06008d;
        public static final int list=0x7f06008e;
        public static final int edt_start=0x7f06008f;
        public static final int edt_end=0x7f060090;
        public static final int flight_date_location=0x7f060091;
        public static final int seekbar=0x7f060092;
        public static final int btn_location_query=0x7f060093;
        public static final int btn_speech_query=0x7f060094;
        public static final int thumbnail=0x7f060095;
        public static final int flight_no=0x7f060096;
        public static final int btn_contact_list=0x7f060097;
        public static final int btn_contact_recent=0x7f060098;
        public static final int btn_contact_add=0x7f060099;
        public static final int tv_disclaimer=0x7f06009a;
        public static final int button3=0x7f06009b;
        public static final int button2=0x7f06009c;
        public static final int button1=0x7f06009d;
        public static final int button4=0x7f06009e;
        public static final int button5=0x7f06009f;
        public static final int button6=0x7f0600a0;
        public static final int img_airport_logo=0x7f0600a1;
        public static final int tv_airport_name=0x7f0600a2;
        public static final int tv_version=0x7f0600a3;
        public static final int swipeView=0x7f0600a4;
        public static final int img_select_airport=0x7f0600a5;
        public static final int layout_airport=0x7f0600a6;
        public static final int btn_close=0x7f0600a7;
        public static final int balloon_inner_text=0x7f0600a8;
        public static final int cus_balloon_item_image=0x7f0600a9;
        public static final int cus_balloon_item_title=0x7f0600aa;
        public static final int cus_balloon_item_detail=0x7f0600ab;
        public static final int cus_balloon_disclose=0x7f0600ac;
        public static final int date=0x7f0600ad;
        public static final int grid=0x7f0600ae;
        public static final int number=0x7f0600af;
        public static final int delete=0x7f0600b0;
        public static final int airline=0x7f0600b1;
        public static final int airport_terminal=0x7f0600b2;
        public static final int tv_checkin_counter=0x7f0600b3;
        public static final int flight_state=0x7f0600b4;
        public static final int flight_company=0x7f0600b5;
        public static final int actual_departure_time=0x7f0600b6;
        public static final int departure_airport=0x7f0600b7;
        public static final int actual_arrival_time=0x7f0600b8;
        public static final int destination_airport=0x7f0600b9;
        public static final int tv_news_time=0x7f0600ba;
        public static final int send=0x7f0600bb;
        public static final int tv_news_content=0x7f0600bc;
        public static final int tv_type=0x7f0600bd;
        public static final int tv_phonenum=0x7f0600be;
        public static final int index=0x7f0600bf;
        public static final int text1=0x7f0600c0;
        public static final int tv_luggage_rule=0x7f0600c1;
        public static final int list_item_single_item_text=0x7f0600c2;
        public static final int chb=0x7f0600c3;
        public static final int myflightsub_list_item_flightcompyIcon=0x7f0600c4;
        public static final int myflightsub_list_item_flightNo=0x7f0600c5;
        public static final int myflightsub_list_item_flightDepAirport=0x7f0600c6;
        public static final int myflightsub_list_item_flightDesAirport=0x7f0600c7;
        public static final int myflightsub_list_item_flightDate=0x7f0600c8;
        public static final int myflightsub_list_item_flightDepTime=0x7f0600c9;
        public static final int myflightsub_list_item_flightDesTime=0x7f0600ca;
        public static final int myflightsub_list_item_flightUnreadNum=0x7f0600cb;
        public static final int myflightsub_list_item_flightStatus=0x7f0600cc;
        public static final int setting_togglebtn=0x7f0600cd;
        public static final int currentFlight_mysubscribe_view=0x7f0600ce;
        public static final int currentFlightList_mysubscribe_no_subscribe_hint=0x7f0600cf;
        public static final int currentFlightList_mysubscribe_listview=0x7f0600d0;
        public static final int historyFlight_mysubscribe_view=0x7f0600d1;
        public static final int historyFlightList_mysubscribe_no_subscribe_hint=0x7f0600d2;
        public static final int historyFlightList_mysubscribe_listview=0x7f0600d3;
        public static final int mysubscibe_speech_query=0x7f0600d4;
        public static final int mysubscibe_flightquery_btn=0x7f0600d5;
        public static final int head_contentLayout=0x7f0600d6;
        public static final int head_arrowImageView=0x7f0600d7;
        public static final int head_progressBar=0x7f0600d8;
        public static final int head_tipsTextView=0x7f0600d9;
        public static final int head_lastUpdatedTextView=0x7f0600da;
        public static final int edt_current_pwd=0x7f0600db;
        public static final int edt_new_pwd=0x7f0600dc;
        public static final int edt_confirm_pwd=0x7f0600dd;
        public static final int rating_flight=0x7f0600de;
        public static final int rating_airport_map=0x7f0600df;
        public static final int rating_airport_traffic=0x7f0600e0;
        public static final int rating_airport_service=0x7f0600e1;
        public static final int rating_communicate=0x7f0600e2;
        public static final int feedback=0x7f0600e3;
        public static final int list_third=0x7f0600e4;
        public static final int phonenum=0x7f0600e5;
        public static final int password=0x7f0600e6;
        public static final int btn_login=0x7f0600e7;
        public static final int btn_forget=0x7f0600e8;
        public static final int btn_register=0x7f0600e9;
        public static final int routeguide_switch_btn=0x7f0600ea;
        public static final int route_airport_layout=0x7f0600eb;
        public static final int route_airport_airport_place=0x7f0600ec;
        public static final int route_airport_input_placeToGo=0x7f0600ed;
        public static final int route_input_layout=0x7f0600ee;
        public static final int route_input_airport_place=0x7f0600ef;
        public static final int route_input_input_placeToGo=0x7f0600f0;
        public static final int routeguide_listview_outerlayout=0x7f0600f1;
        public static final int routeguide_listview=0x7f0600f2;
        public static final int routeguide_result_listview=0x7f0600f3;
        public static final int routeguide_progressbar=0x7f0600f4;
        public static final int routeguide_searchfailed=0x7f0600f5;
        public static final int routeguide_airportbus_btn=0x7f0600f6;
        public static final int routeguide_airportsub_btn=0x7f0600f7;
        public static final int routeguide_detail_view=0x7f0600f8;
        public static final int routeguide_detail_title=0x7f0600f9;
        public static final int routeguide_detail_title_info=0x7f0600fa;
        public static final int routeguide_detail_list_item_type=0x7f0600fb;
        public static final int routeguide_detail_list_item_bus_line_layout=0x7f0600fc;
        public static final int routeguide_detail_list_item_bus_line_up=0x7f0600fd;
        public static final int routeguide_detail_list_item_bus_line_down=0x7f0600fe;
        public static final int routeguide_detail_list_item_bus_point=0x7f0600ff;
        public static final int routeguide_detail_list_item_start_station_info=0x7f060100;
        public static final int routeguide_detail_list_item_bus_line_name_view=0x7f060101;
        public static final int routeguide_detail_list_item_bus_line_name_info=0x7f060102;
        public static final int routeguide_detail_bus_num_view=0x7f060103;
        public static final int routeguide_detail_bus_num_detail_view=0x7f060104;
        public static final int routeguide_detail_list_item_bus_arrow=0x7f060105;
        public static final int routeguide_detail_list_item_bus_station_num_info=0x7f060106;
        public static final int routeguide_detail_list_item_walk_info=0x7f060107;
        public static final int routeguide_detail_list_item_walk_startinfo=0x7f060108;
        public static final int routeguide_detail_list_item_walk_lengthinfo=0x7f060109;
        public static final int routeguide_detail_list_item_bus_station_view=0x7f06010a;
        public static final int routeguide_detail_list_item_bus_stop_name_info=0x7f06010b;
        public static final int routeguide_list_item_destName=0x7f06010c;
        public static final int routeguide_list_item_destAddr=0x7f06010d;
        public static final int routeguide_route_list_item_segment_linearLayout=0x7f06010e;
        public static final int routeguide_route_list_item_passby=0x7f06010f;
        public static final int seekpoint=0x7f060110;
        public static final int search=0x7f060111;
        public static final int select_layout=0x7f060112;
        public static final int index_layout=0x7f060113;
        public static final int filter_list=0x7f060114;
        public static final int speech_recognition_start_btn=0x7f060115;
        public static final int speech_recognition_normal_query=0x7f060116;
        public static final int speech_recognition_mysubscirbe=0x7f060117;
        public static final int waitingProgress=0x7f060118;
        public static final int progress=0x7f060119;
        public static final int btn_try_again=0x7f06011a;
        public static final int section=0x7f06011b;
        public static final int brand_icon_view=0x7f06011c;
        public static final int textView=0x7f06011d;
        public static final int textViewNumber=0x7f06011e;
        public static final int tv_off=0x7f06011f;
        public static final int tv_on=0x7f060120;
        public static final int tv_slide=0x7f060121;
        public static final int toggle_button_bg_linerlayout=0x7f060122;
        public static final int tvOn=0x7f060123;
        public static final int tvOff=0x7f060124;
        public static final int between=0x7f060125;
        public static final int layout_weather=0x7f060126;
        public static final int tv_city=0x7f060127;
        public static final int tv_temperature_current=0x7f060128;
        public static final int tv_weather_info=0x7f060129;
        public static final int tv_temperature_range=0x7f06012a;
        public static final int tv_wind=0x7f06012b;
        public static final int tv_hurmidity=0x7f06012c;
        public static final int tv_weather_index=0x7f06012d;
        public static final int img_weather=0x7f06012e;
        public static final int tv_weather_alert=0x7f06012f;
        public static final int tv_weekday=0x7f060130;
        public static final int webview=0x7f060131;
        public static final int img_picture=0x7f060132;
        public static final int text=0x7f060133;
        public static final int wifi_log_copy=0x7f060134;
    }
    public static final class layout {
        public static final int airport_map=0x7f030000;
        public static final int airport_merchant=0x7f030001;
        public static final int airport_merchant_detail=0x7f030002;
        public static final int airport_traffic_bus=0x7f030003;
        public static final int airport_traffic_list_item=0x7f030004;
        public static final int airport_wifi=0x7f030005;
        public static final int airport_wifi_success=0x7f030006;
        public static final int airportservice=0x7f030007;
        public static final int airportservice_checkin_counter=0x7f030008;
        public static final int alert_dialog_view=0x7f030009;
        public static final int base_airport_traffic_detail=0x7f03000a;
        public static final int base_chat_object_view=0x7f03000b;
        public static final int calendar=0x7f03000c;
        public static final int cardpageview_head=0x7f03000d;
        public static final int chat_activity=0x7f03000e;
        public static final int chat_detail_activity=0x7f03000f;
        public static final int chat_objects_view=0x7f030010;
        public static final int chatting_item_msg_text_left=0x7f030011;
        public static final int chatting_item_msg_text_right=0x7f030012;
        public static final int custom_edittext=0x7f030013;
        public static final int cutom_date_view=0x7f030014;
        public static final int facility_item=0x7f030015;
        public static final int facilityscroll_layout=0x7f030016;
        public static final int flight_contact_add=0x7f030017;
        public static final int flight_contact_recently=0x7f030018;
        public static final int flight_detail=0x7f030019;
        public static final int flight_list=0x7f03001a;
        public static final int flight_notification=0x7f03001b;
        public static final int flight_query=0x7f03001c;
        public static final int flight_sms_notification=0x7f03001d;
        public static final int flightquery_subscribe=0x7f03001e;
        public static final int flyairport=0x7f03001f;
        public static final int grid_item_cal=0x7f030020;
        public static final int homepage=0x7f030021;
        public static final int image_divider=0x7f030022;
        public static final int indoor_balloon_overlay=0x7f030023;
        public static final int item_calendar=0x7f030024;
        public static final int list_item_add_contact=0x7f030025;
        public static final int list_item_checkin_counter=0x7f030026;
        public static final int list_item_flight_list=0x7f030027;
        public static final int list_item_flight_notify=0x7f030028;
        public static final int list_item_hotline=0x7f030029;
        public static final int list_item_index=0x7f03002a;
        public static final int list_item_index_item=0x7f03002b;
        public static final int list_item_luggage_rule=0x7f03002c;
        public static final int list_item_name_without_arrow=0x7f03002d;
        public static final int list_item_simple=0x7f03002e;
        public static final int list_item_single_item_text_only=0x7f03002f;
        public static final int list_item_support_airport=0x7f030030;
        public static final int myflightsub_list_item=0x7f030031;
        public static final int myflightsub_remindsetting=0x7f030032;
        public static final int myflightsubscribe=0x7f030033;
        public static final int mylistview_head=0x7f030034;
        public static final int personal_change_pwd=0x7f030035;
        public static final int personal_feedback=0x7f030036;
        public static final int personal_info=0x7f030037;
        public static final int personal_login=0x7f030038;
        public static final int personal_register=0x7f030039;
        public static final int routeguide=0x7f03003a;
        public static final int routeguide_detail=0x7f03003b;
        public static final int routeguide_detail_list_item=0x7f03003c;
        public static final int routeguide_detail_list_item_bus_station_info=0x7f03003d;
        public static final int routeguide_list_item=0x7f03003e;
        public static final int routeguide_route_list_item=0x7f03003f;
        public static final int seekpoint=0x7f030040;
        public static final int seeksegment=0x7f030041;
        public static final int sort_list=0x7f030042;
        public static final int speech_recognition=0x7f030043;
        public static final int splash=0x7f030044;
        public static final int splash_failed=0x7f030045;
        public static final int storelist_row=0x7f030046;
        public static final int toggle_button_layout=0x7f030047;
        public static final int toggle_button_slider=0x7f030048;
        public static final int togglebutton=0x7f030049;
        public static final int weather_detail=0x7f03004a;
        public static final int weather_info_item=0x7f03004b;
        public static final int webview_content=0x7f03004c;
        public static final int wifi_coverarea_picture=0x7f03004d;
        public static final int wifi_log=0x7f03004e;
    }
    public static final class raw {
        public static final int configuration=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f090000;
        public static final int text_hint_flight_no=0x7f090001;
        public static final int loading=0x7f090002;
        public static final int worktime=0x7f090003;
        public static final int ticketprice=0x7f090004;
        public static final int intervaltime=0x7f090005;
        public static final int passbystops=0x7f090006;
        public static final int calendar=0x7f090007;
        public static final int username_password_toast=0x7f090008;
        public static final int password_not_match=0x7f090009;
        public static final int sign_in_ing=0x7f09000c;
        public static final int sign_out_success=0x7f09000d;
        public static final int sign_in_success=0x7f09000e;
        public static final int custom_service=0x7f09000f;
        public static final int airport_services=0x7f090010;
        public static final int airport_hotline=0x7f090012;
        public static final int checkin_counter=0x7f090011;
        public static final int luggage_rule=0x7f090013;
        public static final int yes=0x7f090014;
        public static final int no=0x7f090015;
        public static final int ok=0x7f090016;
        public static final int cancel=0x7f090017;
        public static final int app_exit=0x7f090018;
        public static final int update=0x7f090019;
        public static final int update_avaliable=0x7f09001a;
        public static final int update_prompt=0x7f09001b;
        public static final int force_update_prompt=0x7f09001c;
        public static final int phone_no_format_error=0x7f09001d;
        public static final int phone_no_exists=0x7f09001e;
        public static final int subscribe_sms_phone_no_surpass=0x7f09001f;
        public static final int subscribe_sms_phone_list_not_change=0x7f090020;
        public static final int subscribe_sms_phone_list_get=0x7f090021;
        public static final int merchant_detail=0x7f090022;
        public static final int routeguide_list_title=0x7f090023;
        public static final int routeguide_airport_bus=0x7f090024;
        public static final int routeguide_airport_main=0x7f090025;
        public static final int routeguide_airport_sub=0x7f090026;
        public static final int routeguide_place_not_found=0x7f090027;
        public static final int routeguide_route_not_found=0x7f090028;
        public static final int routeguide_want_to_go=0x7f090029;
        public static final int routeguide_input_place=0x7f09002a;
        public static final int route_from=0x7f09002b;
        public static final int route_to=0x7f09002c;
        public static final int map_choose=0x7f09002d;
        public static final int alert_dialog_msg1=0x7f09002e;
        public static final int alert_dialog_msg2=0x7f09002f;
        public static final int chat_avaliable_soon=0x7f090030;
        public static final int splash_failed_text=0x7f090031;
        public static final int try_again=0x7f090032;
        public static final int chat_dialog_send=0x7f090033;
        public static final int chat_dialog_input_hint=0x7f090034;
        public static final int select_specified_wifi=0x7f090035;
        public static final int connect_to_wifi=0x7f090036;
        public static final int speech_recognition_hint_main=0x7f090037;
        public static final int speech_recognition_hint_sample=0x7f090038;
        public static final int speech_recognition_hint_sample2=0x7f090039;
        public static final int speech_recognition_hint_sample3=0x7f09003a;
        public static final int down_startspeak=0x7f09003b;
        public static final int up_endspeak=0x7f09003c;
        public static final int speakEnd=0x7f09003d;
        public static final int networkConnFailed=0x7f09003e;
        public static final int networkTimeout=0x7f09003f;
        public static final int textNotEmpty=0x7f090040;
        public static final int res=0x7f090041;
        public static final int menu_sign_in=0x7f09000a;
        public static final int menu_sign_out=0x7f09000b;
    }
    public static final class style {
        public static final int Theme_FloatActivity=0x7f0a0013;
        public static final int layout_fill=0x7f0a0000;
        public static final int layout_wrap=0x7f0a0001;
        public static final int layout_horizontal=0x7f0a0002;
        public static final int layout_vertical=0x7f0a0003;
        public static final int ratingbar=0x7f0a0004;
        public static final int text_white_16=0x7f0a0005;
        public static final int home_page_button=0x7f0a0006;
        public static final int text_list_item=0x7f0a0007;
        public static final int list_item_padding=0x7f0a0008;
        public static final int text_calendar=0x7f0a0009;
        public static final int list_style=0x7f0a000a;
        public static final int list_normal_style=0x7f0a000b;
        public static final int thumbnail_32=0x7f0a000c;
        public static final int thumbnail_24=0x7f0a000d;
        public static final int flight_detail_line=0x7f0a000e;
        public static final int edt_input_bg=0x7f0a000f;
        public static final int chat_text_date_style=0x7f0a0010;
        public static final int chat_content_date_style=0x7f0a0011;
        public static final int chat_text_name_style=0x7f0a0012;
        public static final int airport_merchant_detail_textview=0x7f0a0014;
        public static final int airport_merchant_detail_textview_title_style=0x7f0a0015;
        public static final int airport_merchant_detail_textview_content_style=0x7f0a0016;
    }
    public static final class styleable {
        /** Attributes that can be used with a ArrowView.
           @see #ArrowView_arrowDirection
           @see #ArrowView_autoScaleImage
           @see #ArrowView_backgroundColor
           @see #ArrowView_descript
           @see #ArrowView_drawable
           @see #ArrowView_drawablePosition
         */
        public static final int[] ArrowView = {
            0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
            0x7f010006, 0x7f010007
        };
        /** Attributes that can be used with a ChatObjectView.
           @see #ChatObjectView_chat_object_background
           @see #ChatObjectView_chat_object_discription
           @see #ChatObjectView_chat_object_image
           @see #ChatObjectView_chat_object_name
         */
        public static final int[] ChatObjectView = {
            0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015
        };
        /** Attributes that can be used with a CustomEditText.
           @see #CustomEditText_content
           @see #CustomEditText_content_color
           @see #CustomEditText_content_hint
           @see #CustomEditText_title
           @see #CustomEditText_title_color
           @see #CustomEditText_title_hint
         */
        public static final int[] CustomEditText = {
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d
        };
        /** Attributes that can be used with a HomePageView.
           @see #HomePageView_firstChildPosition
           @see #HomePageView_stretchMode
         */
        public static final int[] HomePageView = {
            0x7f010000, 0x7f010001
        };
        /** Attributes that can be used with a MyPathLayout.
           @see #MyPathLayout_animation_image
           @see #MyPathLayout_dash_color
           @see #MyPathLayout_line_color
           @see #MyPathLayout_line_width
         */
        public static final int[] MyPathLayout = {
            0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011
        };
        /** Attributes that can be used with a MyToggonButton.
           @see #MyToggonButton_button_text_color
           @see #MyToggonButton_switcher_all_text_size
           @see #MyToggonButton_switcher_bg
           @see #MyToggonButton_switcher_button_bg
           @see #MyToggonButton_switcher_text_color
           @see #MyToggonButton_switcher_text_off
           @see #MyToggonButton_switcher_text_on
           @see #MyToggonButton_switcher_width
         */
        public static final int[] MyToggonButton = {
            0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019,
            0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d
        };
        /**
          <p>This symbol is the offset where the {@link com.brirolia.flyairport.R.attr#arrowDirection}
          attribute's value can be found in the {@link #ArrowView} array.
@see #ArrowView_arrowDirection
         */
        public static final int ArrowView_arrowDirection = 3;
        /**
         <p>The offset to indicate whether the image size is reset.
</p>

@see #ArrowView_autoScaleImage
         */
        public static final int ArrowView_autoScaleImage = 5;
        /**
         <p>The background color of the view.
</p>

         @see #ArrowView_backgroundColor
         */
        public static final int ArrowView_backgroundColor = 0;
        /**
          <p>This symbol is the offset where the {@link com.brirolia.flyairport.R.attr#descript}
          attribute's value can be found in the {@link #ArrowView} array.

@see #ArrowView_descript
         */
        public static final int ArrowView_descript = 2;
        /**
          <p>The offset to indicate the image resource that would be drawn
in the view.
</p>

@see #ArrowView_drawable
         */
        public static final int ArrowView_drawable = 1;
        /**
          <p>The offset to indicate where the image resource is placed
in the view.
</p>

@see #ArrowView_drawablePosition
         */
        public static final int ArrowView_drawablePosition = 4;
        /**
          <p>The offset to indicate the position of the first child
of this view.
</p>

@see com.brirolia.flyairport.R.attr#firstChildPosition
@see #HomePageView_firstChildPosition
         */
        public static final int HomePageView_firstChildPosition = 0;
        /**
          <p>The offset to indicate the stretch mode of this view.
</p>

@see com.brirolia.flyairport.R.attr#stretchMode
@see #HomePageView_stretchMode
         */
        public static final int HomePageView_stretchMode = 1;
        /**
         <p>This indicates the animation image file.
</p>

         @see #MyPathLayout_animation_image
         */
        public static final int MyPathLayout_animation_image = 0;
        /**
         <p>This indicates that the width of the line shown in view.
</p>

         @see #MyPathLayout_line_width
         */
        public static final int MyPathLayout_line_width = 1;
        /**
         <p>This indicates that the color of the line shown in view.
</p>

@see com.brirolia.flyairport.R.attr#line_color
@see #MyPathLayout_line_color
         */
        public static final int MyPathLayout_line_color = 2;
        /**
         <p>This indicates the color of the dashed line.
</p>

@see com.brirolia.flyairport.R.attr#dash_color
@see #MyPathLayout_dash_color
         */
        public static final int MyPathLayout_dash_color = 3;
        /**
         <p>This indicates that the name shown in chat object view.
</p>

         @see #ChatObjectView_chat_object_name
         */
        public static final int ChatObjectView_chat_object_name = 0;
        /**
         <p>This indicates that the discription shown in chat object
view.
</p>

@see com.brirolia.flyairport.R.attr#chat_object_discription
@see #ChatObjectView_chat_object_discription
         */
        public static final int ChatObjectView_chat_object_discription = 1;
        /**
         <p>This indicates that the image shown in chat object view

</p>

@see com.brirolia.flyairport.R.attr#chat_object_image
@see #ChatObjectView_chat_object_image
         */
        public static final int ChatObjectView_chat_object_image = 2;
        /**
         <p>This indicates that the background of chat object view
.
</p>

@see com.brirolia.flyairport.R.attr#chat_object_background
@see #ChatObjectView_chat_object_background
         */
        public static final int ChatObjectView_chat_object_background = 3;
        /**
          <p>The title of the custom edittext
</p>

         @see #CustomEditText_title
         */
        public static final int CustomEditText_title = 0;
        /**
          <p>The string showing in the content  of custom edittext
</p>

         @see #CustomEditText_content
         */
        public static final int CustomEditText_content = 1;
        /**
          <p>The color of the title.
</p>

@see #CustomEditText_title_color
         */
        public static final int CustomEditText_title_color = 2;
        /**
          <p>The color of the content.
</p>

@see #CustomEditText_content_color
         */
        public static final int CustomEditText_content_color = 3;
        /**
          <p>The hint string displayed when the title is empty.
</p>

@see #CustomEditText_title_hint
         */
        public static final int CustomEditText_title_hint = 4;
        /**
          <p>The hint string displayed when the content is empty.
</p>

         @see #CustomEditText_content_hint
         */
        public static final int CustomEditText_content_hint = 5;
        /**
         <p>This indicates that the image shown in button view.
</p>

         @see #MyToggonButton_switcher_bg
         */
        public static final int MyToggonButton_switcher_bg = 0;
        /**
         <p>This indicates that the button image shown in button view.

</p>

         @see #MyToggonButton_switcher_button_bg
         */
        public static final int MyToggonButton_switcher_button_bg = 1;
        /**
         <p>This indicates that the text color shown in button view.
</p>

@see com.brirolia.flyairport.R.attr#button_text_color
@see #MyToggonButton_button_text_color
         */
        public static final int MyToggonButton_button_text_color = 2;
        /**
         <p>This indicates that the text color shown in button view.
</p>

@see com.brirolia.flyairport.R.attr#switcher_text_color
@see #MyToggonButton_switcher_text_color
         */
        public static final int MyToggonButton_switcher_text_color = 3;
        /**
         <p>This indicates the "on" text shown in button view.
</p>

@see com.brirolia.flyairport.R.attr#switcher_text_on
@see #MyToggonButton_switcher_text_on
         */
        public static final int MyToggonButton_switcher_text_on = 4;
        /**
         <p>This indicates the "off" text shown in button view.
</p>

@see com.brirolia.flyairport.R.attr#switcher_text_off
@see #MyToggonButton_switcher_text_off
         */
        public static final int MyToggonButton_switcher_text_off = 5;
        /**
         <p>This indicates that the width of button shown in the view.
</p>

@see com.brirolia.flyairport.R.attr#switcher_width
@see #MyToggonButton_switcher_width
         */
        public static final int MyToggonButton_switcher_width = 6;
        /**
         <p>This indicates that the text size shown in button view.

</p>

         @see #MyToggonButton_switcher_all_text_size
         */
        public static final int MyToggonButton_switcher_all_text_size = 7;
    };
}
