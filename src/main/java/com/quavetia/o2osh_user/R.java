package com.quavetia.o2osh_user;

/* Resource identifiers for the application's resources. */
public final class R 
{
	public static final class anim 
	{
		public static final int gallery_in=0x7f040000;
		public static final int left_in=0x7f040001;
		public static final int left_out=0x7f040002;
		public static final int right_in=0x7f040003;
		public static final int right_out=0x7f040004;
	}
	
	public static final class array 
	{
		public static final int produce_type=0x7f060000;
	}

	public static final class attr 
	{
	}

	public static final class color 
	{
		public static final int act_color_blue =			2131165245;
       	public static final int act_color_yellow =			2131165244;
       	
		public static final int white =						2131165185;
		public static final int white_with_opacity =		2131165184;
		public static final int transparent =               2131165186;
		public static final int color_bright_green =		2131165187;
		public static final int color_bright_red =			2131165188;
		public static final int font_text_black =			2131165192;
		public static final int font_text_light_grey =		2131165191;
		public static final int font_text_grey =			2131165190;
		public static final int font_title_blue =			2131165189;
		public static final int font_text_white =			2131165193;
		public static final int font_text_orange =			2131165194;
		public static final int font_text_highlight =		2131165195;
		public static final int font_text_button_title =	2131165196;
		public static final int font_text_button_value =	2131165197;
		public static final int font_text_light_blue =		2131165198;
		public static final int font_lord_gold =			2131165199;
		public static final int font_text_activity =		2131165200;
		public static final int font_text_login_cancel =	2131165201;
		public static final int font_text_login_cancel_pressed =2131165202;
		public static final int font_text_tos =             2131165203;
		public static final int font_text_color_pressed =	2131165205;
		public static final int font_stamp_black =			2131165206;
		public static final int font_color_fresh =			2131165207;
		public static final int font_color_feed =			2131165208;
		public static final int font_special_orange =       2131165209;
		
		public static final int bg_rect_stroke_color =			2131165210;
		public static final int bg_color_white =				2131165211;
		public static final int bg_color_gray =					2131165212;
		public static final int bg_color_grey =					2131165213;
		public static final int bg_color_light_grey =			2131165214;
		public static final int bg_color_heavy_grey =			2131165218;
		public static final int bg_color_black =				2131165215; 
		public static final int bg_color_light_blue = 			2131165216;
		public static final int bg_color_medium_blue = 			2131165217;
		public static final int bg_color_transparent = 			2131165220;
		public static final int bg_color_light_green = 			2131165219;
		public static final int bg_color_location = 			2131165221;
		public static final int bg_color_stampname = 			2131165222;
		public static final int bg_color_text_stampname =       2131165223;
		public static final int bg_color_search_blue = 			2131165233;
		public static final int bg_color_sky_blue = 			2131165232;
		public static final int bg_color_lighter_grey =         2131165230;
        public static final int bg_acts_color_yellow = 			2131165228;
        public static final int bg_color_fresh = 				2131165231;
        public static final int bg_color_blue_azure =           2131165224;
        public static final int bg_color_user_details =         2131165225;
        public static final int bg_color_blue =				    2131165226;
        public static final int bg_color_tab_select_grey =		2131165279; 
        public static final int bg_color_gray_user_info =       2131165280;
        public static final int bg_color_round_corner_pressed_orange = 2131165277;
        public static final int bg_color_divider =              2131165234;
        public static final int bg_color_friend_recommend =     2131165235;
        public static final int bg_color_listview_backgroud =   2131165236;
        public static final int bg_color_login_entry_for_activity =     2131165237;
        public static final int bg_color_main_bule =            2131165238;
        public static final int bg_header_grey =                2131165239;
        public static final int bg_line_grey =                  2131165240;
        public static final int bg_popup_char =                 2131165241;
        public static final int bg_high_light =                 2131165242;
        public static final int bg_color_main_blue =            2131165243;
        public static final int bg_color_main_grey =            2131165274;
        public static final int bg_color_line_grey =            2131165275;
        public static final int bg_color_gray_main =            2131165276;
        public static final int title_bar_top_line =            2131165272;
        public static final int title_bar_bottom_line =         2131165273;
        public static final int bg_color_grey_line =            2131165278;
        public static final int bg_color_half_transparent =     2131165295;
        public static final int bg_color_dark_grey =            2131165291;
        
        public static final int font_text_gray_second =          2131165281;
        public static final int font_text_brand_special_content =2131165284;
        public static final int font_text_special_content =      2131165283;
        public static final int font_text_special_poiname =      2131165282;
        public static final int font_text_notice =               2131165285;
        public static final int font_text_notice_pressed =       2131165286;
        public static final int font_text_special_new_price =    2131165287;
        public static final int font_text_special_old_price =    2131165288;
        public static final int tab_top_line_on =                2131165290;
        public static final int tab_top_line_off =               2131165289;
        public static final int font_color_third_login_grey =    2131165292;
        
        public static final int bg_dynamic_detail_header =		 2131165271;
        public static final int bg_daily_cut_result =          2131165294;
        public static final int bg_transparent_grey =          2131165293;
        
    	  public static final int btn_grey_header_start = 2131165265;
        public static final int btn_grey_header_end = 2131165266;
        public static final int btn_blue_header_pressed = 2131165267;
        public static final int btn_blue_header_on_start = 2131165268;
        public static final int btn_blue_header_on_end = 2131165269;
        public static final int btn_blue_header_stroke = 2131165270;
        public static final int btn_toolbar_unfocused = 2131165254;
        public static final int btn_toolbar_pressed = 2131165255;
        public static final int btn_toolbar_disabled = 2131165256;
        public static final int leaderboard_progress_meter = 2131165257;
        public static final int dark_grey_toolbar_pix_0 = 2131165258;
        public static final int dark_grey_toolbar_pix_1 = 2131165259;
        public static final int tip_detail_actions_background = 2131165260;
        public static final int explore_animation_background_light_grey = 2131165261;
        public static final int vlgrey = 2131165262;
        public static final int grey333 = 2131165263;
        public static final int grey666 = 2131165264;

        public static final int grey_end = 2131165252;
        public static final int pagefeeddetailbutton_on_color = 2131165251;

        public static final int black_end = 2131165248;
        public static final int dgrey_start = 2131165249;
        public static final int dgrey_end = 2131165250;
        public static final int settop_color_grey = 2131165247;
        public static final int transpond_color_grey = 2131165246;
        public static final int tab_text_color = 2131165306;
        public static final int background = 2131165307;
        
        public static final int gray = 2131165308;
        public static final int rc_white =2131165297;
        public static final int rc_red =2131165298;
        public static final int rc_black =2131165296;
        public static final int rc_gray =2131165302;
        public static final int rc_detailtitle =2131165300;
        public static final int rc_detailcontent =2131165301;
        public static final int rc_detailblackground =2131165299;
        public static final int rc_littlegray =2131165305;
        public static final int rc_itemblackground1=2131165303;
        public static final int rc_itemblackground2 =2131165304;
        
        public static final int bg_tab_color_black = 2131165227;
        public static final int bg_tab_color_grey = 2131165229;
        public static final int color_fake_link_blue = 2131165253;
        public static final int font_text_blue = 2131165204;
	}
	
	public static final class dimen
	{
		public static final int notice_height = 2131230720;
		public static final int notice_item_horizontal_padding = 2131230721;
		public static final int notice_item_vertical_padding = 2131230722;
		
		public static final int layout_padding = 2131230723;
		public static final int layout_interval = 2131230724;		
		public static final int small_interval = 2131230725;			
		
		public static final int text_size_small = 2131230726;
		public static final int text_size_medium = 2131230727;
		public static final int text_size_large = 2131230728;
		public static final int text_size_xlarge = 2131230729;
		
		public static final int colorstrip_height = 2131230730;
		public static final int actionbar_compat_height = 2131230731;
		
		public static final int whats_on_height = 2131230732;
		public static final int whats_on_item_padding = 2131230733;
		public static final int whats_on_button_right_padding = 2131230734;
		
		public static final int schedule_header_padding = 2131230735;
	   	public static final int schedule_hour_height = 2131230736;
	    public static final int schedule_label_header_width = 2131230737;
	    public static final int schedule_label_padding = 2131230738;
	    
	    public static final int star_button_padding = 2131230739;
	    
	    public static final int tab_height = 2131230740;
	    
	    public static final int tab_side_padding = 2131230741;
		
	    public static final int track_icon_width = 2131230742;
		public static final int track_icon_padding = 2131230743;
		
		public static final int body_padding_medium = 2131230744;
		public static final int body_padding_large = 2131230745;
		
		public static final int speaker_image_size = 2131230746;
		public static final int speaker_image_padding = 2131230747;
		
		public static final int vendor_image_size = 2131230748;
		
		public static final int title_height = 2131230749;
		
		public static final int correct_name_left = 2131230750;
		public static final int correct_name_right = 2131230751;
	}
	
	public static final class drawable 
	{
		public static final int shake_logo_up = 2130837682;
		public static final int shake_logo_down = 2130837681;
		
		public static final int drhz = 2130837576;
		public static final int drhz_bg = 2130837577;
		public static final int hzhdgz = 2130837584;
		public static final int hzhdgz_1 = 2130837585;
		public static final int jyz = 2130837631;
		public static final int phbhdgz = 2130837661;
		public static final int phbhdgz_1 = 2130837662;
		
		public static final int bg_chkin_button_on = 2130837532;
		public static final int bg_chkin_button_off = 2130837531;
		public static final int btn_text = 2130837571;
		
		public static final int a = 2130837504;
		public static final int a1 = 2130837505;
		public static final int a2 = 2130837506;
		public static final int a3 = 2130837507;
		public static final int a4 = 2130837508;
		public static final int a5 = 2130837509;
		public static final int a6 = 2130837510;
		public static final int a7 = 2130837511;
		public static final int a9 = 2130837512;
		public static final int add = 2130837518;
		public static final int alert_dialog_icon = 2130837519;
		public static final int alpha_bg = 2130837520;
		public static final int back_normal = 2130837525;
		public static final int bg = 2130837526;
		public static final int bg_buttom = 2130837527;
		public static final int bg_button_search = 2130837528;
		public static final int bg_button_search_normal = 2130837529;
		public static final int bg_button_search_press = 2130837530;
		public static final int bg_empty_camera_small = 2130837533;
		public static final int bg_keyword_input = 2130837538;
		public static final int bg_search_grey_normal = 2130837557;
		public static final int bg_search_grey_press = 2130837558;
		public static final int bg_filter_grey_normal = 2130837534;
		public static final int bg_filter_grey_press = 2130837535;
		public static final int bg_greyfilter = 2130837536;
		public static final int bg_greysearch = 2130837537;
		public static final int bg_link = 2130837539;
		public static final int bg_list1_c = 2130837540;
		public static final int bg_list1_u = 2130837541;
		public static final int bg_list_center_selected = 2130837542;
		public static final int bg_list_center_unselected = 2130837543;
		public static final int bg_list_down_selected = 2130837544;
		public static final int bg_list_down_unselected = 2130837545;
		public static final int bg_list_item_image = 2130837546;
		public static final int bg_list_item_image_normal = 2130837547;
		public static final int bg_list_item_image_press = 2130837548;
		public static final int bg_list_item_main_normal = 2130837549;
		public static final int bg_list_item_main_press = 2130837550;
		public static final int bg_list_item_narrow_normal = 2130837551;
		public static final int bg_list_item_press = 2130837552;
		public static final int bg_list_single_selected = 2130837553;
		public static final int bg_list_single_unselected = 2130837554;
		public static final int bg_list_up_selected = 2130837555;
		public static final int bg_list_up_unselected = 2130837556;
		public static final int bg_sort = 2130837559;
		public static final int bg_split_button = 2130837561;
		public static final int bg_split_button_selected = 2130837562;
		public static final int bg_state_title = 2130837563;
		public static final int bg_text_input_normal = 2130837564;
		public static final int bg_text_input_press = 2130837565;
		public static final int bg_transparent = 2130837566;
		public static final int btn_sort_sel = 2130837570;
		public static final int buttom_bg = 2130837572;
		public static final int button_search_background = 2130837573;
		public static final int button_search_bg_normal = 2130837574;
		public static final int button_search_bg_press = 2130837575;
		public static final int bg_special_divider = 2130837560;
		public static final int edittext_search = 2130837578;
		public static final int edittext_search_image = 2130837579;
		public static final int icon = 2130837617;
		public static final int icon_arrow = 2130837628;
		public static final int icon_delete = 2130837629;
		public static final int icon_1_c = 2130837618;
		public static final int icon_1_n = 2130837619;
		public static final int icon_2_c = 2130837620;
		public static final int icon_2_n = 2130837621;
		public static final int icon_3_c = 2130837622;
		public static final int icon_3_n = 2130837623;
		public static final int icon_4_c = 2130837624;
		public static final int icon_4_n = 2130837625;
		public static final int icon_5_c = 2130837626;
		public static final int icon_5_n = 2130837627;
		public static final int ic_address_unselected = 2130837586;
		public static final int loading = 2130837632;
		public static final int logo = 2130837633;
		public static final int logo_bottom = 2130837634;
		public static final int logo_center = 2130837635;
		public static final int map = 2130837636;
		public static final int map_marker_biz = 2130837637;
		public static final int menu_go618 = 2130837638;
		public static final int menu_help = 2130837639;
		public static final int menu_return = 2130837640;
		public static final int n0 = 2130837641;
		public static final int n1 = 2130837642;
		public static final int n2 = 2130837643;
		public static final int n3 = 2130837644;
		public static final int n4 = 2130837645;
		public static final int n5 = 2130837646;
		public static final int n6 = 2130837647;
		public static final int n7 = 2130837648;
		public static final int n8 = 2130837649;
		public static final int n9 = 2130837650;
		public static final int p1_0 = 2130837652;
		public static final int p1_1 = 2130837653;
		public static final int p1_2 = 2130837654;
		public static final int p1_3 = 2130837655;
		public static final int p1_4 = 2130837656;
		public static final int p1_5 = 2130837657;
		public static final int p1_6 = 2130837658;
		public static final int p1_7 = 2130837659;
		public static final int phonetabview_bg = 2130837663;
		public static final int pop = 2130837665;
		public static final int rate_star_big = 2130837670;			 
		public static final int rate_star_big_half = 2130837671;		
		public static final int rate_star_big_off = 2130837672;			 
		public static final int rate_star_big_on = 2130837673;			 
		public static final int rate_star_small = 2130837674;			 
		public static final int rate_star_small_half = 2130837675;		
		public static final int rate_star_small_off = 2130837676;		
		public static final int rate_star_small_on = 2130837677;	
		public static final int phonetitlebar_bg = 2130837664;
		public static final int share = 2130837688;
		public static final int share1 = 2130837689;
		public static final int splash = 2130837690;
		public static final int temp_image = 2130837691;
		public static final int toolsbar_bg = 2130837693;
		public static final int topbar_back = 2130837694;
		public static final int topbar_bg = 2130837695;
		public static final int xlistview_arrow = 2130837696;
		
		public static final int b1 = 2130837521;
		public static final int b2 = 2130837522;
		public static final int b3 = 2130837523;
		public static final int b4 = 2130837524;
		
		 public static final int feature_point = 2130837580;
		 public static final int feature_point_cur = 2130837581;
		 
		 public static final int text_choice = 2130837692;     
		 public static final int iconmarka = 2130837630;        
		 
		 public static final int ic_split_btn_disfav_normal = 2130837601;
		 public static final int ic_split_btn_disfav_press = 2130837602;	   
		 public static final int ic_split_btn_fav_normal = 2130837604;		
		 public static final int ic_split_btn_fav_press = 2130837605;		
		 public static final int ic_tab_more_normal = 2130837615;	 
		 public static final int ic_tab_more_selected = 2130837616;	 
		 
		 public static final int btn_back = 2130837567;
		 public static final int btn_back_selected = 2130837568;
		 public static final int btn_back_unselected = 2130837569;
		 
		 public static final int ic_menu_comment = 2130837588;
		 
		 public static final int ic_loading = 2130837587; 
		 
		 public static final int ic_split_btn_bus_normal = 2130837598;	
		 public static final int ic_split_btn_bus_press = 2130837599;
		 public static final int ic_split_btn_disfav = 2130837600;
		 public static final int ic_split_btn_fav = 2130837603;
		 public static final int ic_split_btn_more = 2130837606;
		 public static final int ic_split_btn_more_normal = 2130837607;
		 public static final int ic_split_btn_more_press = 2130837608;
		 public static final int ic_split_btn_send = 2130837609;
		 public static final int ic_split_btn_send_normal = 2130837610;
		 public static final int ic_split_btn_send_press = 2130837611;		
		 public static final int ic_split_btn_upload_img = 2130837612;
		 public static final int ic_split_btn_upload_img_normal = 2130837613;	
		 public static final int ic_split_btn_upload_img_press = 2130837614;

		 public static final int account_qq = 2130837516;
		 
		 public static final int account_sina = 2130837517;
		 
		 public static final int account_ic_back = 2130837515;
		 
		 public static final int account_btn_blue_selected = 2130837513;
		 
		 public static final int account_btn_blue_unselected = 2130837514;
		 
		 public static final int selector_bg_yellow_top_corner = 2130837679;
		 public static final int selector_checkin_button = 2130837680;
		 
		 public static final int search_main_tree_bg = 2130837678;
		 
		 public static final int no = 2130837651;
		 
		 public static final int shape_bg_mall_special_detail = 2130837683;
		 public static final int shape_bg_yellow_top_corner = 2130837684;
		 public static final int shape_bg_yellow_top_corner_press = 2130837685;
		 public static final int shape_photo_background = 2130837687;
		 public static final int shape_checkin_button_for_pagevenue = 2130837686;
		 
		 public static final int preference_first_item = 2130837666;
		 public static final int preference_item = 2130837667;
		 public static final int preference_last_item = 2130837668;
		 public static final int preference_single_item = 2130837669;
		 public static final int ic_preference_first_normal = 2130837589;
		 public static final int ic_preference_first_pressed = 2130837590;
		 public static final int ic_preference_last_normal = 2130837591;
		 public static final int ic_preference_last_pressed = 2130837592;
		 public static final int ic_preference_normal = 2130837593;
		 public static final int ic_preference_pressed = 2130837594;
		 public static final int ic_preference_single_normal = 2130837595;
		 public static final int ic_preference_single_pressed = 2130837596;

		 public static final int grayicon = 2130837582;
		 public static final int greenicon = 2130837583;
		 public static final int ic_split_btn_bus = 2130837597;
		 public static final int page_title = 2130837660;
	}
	
	public static final class id
	{
		public static final int actionbar = 2131296256;
		public static final int actionbar_title = 2131296257;
		public static final int more = 2131296258;

		public static final int buttons = 2131296289;
		
		public static final int menu_tab_yhq = 2131296350;
		public static final int menu_tab_sh = 2131296351;
		public static final int menu_tab_cp = 2131296352;
		public static final int menu_tab_zx = 2131296353;
		public static final int menu_tab_mine = 2131296354;
		public static final int location = 2131296368;
		public static final int distance = 2131296367;
		public static final int visit_date = 2131296391;
		public static final int ll_more = 2131296448;
		public static final int ll_usernick = 2131296452;
		
		public static final int TextView03=2131296494;     
		public static final int LinearLayout05=2131296512;  
		public static final int LinearLayout06=2131296511;  
		public static final int btn_reg_new=2131296265;     
		public static final int LinearLayout03=2131296509;  
		public static final int ET_Pass_Login=2131296516;  
		public static final int TextView04=2131296495;     
		public static final int titleLayout=2131296508;  
		public static final int include1=2131296507;        
		public static final int LinearLayout01=2131296502; 
		public static final int btn_login=2131296266;       
		public static final int LinearLayout02=2131296518; 
		public static final int btnReturn=2131296510;       
		public static final int username_view=2131296519;  
		public static final int linearLayout1=2131296496;  
		public static final int myimages=2131296528;         
		public static final int page_mall_special_checkin_btn=2131296530;        
		public static final int channel1=2131296461;     
		public static final int channel2=2131296463;     
		public static final int channel3=2131296466;     
		public static final int channel4=2131296469;     
		public static final int channel5=2131296472;        
		public static final int item_mall_event_poiname_tv=2131296539;        
		public static final int item_mall_event_title_tv=2131296540;          
		public static final int btn_pp=2131296455;        
		public static final int image=2131296525;                          
		public static final int yhqqrcode_img=2131296538;                  
		public static final int yhq_qrcode=2131296305;                     
		public static final int textView1=2131296462;                      
		public static final int btn_search=2131296277;                     
		public static final int TextView02=2131296460;
		public static final int TextView05=2131296493;
		
		public static final int ET_Mobile_Login=2131296515;
		public static final int ET_yhqNo=2131296520;
		public static final int ImageView01=2131296506;
		public static final int ImageView06=2131296505;
		public static final int LLlqyhqbtn=2131296567;
		public static final int LLyhq_qrcode=2131296551;
		public static final int LLyhqbtn=2131296552;
		public static final int RelativeLayout01=2131296497;
		public static final int TVAbout=2131296459;
		public static final int TextView01=2131296458;
		public static final int TextView0x=2131296523;
		public static final int bmapView=2131296536;
		public static final int btn_bind_qq=2131296275;
		public static final int btn_bind_sina=2131296276;
		public static final int btn_bus_routes=2131296292;
		public static final int btn_cancel=2131296273;
		public static final int btn_collect=2131296293;
		public static final int btn_comment=2131296298;
		public static final int btn_czmm=2131296274;
		public static final int btn_delpic=2131296268;
		public static final int btn_dphz=2131296431;
		public static final int btn_drhz=2131296432;
		public static final int btn_fb=2131296430;
		public static final int btn_fh=2131296436;
		public static final int btn_jrdp=2131296412;
		public static final int btn_keyword=2131296370;
		public static final int btn_ok=2131296272;
		public static final int btn_pictype=2131296269;
		public static final int btn_register=2131296263;
		public static final int btn_right=2131296264;
		public static final int btn_send=2131296290;
		public static final int btn_shake=2131296267;
		public static final int btn_shoot=2131296297;
		public static final int btn_tjdp=2131296429;
		public static final int btn_upload=2131296296;
		public static final int btn_upload_img=2131296294;
		public static final int btn_uploadsdfile=2131296295;
		public static final int btn_wjmm=2131296291;
		public static final int btn_xz=2131296435;
		public static final int btn_xzdp=2131296428;
		public static final int btn_yhq_lq=2131296271;
		public static final int btn_yhq_qrcode=2131296270;
		public static final int btnsmsValid=2131296262;
		public static final int camera_pic=2131296479;
		public static final int chkSaveInfo=2131296517;
		public static final int chkphoto=2131296486;
		public static final int comment_content=2131296373;
		public static final int comment_inputdate=2131296371;
		public static final int comment_inputmember=2131296372;
		public static final int comment_photo=2131296489;
		public static final int connText=2131296359;
		public static final int consume_id=2131296309;
		public static final int corp_name=2131296310;
		public static final int editText1=2131296501;
		public static final int empty=2131296355;
		public static final int emptyProgress=2131296356;
		public static final int emptyText=2131296357;
		public static final int et_address=2131296439;
		public static final int et_comment=2131296362;
		public static final int et_dpaddr=2131296476;
		public static final int et_dpname=2131296475;
		public static final int et_keyword=2131296369;
		public static final int et_mobile=2131296282;
		public static final int et_password=2131296284;
		public static final int et_password_new=2131296285;
		public static final int et_phb=2131296453;
		public static final int et_pictitle=2131296288;
		public static final int et_search=2131296287;
		public static final int et_shopname=2131296438;
		public static final int et_vaildNum=2131296286;
		public static final int filter=2131296278;
		public static final int filter1=2131296279;
		public static final int filter2=2131296280;
		public static final int filter3=2131296281;
		public static final int hfinfo=2131296451;
		public static final int hftime=2131296450;
		public static final int ibMap=2131296513;
		public static final int imageView1=2131296457;
		public static final int imageView2=2131296464;
		public static final int imageView3=2131296467;
		public static final int imageView4=2131296470;
		public static final int imageView5=2131296473;
		public static final int input_date=2131296549;
		public static final int item_mall_event_comefrom_ll=2131296542;
		public static final int item_mall_event_ll=2131296487;
		public static final int iv1=2131296563;
		public static final int iv2=2131296564;
		public static final int iv3=2131296565;
		public static final int iv4=2131296566;
		public static final int iv_1=2131296524;
		public static final int iv_add=2131296437;
		public static final int iv_arrow=2131296488;
		public static final int iv_del=2131296454;
		public static final int iv_hz1=2131296440;
		public static final int iv_hz2=2131296441;
		public static final int iv_hz3=2131296442;
		public static final int iv_hz4=2131296443;
		public static final int iv_hzhdgz=2131296398;
		public static final int iv_jb=2131296444;
		public static final int iv_msdr=2131296396;
		public static final int iv_phbhdgz=2131296397;
		public static final int iv_rqbd=2131296394;
		public static final int iv_rqdp=2131296395;
		public static final int linearLayout2=2131296504;
		public static final int linearLayout3=2131296521;
		public static final int linearLayoutChoice=2131296482;
		public static final int list_count=2131296392;
		public static final int list_item_textview=2131296514;
		public static final int list_state=2131296335;
		public static final int llShopinfo=2131296492;
		public static final int ll_fbxphb=2131296545;
		public static final int ll_pl=2131296415;
		public static final int ll_pl1=2131296416;
		public static final int ll_pl2=2131296417;
		public static final int ll_pl_more=2131296418;
		public static final int ll_rbly=2131296413;
		public static final int ll_replay=2131296449;
		public static final int ll_share=2131296427;
		public static final int ll_wdphb=2131296544;
		public static final int ll_xc=2131296420;
		public static final int ll_xq=2131296522;
		public static final int ll_xzdp=2131296562;
		public static final int llabc=2131296491;
		public static final int llbutton=2131296477;
		public static final int llbutton1=2131296500;
		public static final int llcomment=2131296485;
		public static final int llloc=2131296550;
		public static final int llrecommend=2131296526;
		public static final int llshoot=2131296480;
		public static final int llsql=2131296571;
		public static final int llupload=2131296481;
		public static final int loadingText=2131296358;
		public static final int logo=2131296456;
		public static final int no_result=2131296361;
		public static final int page_common_special_more_special_ll=2131296535;
		public static final int page_common_special_recommend_people_rl=2131296532;
		public static final int page_mall_special_att_ll=2131296534;
		public static final int page_mall_special_collect_tips=2131296531;
		public static final int page_mall_special_detail_date=2131296529;
		public static final int page_mall_special_img_ll=2131296478;
		public static final int page_mall_special_poi_name_ll=2131296259;
		public static final int page_mall_special_poi_name_tv=2131296527;
		public static final int page_special_recommend_people_tv=2131296533;
		public static final int phbmc=2131296399;
		public static final int pic=2131296537;
		public static final int picinput_date=2131296365;
		public static final int picname=2131296363;
		public static final int pictitle=2131296366;
		public static final int pictype=2131296364;
		public static final int pictype_gx=2131296348;
		public static final int pictype_hj=2131296346;
		public static final int pictype_qt=2131296349;
		public static final int pictype_sw=2131296347;
		public static final int plinfo=2131296423;
		public static final int pltime=2131296424;
		public static final int pluser=2131296422;
		public static final int produce_name=2131296327;
		public static final int produce_p_bzq=2131296333;
		public static final int produce_p_kg=2131296330;
		public static final int produce_p_pic=2131296326;
		public static final int produce_p_pl=2131296329;
		public static final int produce_p_ssgs=2131296325;
		public static final int produce_p_sypc=2131296331;
		public static final int produce_p_syrq=2131296332;
		public static final int produce_p_tel=2131296334;
		public static final int produce_price=2131296328;
		public static final int qrcode_img=2131296337;
		public static final int rb_pf=2131296404;
		public static final int relativeLayout1=2131296499;
		public static final int rl_layout=2131296484;
		public static final int rl_pl=2131296419;
		public static final int rl_rbly=2131296414;
		public static final int rlabout=2131296390;
		public static final int rlbdsj=2131296374;
		public static final int rlbtn=2131296568;
		public static final int rlfj=2131296386;
		public static final int rlhelp=2131296388;
		public static final int rllogout=2131296383;
		public static final int rlmyqr=2131296381;
		public static final int rlpush=2131296389;
		public static final int rlwddp=2131296380;
		public static final int rlwdhz=2131296378;
		public static final int rlwdmsphb=2131296376;
		public static final int rlwdmszj=2131296377;
		public static final int rlwdtp=2131296379;
		public static final int rlwdyhq=2131296375;
		public static final int rlxgmm=2131296382;
		public static final int rlyyy=2131296387;
		public static final int shakeImgDown=2131296570;
		public static final int shakeImgUp=2131296569;
		public static final int shop_addr=2131296313;
		public static final int shop_avg_expend=2131296322;
		public static final int shop_bgsj=2131296321;
		public static final int shop_kf_tele=2131296319;
		public static final int shop_logo=2131296312;
		public static final int shop_name=2131296311;
		public static final int shop_recommend=2131296323;
		public static final int shop_telephone=2131296320;
		public static final int shop_traffic=2131296324;
		public static final int shopmenu_cp=2131296316;
		public static final int shopmenu_tp=2131296317;
		public static final int shopmenu_xq=2131296314;
		public static final int shopmenu_yhq=2131296315;
		public static final int shopmenu_zx=2131296318;
		public static final int sort_all=2131296345;
		public static final int sort_bfsy=2131296341;
		public static final int sort_gg=2131296343;
		public static final int sort_hd=2131296344;
		public static final int sort_wsy=2131296338;
		public static final int sort_ygq=2131296340;
		public static final int sort_ysy=2131296339;
		public static final int sort_zx=2131296342;
		public static final int spSXSQ=2131296503;
		public static final int spinnerGender=2131296573;
		public static final int spinnerproduce_type=2131296572;
		public static final int textView2=2131296465;
		public static final int textView3=2131296468;
		public static final int textView4=2131296471;
		public static final int textView5=2131296474;
		public static final int textView6=2131296490;
		public static final int text_content=2131296543;
		public static final int text_detail=2131296541;
		public static final int textview9=2131296546;
		public static final int timeoutButton=2131296360;
		public static final int top_title=2131296405;
		public static final int top_title2=2131296406;
		public static final int topbar_btnReturn=2131296260;
		public static final int topbar_tvTitle=2131296261;
		public static final int tv_date=2131296403;
		public static final int tv_dpsl=2131296402;
		public static final int tv_dpzs=2131296401;
		public static final int tv_drdt=2131296411;
		public static final int tv_drhz=2131296410;
		public static final int tv_logout=2131296385;
		public static final int tv_memo=2131296433;
		public static final int tv_more=2131296445;
		public static final int tv_myinfo=2131296384;
		public static final int tv_nc=2131296407;
		public static final int tv_num=2131296434;
		public static final int tv_oldmobile=2131296283;
		public static final int tv_phb=2131296408;
		public static final int tv_pl=2131296426;
		public static final int tv_push=2131296393;
		public static final int tv_rbly=2131296421;
		public static final int tv_rqzs=2131296400;
		public static final int tv_wypl=2131296425;
		public static final int tv_wzhznum=2131296498;
		public static final int tv_xfdp=2131296409;
		public static final int tv_xg=2131296446;
		public static final int user_logo=2131296447;
		public static final int user_pic=2131296547;
		public static final int usercenter_menu=2131296336;
		public static final int usernick=2131296548;
		public static final int webView2=2131296574;
		public static final int xListView=2131296483;
		public static final int xlistview_footer_content=2131296553;
		public static final int xlistview_footer_hint_textview=2131296555;
		public static final int xlistview_footer_progressbar=2131296554;
		public static final int xlistview_header_arrow=2131296560;
		public static final int xlistview_header_content=2131296556;
		public static final int xlistview_header_hint_textview=2131296558;
		public static final int xlistview_header_progressbar=2131296561;
		public static final int xlistview_header_text=2131296557;
		public static final int xlistview_header_time=2131296559;
		public static final int yhq_expire_date=2131296306;
		public static final int yhq_introduce=2131296308;
		public static final int yhq_name=2131296303;
		public static final int yhq_pic=2131296304;
		public static final int yhq_sydes=2131296307;
		public static final int zx_content=2131296301;
		public static final int zx_id=2131296299;
		public static final int zx_inputdate=2131296302;
		public static final int zx_title=2131296300;
	}
	
	public static final class layout 
	{
		public static final int drhz=2130903061;
		public static final int xlistview_header=2130903148;
		
		public static final int about=2130903040;
		public static final int actionbar=2130903041;
		public static final int actionbar_with_buttons=2130903042;
		public static final int activity_main_tab=2130903043;
		public static final int add_dp=2130903044;
		public static final int buttombar=2130903045;
		public static final int buttombar_add=2130903046;
		public static final int buttombar_gotoshop=2130903047;
		public static final int buttombar_hz=2130903048;
		public static final int buttombar_myyhq=2130903049;
		public static final int buttombar_share=2130903050;
		public static final int buttombar_shop=2130903051;
		public static final int buttombar_with_return=2130903052;
		public static final int camera=2130903053;
		public static final int comment=2130903054;
		public static final int comment_edit=2130903055;
		public static final int comment_list_text=2130903056;
		public static final int country=2130903057;
		public static final int cpdetail=2130903058;
		public static final int cplist_text=2130903059;
		public static final int dpphbdp=2130903060;
		public static final int empty_result=2130903062;
		public static final int fbmsphb=2130903063;
		public static final int footer_loading=2130903064;
		public static final int history=2130903065;
		public static final int home=2130903066;
		public static final int hqjyz=2130903067;
		public static final int hzhdgz=2130903068;
		public static final int include_show_yhq=2130903069;
		public static final int keyword=2130903070;
		public static final int list_count_detail=2130903071;
		public static final int list_divider_discount_detail=2130903072;
		public static final int list_empty=2130903073;
		public static final int list_item=2130903074;
		public static final int list_item_filter_bar=2130903075;
		public static final int login=2130903076;
		public static final int lqyhq=2130903077;
		public static final int lv1=2130903078;
		public static final int lv10=2130903079;
		public static final int lv11=2130903080;
		public static final int lv1_rqdplb_text=2130903081;
		public static final int lv1_rqmsphb_text=2130903082;
		public static final int lv1_wdmsphbdp_text=2130903083;
		public static final int lv2=2130903084;
		public static final int lv2_msdrb_text=2130903085;
		public static final int lv2_trmsphbdp_text=2130903086;
		public static final int lv3=2130903087;
		public static final int lv4=2130903088;
		public static final int lv5=2130903089;
		public static final int lv6=2130903090;
		public static final int lv7=2130903091;
		public static final int lv7_wddphz_text=2130903092;
		public static final int lv8=2130903093;
		public static final int lv8_wddphz_text=2130903094;
		public static final int lv9=2130903095;
		public static final int near_cp_text=2130903096;
		public static final int near_sh_text=2130903097;
		public static final int near_yhq_text=2130903098;
		public static final int nearlist=2130903099;
		public static final int phbdpxq=2130903100;
		public static final int phbhdgz=2130903101;
		public static final int pics_text=2130903102;
		public static final int picslist=2130903103;
		public static final int pllist_text=2130903104;
		public static final int popview=2130903105;
		public static final int qq_reg_bind=2130903106;
		public static final int qq_reg_main=2130903107;
		public static final int qq_reg_reg=2130903108;
		public static final int register=2130903109;
		public static final int search_title=2130903110;
		public static final int shcp=2130903111;
		public static final int shdetail=2130903112;
		public static final int show_yhq_detail=2130903113;
		public static final int showmap=2130903114;
		public static final int showpic=2130903115;
		public static final int showyhqqrcode=2130903116;
		public static final int shtp=2130903117;
		public static final int shyhq=2130903118;
		public static final int shzx=2130903119;
		public static final int splash=2130903120;
		public static final int sub_menu=2130903121;
		public static final int submenu_text=2130903122;
		public static final int top_title1=2130903123;
		public static final int top_title2=2130903124;
		public static final int top_title3=2130903125;
		public static final int top_title4=2130903126;
		public static final int top_title5=2130903127;
		public static final int topbar_no_return=2130903128;
		public static final int topbar_with_return=2130903129;
		public static final int tpdetail=2130903130;
		public static final int tplist_text=2130903131;
		public static final int user_pic_text=2130903132;
		public static final int usercenter_bindmobile=2130903133;
		public static final int usercenter_changepassword=2130903134;
		public static final int usercenter_main=2130903135;
		public static final int usercenter_main_text=2130903136;
		public static final int usercenter_mycomment=2130903137;
		public static final int usercenter_mycomment_text=2130903138;
		public static final int usercenter_mypics=2130903139;
		public static final int usercenter_mypics_text=2130903140;
		public static final int usercenter_myyhqdetail=2130903141;
		public static final int usercenter_myyhqlist=2130903142;
		public static final int usercenter_myyhqlist_text=2130903143;
		public static final int usercenter_showqrcode=2130903144;
		public static final int wjmm=2130903145;
		public static final int xjmsphb=2130903146;
		public static final int xlistview_footer=2130903147;
		public static final int xzdp=2130903149;
		public static final int yhq_his_list_text=2130903150;
		public static final int yhqdetail=2130903151;
		public static final int yhqlist_text=2130903152;
		public static final int yyy=2130903153;
		public static final int zx_detail=2130903154;
		public static final int zx_list=2130903155;
		public static final int zx_list_text=2130903156;
	}
	
	public static final class raw 
	{
		public static final int o2o_view_history=2131034112;
		public static final int shake=2131034113;
	}
	
	public static final class string 
	{
		public static final int page_special_collect_spe=2131361827;
		public static final int page_special_collect_tips=2131361828;
		public static final int page_special_recommend=2131361829;
		public static final int page_special_here_more=2131361830;
		public static final int usercenter=2131361831;
		public static final int usercenter_wsy=2131361832;
		public static final int usercenter_ysy=2131361833;
		public static final int usercenter_ygq=2131361834; 
		public static final int usercenter_bfsy=2131361835; 
		
		public static final int zx_detail = 2131361837;
		
		public static final int zx_list=2131361836;
		
		public static final int about_o2o=2131361793;
		
		public static final int app_name=2131361792;
		public static final int bind=2131361814;
		public static final int bind_Sina=2131361802;
		public static final int bind_qq=2131361801;
		public static final int loading=2131361855;
		public static final int networkerror=2131361856;
		public static final int usercenter_wddp=2131361861;
		
		public static final int usercenter_wdtp=2131361860;
		
		public static final int usercenter_about=2131361866;
		
		public static final int actionbar_yhqdetail=2131361826;
		public static final int actionbar_yhqlist=2131361825;
		public static final int bindmobile=2131361824;
		public static final int btn_delpic=2131361822;
		public static final int btn_ok=2131361815;
		public static final int btn_pictype=2131361823;
		public static final int btn_register=2131361809;
		public static final int btn_shoot=2131361820;
		public static final int btn_upload=2131361818;
		public static final int btn_uploadsdfile=2131361819;
		public static final int btn_yhq_lq=2131361807;
		public static final int btn_yhq_qrcode=2131361806;
		public static final int category_cp=2131361852;
		public static final int category_mine=2131361854;
		public static final int category_sh=2131361851;
		public static final int category_yhq=2131361850;
		public static final int category_zx=2131361853;
		public static final int changepassword=2131361803;
		public static final int comment=2131361871;
		public static final int comment_edit=2131361872;
		public static final int condition=2131361883;
		public static final int cp_detail=2131361842;
		public static final int cp_list=2131361839;
		public static final int czmm=2131361817;
		public static final int distance=2131361882;
		public static final int edit=2131361813;
		public static final int home=2131361795;
		public static final int hot_search=2131361869;
		public static final int list_timeout_button=2131361857;
		public static final int login=2131361796;
		public static final int myinfo=2131361799;
		public static final int mypic=2131361808;
		public static final int myqrcode=2131361804;
		public static final int myyhqlist=2131361805;
		public static final int noresult=2131361870;
		public static final int pictype_gx=2131361880;
		public static final int pictype_hj=2131361878;
		public static final int pictype_qt=2131361881;
		public static final int pictype_sw=2131361879;
		public static final int register=2131361800;
		public static final int search_hit=2131361867;
		public static final int search_text=2131361868;
		public static final int sel_SXSQ=2131361812;
		public static final int sh_detail=2131361843;
		public static final int sh_list=2131361838;
		public static final int shootandupload=2131361821;
		public static final int shopmenu_cp=2131361875;
		public static final int shopmenu_tp=2131361876;
		public static final int shopmenu_xq=2131361873;
		public static final int shopmenu_yhq=2131361874;
		public static final int shopmenu_zx=2131361877;
		public static final int showlogin=2131361797;
		public static final int showlogout=2131361798;
		public static final int showmap=2131361810;
		public static final int smsvalid=2131361811;
		public static final int tp_detail=2131361841;
		public static final int tp_list=2131361840;
		public static final int usercenter_bdsj=2131361858;
		public static final int usercenter_fj=2131361864;
		public static final int usercenter_myqr=2131361862;
		public static final int usercenter_wdyhq=2131361859;
		public static final int usercenter_xgmm=2131361863;
		public static final int usercenter_yyy=2131361865;
		public static final int version_check=2131361794;
		public static final int wjmm=2131361816;
		public static final int xlistview_footer_hint_normal=2131361889;
		public static final int xlistview_footer_hint_ready=2131361890;
		public static final int xlistview_header_hint_loading=2131361887;
		public static final int xlistview_header_hint_normal=2131361885;
		public static final int xlistview_header_hint_ready=2131361886;
		public static final int xlistview_header_last_time=2131361888;
		public static final int yhq_detail=2131361845;
		public static final int yhq_history=2131361884;
		public static final int yhq_list=2131361844;
		public static final int zx_all=2131361846;
		public static final int zx_gg=2131361849;
		public static final int zx_hd=2131361848;
		public static final int zx_zx=2131361847;
	}
	
	public static final class style 
	{
		public static final int Button=2131427368;
		public static final int Button_GreyFilter=2131427372;
		public static final int Button_GreySearch=2131427373;
		public static final int Button_Input=2131427374;
		public static final int Button_Return=2131427370;
		public static final int Button_Search=2131427369;
		public static final int Button_Split=2131427371;
		public static final int ImageListItem=2131427357;
		public static final int Panel=2131427358;
		public static final int Panel_ButtomTitle=2131427361;
		public static final int Panel_Content=2131427359;
		public static final int Panel_Split=2131427362;
		public static final int Panel_Title=2131427360;
		public static final int SpecialDetailPoiName=2131427356;
		public static final int TextView=2131427363;
		public static final int TextView_Content=2131427366;
		public static final int TextView_Subtitle=2131427365;
		public static final int TextView_Title=2131427364;
		public static final int activity_title_text=2131427375;
		public static final int cancelButton=2131427330;
		public static final int channel_type_style=2131427377;
		public static final int checkinButton=2131427340;
		public static final int cjphbButton=2131427334;
		public static final int czmmButton=2131427343;
		public static final int delpicButton=2131427348;
		public static final int fbButton=2131427337;
		public static final int fhButton=2131427339;
		public static final int hqjyzButton=2131427336;
		public static final int jrdpButton=2131427331;
		public static final int loginButton=2131427346;
		public static final int main_tab_but_linear=2131427376;
		public static final int okButton=2131427345;
		public static final int pictypeButton=2131427349;
		public static final int ppButton=2131427332;
		public static final int qq_bindButton=2131427355;
		public static final int ratingBar_big=2131427328;
		public static final int ratingBar_small=2131427329;
		public static final int regButton=2131427342;
		public static final int registerButton=2131427344;
		public static final int shootButton=2131427353;
		public static final int smsvalidButton=2131427341;
		public static final int text_12_ffffff=2131427378;
		public static final int text_selected=2131427367;
		public static final int tjdpButton=2131427333;
		public static final int uploadButton=2131427352;
		public static final int uploadSDFileButton=2131427354;
		public static final int wjmmButton=2131427347;
		public static final int xzButton=2131427338;
		public static final int xzdpButton=2131427335;
		public static final int yhq_lqButton=2131427351;
		public static final int yhq_qrcodeButton=2131427350;
	}


}
