package com.bratebex.listen;

public final class R {
  private R() {}

  public static final class anim {
    public static int slide_in_left = 2130772017;

    public static int slide_in_right = 2130772018;

    public static int slide_out_left = 2130772022;

    public static int slide_out_right = 2130772024;

    public static int transition_nothing = 2130772030;

    public static int transition_slide_down = 2130772031;

    public static int transition_slide_up = 2130772032;

    private anim() {}
  }

  public static final class attr {
    public static int mdActiveIndicator = 2130969436;

    public static int mdAllowIndicatorAnimation = 2130969437;

    public static int mdContentBackground = 2130969438;

    public static int mdDrawOverlay = 2130969439;

    public static int mdDrawerClosedUpContentDescription = 2130969440;

    public static int mdDrawerOpenUpContentDescription = 2130969441;

    public static int mdDropShadow = 2130969442;

    public static int mdDropShadowColor = 2130969443;

    public static int mdDropShadowEnabled = 2130969444;

    public static int mdDropShadowSize = 2130969445;

    public static int mdMaxAnimationDuration = 2130969446;

    public static int mdMenuBackground = 2130969447;

    public static int mdMenuSize = 2130969448;

    public static int mdPosition = 2130969449;

    public static int mdSlideDrawable = 2130969450;

    public static int mdTouchBezelSize = 2130969451;

    public static int menuDrawerStyle = 2130969472;

    public static int textFont = 2130969832;

    private attr() {}
  }

  public static final class bool {
    public static int ga_autoActivityTracking = 2131034117;

    public static int ga_reportUncaughtExceptions = 2131034118;

    private bool() {}
  }

  public static final class color {
    public static int BG = 2131099648;

    public static int BoxSetBackground = 2131099649;

    public static int BoxSetDescriptionText = 2131099650;

    public static int BoxSetItemAvailableText = 2131099651;

    public static int BoxSetItemBackground = 2131099652;

    public static int BoxSetItemDurationText = 2131099653;

    public static int BoxSetItemSubtitleText = 2131099654;

    public static int BoxSetItemTitleText = 2131099655;

    public static int BoxSetProgressBackground = 2131099656;

    public static int BoxSetTitleText = 2131099657;

    public static int CarBG = 2131099658;

    public static int CarButtons = 2131099659;

    public static int CarHeaderBG = 2131099660;

    public static int CarWhite = 2131099661;

    public static int Controls1 = 2131099662;

    public static int Controls2 = 2131099663;

    public static int ControlsBG = 2131099664;

    public static int LinkColor = 2131099665;

    public static int LoginText = 2131099666;

    public static int MenuBG = 2131099667;

    public static int MenuDivider = 2131099668;

    public static int MenuModeBG = 2131099669;

    public static int MenuText = 2131099670;

    public static int NightBG = 2131099671;

    public static int NightControls1 = 2131099672;

    public static int NightControls2 = 2131099673;

    public static int NightControlsBG = 2131099674;

    public static int NightFG = 2131099675;

    public static int NightHeaderBG = 2131099676;

    public static int NightWhite = 2131099677;

    public static int ShareFacebook = 2131099678;

    public static int ShareMessenger = 2131099679;

    public static int ShareTwitter = 2131099680;

    public static int ShareWhatsapp = 2131099681;

    public static int White = 2131099682;

    public static int abs_alarm_button_idle = 2131099708;

    public static int abs_alarm_button_selected = 2131099709;

    public static int abs_alarm_button_text_idle = 2131099710;

    public static int abs_alarm_button_text_selected = 2131099711;

    public static int abs_alarm_no_alarm_background = 2131099712;

    public static int abs_alarm_no_alarm_text = 2131099713;

    public static int abs_background_grey = 2131099714;

    public static int abs_button_grey = 2131099715;

    public static int abs_button_grey_selected = 2131099716;

    public static int abs_controls_grey = 2131099717;

    public static int abs_menu_divider = 2131099718;

    public static int abs_menu_grey = 2131099719;

    public static int abs_nighttime_controls_background_grey = 2131099720;

    public static int abs_password_error_background = 2131099721;

    public static int abs_purple = 2131099722;

    public static int abs_semi_transparent = 2131099723;

    public static int abs_semi_transparent_button_idle = 2131099724;

    public static int abs_semi_transparent_button_selected = 2131099725;

    public static int abs_text_grey = 2131099726;

    public static int accent = 2131099727;

    public static int audibles_cta_grey_border = 2131099732;

    public static int audibles_cta_grey_text = 2131099733;

    public static int audibles_gradient_end = 2131099734;

    public static int audibles_gradient_start = 2131099735;

    public static int background = 2131099736;

    public static int black = 2131099741;

    public static int cast_intro_overlay = 2131099771;

    public static int dark_text = 2131099812;

    public static int divider = 2131099855;

    public static int edit_text_back = 2131099856;

    public static int edit_text_error_back = 2131099857;

    public static int edit_text_underline = 2131099858;

    public static int expired_semi_transparent = 2131099869;

    public static int generic_button_text_color = 2131099872;

    public static int green = 2131099874;

    public static int grey_333 = 2131099875;

    public static int grey_555 = 2131099876;

    public static int grey_777 = 2131099877;

    public static int grey_8a = 2131099878;

    public static int grey_9a = 2131099879;

    public static int grey_ccc = 2131099880;

    public static int grey_eb = 2131099881;

    public static int grey_ef = 2131099882;

    public static int heading_background = 2131099883;

    public static int listentheme_color = 2131099886;

    public static int main_first_run_background = 2131100322;

    public static int md__defaultBackground = 2131100487;

    public static int more_stations_background = 2131100488;

    public static int more_stations_card_background = 2131100489;

    public static int more_stations_header = 2131100490;

    public static int more_stations_toolbar = 2131100491;

    public static int my_list_tab_divider = 2131100564;

    public static int my_list_tab_selected_text = 2131100565;

    public static int my_list_tab_unselected_text = 2131100566;

    public static int nav_bar_gradient_end = 2131100567;

    public static int nav_bar_gradient_start = 2131100568;

    public static int now_playing_live_background = 2131100574;

    public static int onboarding_button_disabled = 2131100575;

    public static int onboarding_button_enabled = 2131100576;

    public static int onboarding_button_text_disabled = 2131100577;

    public static int onboarding_button_text_enabled = 2131100578;

    public static int orange = 2131100579;

    public static int overscroll = 2131100580;

    public static int panel_background = 2131100581;

    public static int premium_gold = 2131100582;

    public static int preview_title_background = 2131100583;

    public static int primary = 2131100584;

    public static int primaryDark = 2131100585;

    public static int progress_bar_red = 2131100594;

    public static int progress_circle_green = 2131100595;

    public static int red = 2131100608;

    public static int shadow_color = 2131100615;

    public static int show_gradient_end = 2131100616;

    public static int show_gradient_start = 2131100617;

    public static int sleep_green_button_background = 2131100618;

    public static int sleep_green_button_text = 2131100619;

    public static int sleep_grey_button_background = 2131100620;

    public static int sleep_grey_button_text = 2131100621;

    public static int sleep_red_button_background = 2131100622;

    public static int sleep_red_button_text = 2131100623;

    public static int station_row_gradient_end = 2131100624;

    public static int station_row_gradient_start = 2131100625;

    public static int subscriptions_filter_title = 2131100626;

    public static int transparent = 2131100639;

    public static int transparent_20pct = 2131100640;

    public static int transparent_60pct = 2131100641;

    public static int transparent_80pct = 2131100642;

    public static int transparent_90pct = 2131100643;

    public static int video_button_gradient_end = 2131100646;

    public static int video_button_gradient_start = 2131100647;

    public static int white = 2131100648;

    public static int white_transparent_40pct = 2131100649;

    public static int white_transparent_80pct = 2131100650;

    public static int window_background = 2131100651;

    public static int yellow = 2131100652;

    private color() {}
  }

  public static final class dimen {
    public static int ad_height = 2131165265;

    public static int ad_width = 2131165266;

    public static int alexa_promotion_device_height = 2131165267;

    public static int alexa_promotion_logo_height = 2131165268;

    public static int audibles_audible_button_radius = 2131165270;

    public static int audibles_audible_button_size = 2131165271;

    public static int audibles_audible_divider_height = 2131165272;

    public static int audibles_audible_height = 2131165273;

    public static int audibles_audible_play_size = 2131165274;

    public static int audibles_audible_text_right_margin = 2131165275;

    public static int audibles_cta_button_border_width = 2131165276;

    public static int audibles_cta_button_height = 2131165277;

    public static int audibles_cta_button_radius = 2131165278;

    public static int audibles_drop_shadow_height = 2131165279;

    public static int audibles_image_height = 2131165280;

    public static int audibles_tab_height = 2131165281;

    public static int audibles_tab_width = 2131165282;

    public static int browser_progress_height = 2131165285;

    public static int button_height = 2131165286;

    public static int car_mode_button_padding = 2131165287;

    public static int car_mode_button_padding_land = 2131165288;

    public static int car_mode_card_size = 2131165289;

    public static int car_mode_card_size_land = 2131165290;

    public static int car_mode_play_button_size = 2131165291;

    public static int car_mode_play_button_size_land = 2131165292;

    public static int car_mode_spinner_size = 2131165293;

    public static int car_mode_volume_button_size = 2131165294;

    public static int car_mode_volume_button_size_land = 2131165295;

    public static int card_corner_radius = 2131165296;

    public static int card_elevation = 2131165297;

    public static int controls_button_height = 2131165358;

    public static int controls_button_padding = 2131165359;

    public static int controls_button_width = 2131165360;

    public static int controls_height = 2131165361;

    public static int controls_spinner_padding = 2131165362;

    public static int corner_radius = 2131165363;

    public static int default_button_height = 2131165365;

    public static int default_button_margin = 2131165366;

    public static int default_edit_text_height = 2131165367;

    public static int default_header_text_size = 2131165368;

    public static int default_large_header_text_size = 2131165369;

    public static int default_large_margin = 2131165370;

    public static int default_large_text_size = 2131165371;

    public static int default_large_top_padding = 2131165372;

    public static int default_line_spacing_extra = 2131165373;

    public static int default_logo_height = 2131165374;

    public static int default_logo_width = 2131165375;

    public static int default_margin = 2131165376;

    public static int default_padding = 2131165377;

    public static int default_small_margin = 2131165378;

    public static int default_small_text_size = 2131165379;

    public static int default_text_button_text_size = 2131165380;

    public static int default_text_size = 2131165381;

    public static int default_very_small_text_size = 2131165382;

    public static int divider_height = 2131165433;

    public static int divider_thin_height = 2131165434;

    public static int divider_width = 2131165435;

    public static int edit_text_height = 2131165436;

    public static int edit_text_hint_margin = 2131165437;

    public static int episode_preview_background_margin_top = 2131165438;

    public static int episode_preview_button_size = 2131165439;

    public static int episode_preview_button_width = 2131165440;

    public static int episode_preview_height = 2131165441;

    public static int episode_preview_image_margin_top = 2131165442;

    public static int episode_preview_image_size = 2131165443;

    public static int episode_preview_later_button_width = 2131165444;

    public static int episode_preview_play_button_size = 2131165445;

    public static int episode_preview_play_premium_button_size = 2131165446;

    public static int episode_preview_progress_size = 2131165447;

    public static int episode_preview_title_margin_top = 2131165448;

    public static int font_10px = 2131165487;

    public static int font_12px = 2131165488;

    public static int font_13px = 2131165489;

    public static int font_14px = 2131165490;

    public static int font_15px = 2131165491;

    public static int font_16px = 2131165492;

    public static int font_17px = 2131165493;

    public static int font_18px = 2131165494;

    public static int font_19px = 2131165495;

    public static int font_20px = 2131165496;

    public static int font_22px = 2131165497;

    public static int font_24px = 2131165498;

    public static int font_28px = 2131165499;

    public static int font_32px = 2131165500;

    public static int font_96px = 2131165501;

    public static int font_9px = 2131165502;

    public static int form_check_height = 2131165503;

    public static int form_check_width = 2131165504;

    public static int home_continue_listening_height = 2131165512;

    public static int home_continue_listening_width = 2131165513;

    public static int home_promo_button_height = 2131165514;

    public static int home_promo_button_icon_size = 2131165515;

    public static int home_promo_height = 2131165516;

    public static int home_promo_image_height = 2131165517;

    public static int home_promo_top_image_height = 2131165518;

    public static int home_station_divider_width = 2131165519;

    public static int home_station_height = 2131165520;

    public static int home_station_logo_height = 2131165521;

    public static int home_station_logo_left_margin = 2131165522;

    public static int home_station_more_size = 2131165523;

    public static int home_station_playing_size = 2131165524;

    public static int instream_ad_height = 2131165525;

    public static int instream_ad_width = 2131165526;

    public static int intro_logo_margin = 2131165527;

    public static int large_size = 2131165531;

    public static int later_button_height = 2131165532;

    public static int later_on_demand_icon_button_size = 2131165533;

    public static int later_on_demand_image_size = 2131165534;

    public static int later_play_all_button_corner_radius = 2131165535;

    public static int later_play_all_button_height = 2131165536;

    public static int later_remove_selected_icon_button_size = 2131165537;

    public static int later_text_icon_height = 2131165538;

    public static int later_text_icon_width = 2131165539;

    public static int line_width = 2131165540;

    public static int listen_progress_corner_radius = 2131165541;

    public static int listen_progress_height = 2131165542;

    public static int login_image_height = 2131165543;

    public static int login_logo_margin_top = 2131165544;

    public static int login_logo_top_margin = 2131165545;

    public static int login_password_check_height = 2131165546;

    public static int login_password_check_width = 2131165547;

    public static int login_premium_bar_top_margin = 2131165548;

    public static int login_premium_bar_width = 2131165549;

    public static int login_premium_icon_size = 2131165550;

    public static int main_navbar_height = 2131165939;

    public static int main_navbar_icon_bottom_padding = 2131165940;

    public static int main_navbar_icon_height = 2131165941;

    public static int main_navbar_icon_top_padding = 2131165942;

    public static int main_navbar_icon_width = 2131165943;

    public static int main_navbar_text_bottom_padding = 2131165944;

    public static int main_navbar_text_height = 2131165945;

    public static int main_toolbar_image_width = 2131165946;

    public static int medium_size = 2131165988;

    public static int migration_app_icon_size = 2131165989;

    public static int more_stations_station_height = 2131165990;

    public static int more_stations_title_left_margin = 2131165991;

    public static int my_list_audible_height = 2131166206;

    public static int my_list_delete_button_size = 2131166207;

    public static int my_list_image_size = 2131166208;

    public static int my_list_title_height = 2131166209;

    public static int now_playing_control_padding = 2131166225;

    public static int now_playing_controls_button_height = 2131166226;

    public static int now_playing_controls_button_width = 2131166227;

    public static int now_playing_controls_height = 2131166228;

    public static int now_playing_controls_play_button_size = 2131166229;

    public static int now_playing_controls_spinner_size = 2131166230;

    public static int now_playing_generic_button_size = 2131166231;

    public static int now_playing_live_corner_radius = 2131166232;

    public static int now_playing_live_size = 2131166233;

    public static int now_playing_logo_padding = 2131166234;

    public static int now_playing_play_button_size = 2131166235;

    public static int now_playing_podcast_image_size = 2131166236;

    public static int now_playing_podcast_info_height = 2131166237;

    public static int now_playing_premium_icon_size = 2131166238;

    public static int now_playing_related_audible_height = 2131166239;

    public static int now_playing_related_audible_width = 2131166240;

    public static int now_playing_related_height = 2131166241;

    public static int now_playing_seek_bar_height = 2131166242;

    public static int now_playing_seek_thumb_size = 2131166243;

    public static int now_playing_tracklist_button_size = 2131166244;

    public static int podcasts_text_height = 2131166245;

    public static int premium_benefit_header_image_height = 2131166246;

    public static int premium_benefit_header_min_height = 2131166247;

    public static int premium_benefit_image_size = 2131166248;

    public static int premium_benefit_radius = 2131166249;

    public static int premium_dialog_benefits_margin_top = 2131166250;

    public static int premium_dialog_carousel_height = 2131166251;

    public static int premium_dialog_carousel_icon_size = 2131166252;

    public static int premium_dialog_generic_benefits_margin_top = 2131166253;

    public static int premium_dialog_generic_icon_size = 2131166254;

    public static int premium_dialog_generic_margin_top = 2131166255;

    public static int premium_dialog_header_height = 2131166256;

    public static int premium_dialog_header_icon_size = 2131166257;

    public static int premium_dialog_icon_size = 2131166258;

    public static int premium_dialog_margin_top = 2131166259;

    public static int premium_dialog_title_icon_size = 2131166260;

    public static int premium_multi_package_radius = 2131166261;

    public static int premium_multi_package_thickness = 2131166262;

    public static int progress_spinner_height = 2131166263;

    public static int progress_spinner_width = 2131166264;

    public static int question_circle_size = 2131166265;

    public static int quite_large_size = 2131166266;

    public static int quite_very_large_size = 2131166267;

    public static int region_card_height = 2131166268;

    public static int region_logo_height = 2131166269;

    public static int region_station_height = 2131166270;

    public static int regular_size = 2131166271;

    public static int search_audible_button_height = 2131166272;

    public static int search_button_image_size = 2131166273;

    public static int search_show_button_height = 2131166274;

    public static int search_station_button_height = 2131166275;

    public static int settings_button_height = 2131166276;

    public static int show_height = 2131166277;

    public static int show_highlighted_height = 2131166278;

    public static int show_highlighted_row_height = 2131166279;

    public static int show_highlighted_row_image_width = 2131166280;

    public static int show_highlighted_small_size = 2131166281;

    public static int sign_in_button_text_max_width = 2131166282;

    public static int small_size = 2131166283;

    public static int sort_arrow_height = 2131166284;

    public static int sort_arrow_width = 2131166285;

    public static int spinner_height = 2131166286;

    public static int station_more_button_height = 2131166287;

    public static int station_more_button_image_size = 2131166288;

    public static int station_more_button_margin_top = 2131166289;

    public static int station_more_image_size = 2131166290;

    public static int station_more_margin_left = 2131166291;

    public static int station_more_margin_right = 2131166292;

    public static int station_more_margin_top = 2131166293;

    public static int statusbar_station_newitem_corner_radius = 2131166294;

    public static int subscription_height = 2131166295;

    public static int subscription_image_size = 2131166296;

    public static int subscription_new_activity_size = 2131166297;

    public static int subscriptions_filter_height = 2131166298;

    public static int subscriptions_filter_image_size = 2131166299;

    public static int success_tick_height = 2131166300;

    public static int success_tick_width = 2131166301;

    public static int text_shadow_dx = 2131166302;

    public static int text_shadow_dy = 2131166303;

    public static int text_shadow_radius = 2131166304;

    public static int title_height = 2131166305;

    public static int toolbar_elevation = 2131166306;

    public static int track_height = 2131166315;

    public static int very_large_size = 2131166316;

    public static int very_small_size = 2131166317;

    public static int very_very_large_size = 2131166318;

    public static int video_event_button_width = 2131166319;

    public static int video_event_height = 2131166320;

    public static int video_event_image_height = 2131166321;

    public static int video_event_image_width = 2131166322;

    public static int video_event_live_button_height = 2131166323;

    public static int video_event_live_button_icon_height = 2131166324;

    public static int video_event_live_button_icon_width = 2131166325;

    public static int video_event_live_button_width = 2131166326;

    public static int video_event_title_height = 2131166327;

    public static int video_highlight_height = 2131166328;

    public static int video_od_event_height = 2131166329;

    private dimen() {}
  }

  public static final class drawable {
    public static int add_list = 2131230846;

    public static int add_to_playlist = 2131230847;

    public static int added_list = 2131230848;

    public static int airplay = 2131230851;

    public static int alexa_device = 2131230854;

    public static int alexa_logo = 2131230855;

    public static int amazon_linked = 2131230856;

    public static int anim_add_later = 2131230857;

    public static int anim_down_arrow = 2131230858;

    public static int anim_event_live = 2131230859;

    public static int anim_live_pulse = 2131230860;

    public static int anim_live_pulse_white = 2131230861;

    public static int audible_play_background = 2131230862;

    public static int audio = 2131230863;

    public static int back_30 = 2131230866;

    public static int back_new = 2131230867;

    public static int background_migration_app_info = 2131230868;

    public static int bauer_icon_alert_tick = 2131230869;

    public static int bauer_login_bg = 2131230870;

    public static int bauer_splash_logo = 2131230871;

    public static int black_border_button_ripple_selector = 2131230872;

    public static int black_border_button_selector = 2131230873;

    public static int bookmark = 2131230876;

    public static int bookmarked = 2131230877;

    public static int browser = 2131230878;

    public static int button_black_border = 2131230888;

    public static int button_premium_multi_benefit_bottom = 2131230889;

    public static int button_premium_multi_benefit_top = 2131230890;

    public static int button_premium_multi_border_selected = 2131230891;

    public static int button_premium_multi_border_unselected = 2131230892;

    public static int button_premium_multi_selected = 2131230893;

    public static int button_premium_multi_unselected = 2131230894;

    public static int button_show_cta_border = 2131230895;

    public static int button_show_cta_fill = 2131230896;

    public static int car_mode = 2131230897;

    public static int car_mode_next = 2131230898;

    public static int car_mode_pause = 2131230899;

    public static int car_mode_play = 2131230900;

    public static int car_mode_previous = 2131230901;

    public static int car_mode_stop = 2131230902;

    public static int car_view = 2131230903;

    public static int circle_gender_question = 2131230962;

    public static int circle_gold = 2131230963;

    public static int circle_gold_blank = 2131230964;

    public static int circle_new_activity = 2131230965;

    public static int circle_new_activity_unselected = 2131230966;

    public static int circle_subscription_filter = 2131230967;

    public static int circle_white = 2131230968;

    public static int clock_icon = 2131230969;

    public static int close = 2131230970;

    public static int close_background = 2131230972;

    public static int close_new = 2131230973;

    public static int close_toolbar = 2131230974;

    public static int close_with_padding = 2131230975;

    public static int coming_up = 2131230976;

    public static int competition = 2131230996;

    public static int crown_and_title = 2131230997;

    public static int crown_gold = 2131230998;

    public static int delete = 2131231001;

    public static int down_arrow = 2131231007;

    public static int down_arrow_00 = 2131231008;

    public static int down_arrow_01 = 2131231009;

    public static int down_arrow_02 = 2131231010;

    public static int down_arrow_03 = 2131231011;

    public static int down_arrow_04 = 2131231012;

    public static int down_arrow_05 = 2131231013;

    public static int down_arrow_06 = 2131231014;

    public static int down_arrow_07 = 2131231015;

    public static int down_arrow_08 = 2131231016;

    public static int down_arrow_09 = 2131231017;

    public static int down_arrow_10 = 2131231018;

    public static int down_arrow_11 = 2131231019;

    public static int down_arrow_12 = 2131231020;

    public static int down_arrow_13 = 2131231021;

    public static int down_arrow_14 = 2131231022;

    public static int down_arrow_15 = 2131231023;

    public static int down_arrow_16 = 2131231024;

    public static int down_arrow_17 = 2131231025;

    public static int down_arrow_18 = 2131231026;

    public static int down_arrow_19 = 2131231027;

    public static int down_arrow_20 = 2131231028;

    public static int down_arrow_21 = 2131231029;

    public static int down_arrow_22 = 2131231030;

    public static int down_arrow_23 = 2131231031;

    public static int down_arrow_24 = 2131231032;

    public static int down_arrow_25 = 2131231033;

    public static int down_arrow_26 = 2131231034;

    public static int down_arrow_27 = 2131231035;

    public static int down_arrow_28 = 2131231036;

    public static int down_arrow_29 = 2131231037;

    public static int down_arrow_30 = 2131231038;

    public static int down_arrow_31 = 2131231039;

    public static int down_arrow_32 = 2131231040;

    public static int down_arrow_33 = 2131231041;

    public static int down_arrow_34 = 2131231042;

    public static int down_arrow_35 = 2131231043;

    public static int down_arrow_36 = 2131231044;

    public static int down_arrow_37 = 2131231045;

    public static int down_arrow_38 = 2131231046;

    public static int download = 2131231047;

    public static int download_v2 = 2131231048;

    public static int download_v3 = 2131231049;

    public static int episode_preview_share_android = 2131231052;

    public static int event_live_01 = 2131231053;

    public static int event_live_02 = 2131231054;

    public static int event_live_03 = 2131231055;

    public static int event_live_04 = 2131231056;

    public static int event_live_05 = 2131231057;

    public static int external_link = 2131231137;

    public static int favourite = 2131231142;

    public static int favourite_added = 2131231143;

    public static int gradient_audibles = 2131231146;

    public static int gradient_nav_bar = 2131231147;

    public static int gradient_premium_banner = 2131231148;

    public static int gradient_premium_dialog = 2131231149;

    public static int gradient_premium_multi_bottom = 2131231150;

    public static int gradient_premium_multi_top = 2131231151;

    public static int gradient_show = 2131231152;

    public static int gradient_station_row = 2131231153;

    public static int gradient_video_button = 2131231154;

    public static int header_crown = 2131231155;

    public static int home_menu = 2131231156;

    public static int home_menu_aa = 2131231157;

    public static int home_menu_mobile = 2131231158;

    public static int ic_clear = 2131231187;

    public static int ic_premium_close = 2131231447;

    public static int ic_premium_crown = 2131231448;

    public static int ic_premium_success = 2131231449;

    public static int ic_premium_tick = 2131231450;

    public static int ic_search = 2131231459;

    public static int info = 2131231495;

    public static int later_added_00 = 2131231496;

    public static int later_added_01 = 2131231497;

    public static int later_added_02 = 2131231498;

    public static int later_added_03 = 2131231499;

    public static int later_added_04 = 2131231500;

    public static int later_added_05 = 2131231501;

    public static int later_added_06 = 2131231502;

    public static int later_added_07 = 2131231503;

    public static int later_added_08 = 2131231504;

    public static int later_added_09 = 2131231505;

    public static int later_added_10 = 2131231506;

    public static int later_added_11 = 2131231507;

    public static int later_added_12 = 2131231508;

    public static int later_added_13 = 2131231509;

    public static int later_added_14 = 2131231510;

    public static int later_added_15 = 2131231511;

    public static int later_added_16 = 2131231512;

    public static int later_added_17 = 2131231513;

    public static int later_added_18 = 2131231514;

    public static int later_added_19 = 2131231515;

    public static int later_added_20 = 2131231516;

    public static int later_added_21 = 2131231517;

    public static int later_added_22 = 2131231518;

    public static int later_added_23 = 2131231519;

    public static int later_added_24 = 2131231520;

    public static int later_added_25 = 2131231521;

    public static int later_added_26 = 2131231522;

    public static int later_added_27 = 2131231523;

    public static int later_added_28 = 2131231524;

    public static int later_added_29 = 2131231525;

    public static int later_added_30 = 2131231526;

    public static int later_added_31 = 2131231527;

    public static int later_added_32 = 2131231528;

    public static int later_added_33 = 2131231529;

    public static int later_added_34 = 2131231530;

    public static int later_added_35 = 2131231531;

    public static int later_added_36 = 2131231532;

    public static int later_added_37 = 2131231533;

    public static int later_added_38 = 2131231534;

    public static int later_added_39 = 2131231535;

    public static int later_added_40 = 2131231536;

    public static int later_menu = 2131231537;

    public static int left_arrow = 2131231539;

    public static int listen_progress = 2131231540;

    public static int live = 2131231541;

    public static int live_button = 2131231542;

    public static int livestream = 2131231543;

    public static int lock = 2131231544;

    public static int login_events = 2131231545;

    public static int login_premium_bar = 2131231546;

    public static int login_user_icon = 2131231547;

    public static int maximise = 2131231569;

    public static int message = 2131231570;

    public static int minimise = 2131231575;

    public static int modal_grey_background = 2131231576;

    public static int more = 2131231577;

    public static int mute = 2131231645;

    public static int my_list_bookmarks_aa = 2131231646;

    public static int my_list_continue_aa = 2131231647;

    public static int my_list_following_aa = 2131231648;

    public static int my_list_menu_aa = 2131231649;

    public static int my_list_menu_mobile = 2131231650;

    public static int news = 2131231654;

    public static int next = 2131231655;

    public static int notification_back_30_seconds = 2131231658;

    public static int notification_close = 2131231665;

    public static int notification_next = 2131231667;

    public static int notification_pause = 2131231669;

    public static int notification_play = 2131231670;

    public static int notification_previous = 2131231671;

    public static int notification_skip = 2131231672;

    public static int notification_skip_30_seconds = 2131231673;

    public static int notification_stop = 2131231674;

    public static int notifications = 2131231678;

    public static int now_playing_indicator = 2131231680;

    public static int offer = 2131231681;

    public static int password_hide = 2131231682;

    public static int password_show = 2131231683;

    public static int pause = 2131231684;

    public static int pause_button = 2131231685;

    public static int pause_outline = 2131231686;

    public static int pause_small = 2131231687;

    public static int pause_small_button = 2131231688;

    public static int play = 2131231689;

    public static int play_button = 2131231690;

    public static int play_outline = 2131231691;

    public static int play_small = 2131231693;

    public static int play_small_button = 2131231694;

    public static int playlist = 2131231695;

    public static int premium_tag_white_background = 2131231696;

    public static int previous = 2131231699;

    public static int progress_circle = 2131231700;

    public static int pulse_00000 = 2131231702;

    public static int pulse_00001 = 2131231703;

    public static int pulse_00002 = 2131231704;

    public static int pulse_00003 = 2131231705;

    public static int pulse_00004 = 2131231706;

    public static int pulse_00005 = 2131231707;

    public static int pulse_00006 = 2131231708;

    public static int pulse_00007 = 2131231709;

    public static int pulse_00008 = 2131231710;

    public static int pulse_00009 = 2131231711;

    public static int pulse_00010 = 2131231712;

    public static int pulse_00011 = 2131231713;

    public static int pulse_00012 = 2131231714;

    public static int pulse_00013 = 2131231715;

    public static int pulse_00014 = 2131231716;

    public static int pulse_00015 = 2131231717;

    public static int pulse_00016 = 2131231718;

    public static int pulse_00017 = 2131231719;

    public static int pulse_00018 = 2131231720;

    public static int pulse_00019 = 2131231721;

    public static int pulse_00020 = 2131231722;

    public static int pulse_00021 = 2131231723;

    public static int pulse_00022 = 2131231724;

    public static int pulse_00023 = 2131231725;

    public static int pulse_00024 = 2131231726;

    public static int pulse_00025 = 2131231727;

    public static int pulse_00026 = 2131231728;

    public static int pulse_00027 = 2131231729;

    public static int pulse_00028 = 2131231730;

    public static int pulse_00029 = 2131231731;

    public static int pulse_00030 = 2131231732;

    public static int pulse_00031 = 2131231733;

    public static int pulse_00032 = 2131231734;

    public static int pulse_00033 = 2131231735;

    public static int pulse_00034 = 2131231736;

    public static int pulse_00035 = 2131231737;

    public static int pulse_00036 = 2131231738;

    public static int pulse_00037 = 2131231739;

    public static int pulse_00038 = 2131231740;

    public static int pulse_00039 = 2131231741;

    public static int pulse_00040 = 2131231742;

    public static int pulse_00041 = 2131231743;

    public static int pulse_00042 = 2131231744;

    public static int pulse_00043 = 2131231745;

    public static int pulse_00044 = 2131231746;

    public static int pulse_white_00000 = 2131231747;

    public static int pulse_white_00001 = 2131231748;

    public static int pulse_white_00002 = 2131231749;

    public static int pulse_white_00003 = 2131231750;

    public static int pulse_white_00004 = 2131231751;

    public static int pulse_white_00005 = 2131231752;

    public static int pulse_white_00006 = 2131231753;

    public static int pulse_white_00007 = 2131231754;

    public static int pulse_white_00008 = 2131231755;

    public static int pulse_white_00009 = 2131231756;

    public static int pulse_white_00010 = 2131231757;

    public static int pulse_white_00011 = 2131231758;

    public static int pulse_white_00012 = 2131231759;

    public static int pulse_white_00013 = 2131231760;

    public static int pulse_white_00014 = 2131231761;

    public static int pulse_white_00015 = 2131231762;

    public static int pulse_white_00016 = 2131231763;

    public static int pulse_white_00017 = 2131231764;

    public static int pulse_white_00018 = 2131231765;

    public static int pulse_white_00019 = 2131231766;

    public static int pulse_white_00020 = 2131231767;

    public static int pulse_white_00021 = 2131231768;

    public static int pulse_white_00022 = 2131231769;

    public static int pulse_white_00023 = 2131231770;

    public static int pulse_white_00024 = 2131231771;

    public static int pulse_white_00025 = 2131231772;

    public static int pulse_white_00026 = 2131231773;

    public static int pulse_white_00027 = 2131231774;

    public static int pulse_white_00028 = 2131231775;

    public static int pulse_white_00029 = 2131231776;

    public static int pulse_white_00030 = 2131231777;

    public static int pulse_white_00031 = 2131231778;

    public static int pulse_white_00032 = 2131231779;

    public static int pulse_white_00033 = 2131231780;

    public static int pulse_white_00034 = 2131231781;

    public static int pulse_white_00035 = 2131231782;

    public static int pulse_white_00036 = 2131231783;

    public static int pulse_white_00037 = 2131231784;

    public static int pulse_white_00038 = 2131231785;

    public static int pulse_white_00039 = 2131231786;

    public static int pulse_white_00040 = 2131231787;

    public static int pulse_white_00041 = 2131231788;

    public static int pulse_white_00042 = 2131231789;

    public static int pulse_white_00043 = 2131231790;

    public static int pulse_white_00044 = 2131231791;

    public static int region_text_background = 2131231833;

    public static int schedule = 2131231835;

    public static int search = 2131231836;

    public static int searchview_bg = 2131231837;

    public static int seek_background = 2131231838;

    public static int seek_progress = 2131231839;

    public static int seek_style = 2131231840;

    public static int seek_thumb = 2131231841;

    public static int settings_menu = 2131231842;

    public static int settings_menu_aa = 2131231843;

    public static int settings_menu_mobile = 2131231844;

    public static int share = 2131231845;

    public static int share_android = 2131231846;

    public static int shows_menu = 2131231847;

    public static int shows_menu_aa = 2131231848;

    public static int shows_menu_alt = 2131231849;

    public static int shows_menu_mobile = 2131231850;

    public static int skip_30 = 2131231851;

    public static int skip_forward = 2131231852;

    public static int skip_live = 2131231855;

    public static int sleep = 2131231860;

    public static int sleep_timer = 2131231861;

    public static int speech = 2131231867;

    public static int start = 2131231870;

    public static int stations_menu_aa = 2131231871;

    public static int stations_menu_mobile = 2131231872;

    public static int status = 2131231873;

    public static int stop = 2131231874;

    public static int stop_button = 2131231875;

    public static int stop_outline = 2131231876;

    public static int stop_small = 2131231877;

    public static int stop_small_button = 2131231878;

    public static int thumbsup = 2131231892;

    public static int tick = 2131231893;

    public static int tick_circle = 2131231894;

    public static int tickets = 2131231895;

    public static int time = 2131231896;

    public static int transparent_button_ripple_selector = 2131231899;

    public static int transparent_button_selector = 2131231900;

    public static int unmute = 2131231901;

    public static int v9_button_green = 2131231902;

    public static int v9_button_grey = 2131231903;

    public static int v9_button_red = 2131231904;

    public static int v9_button_transparent = 2131231905;

    public static int v9_button_white = 2131231906;

    public static int v9_button_white_border = 2131231907;

    public static int v9_edit_text_background = 2131231908;

    public static int v9_edit_text_error_background = 2131231909;

    public static int video = 2131231910;

    public static int volume_down = 2131231911;

    public static int volume_up = 2131231912;

    public static int white_border_button_ripple_selector = 2131231913;

    public static int white_border_button_selector = 2131231914;

    public static int white_button_ripple_selector = 2131231915;

    public static int white_button_selector = 2131231916;

    private drawable() {}
  }

  public static final class id {
    public static int LytHeader = 2131361797;

    public static int bottom = 2131361905;

    public static int btnAccountDelete = 2131361915;

    public static int btnAccountLogin = 2131361916;

    public static int btnAccountLogout = 2131361917;

    public static int btnAccountPreferences = 2131361918;

    public static int btnAccountPrivacy = 2131361919;

    public static int btnAccountPrivacyPreferences = 2131361920;

    public static int btnAccountTerms = 2131361921;

    public static int btnAll = 2131361922;

    public static int btnAmazonAccountLink = 2131361923;

    public static int btnBack = 2131361924;

    public static int btnCancel = 2131361925;

    public static int btnCarMode = 2131361926;

    public static int btnCheck = 2131361927;

    public static int btnClose = 2131361928;

    public static int btnContinue = 2131361929;

    public static int btnCreateAccount = 2131361930;

    public static int btnDelete = 2131361931;

    public static int btnDeletePlaceholder = 2131361932;

    public static int btnDismiss = 2131361933;

    public static int btnEdit = 2131361934;

    public static int btnEmpty = 2131361935;

    public static int btnEnter = 2131361936;

    public static int btnExit = 2131361937;

    public static int btnForgotPassword = 2131361938;

    public static int btnForward30Secs = 2131361939;

    public static int btnGdprConsentDismiss = 2131361940;

    public static int btnGeneralFeedback = 2131361941;

    public static int btnGeneralNielsen = 2131361942;

    public static int btnGeneralRate = 2131361943;

    public static int btnGoBack = 2131361944;

    public static int btnLink = 2131361945;

    public static int btnListenLater = 2131361946;

    public static int btnLive = 2131361947;

    public static int btnLogin = 2131361948;

    public static int btnMigrate = 2131361949;

    public static int btnMore = 2131361950;

    public static int btnMoreStations = 2131361951;

    public static int btnNext = 2131361952;

    public static int btnNoAlexa = 2131361953;

    public static int btnNotNow = 2131361954;

    public static int btnNowPlaying = 2131361955;

    public static int btnOkGotIt = 2131361956;

    public static int btnOpenClose = 2131361957;

    public static int btnOpenExternal = 2131361958;

    public static int btnPlayerPlayStop = 2131361959;

    public static int btnPodcastMore = 2131361960;

    public static int btnPodcastPlayerPlayStop = 2131361961;

    public static int btnPremium = 2131361962;

    public static int btnPremiumSubscription = 2131361963;

    public static int btnPremiumSupport = 2131361964;

    public static int btnPrevious = 2131361965;

    public static int btnPromo = 2131361966;

    public static int btnRadioLive1 = 2131361967;

    public static int btnRadioLive2 = 2131361968;

    public static int btnRadioMore = 2131361969;

    public static int btnRadioPlayerPlayStop = 2131361970;

    public static int btnRadioSkip = 2131361971;

    public static int btnRadioStart1 = 2131361972;

    public static int btnRadioStart2 = 2131361973;

    public static int btnRefresh = 2131361974;

    public static int btnRemind = 2131361975;

    public static int btnResetPassword = 2131361976;

    public static int btnRestart = 2131361977;

    public static int btnRewind = 2131361978;

    public static int btnSet = 2131361979;

    public static int btnSettings = 2131361980;

    public static int btnShare = 2131361981;

    public static int btnSignIn = 2131361982;

    public static int btnSkip = 2131361983;

    public static int btnSleep = 2131361984;

    public static int btnSleepTimer = 2131361985;

    public static int btnStartListening = 2131361986;

    public static int btnSubscribe = 2131361987;

    public static int btnSubscribed = 2131361988;

    public static int btnSupportGuide = 2131361989;

    public static int btnViewAll = 2131361990;

    public static int btnVolumeDown = 2131361991;

    public static int btnVolumeUp = 2131361992;

    public static int btnWhy = 2131361994;

    public static int carButton = 2131362007;

    public static int carNowPlaying = 2131362008;

    public static int carPremiumButton = 2131362009;

    public static int chkAgree = 2131362037;

    public static int crdRegionStation = 2131362065;

    public static int edtAge = 2131362110;

    public static int edtEmail = 2131362111;

    public static int edtGenderCustom = 2131362112;

    public static int edtName = 2131362113;

    public static int edtPassword = 2131362114;

    public static int edtPostcode = 2131362115;

    public static int edtTime = 2131362116;

    public static int end = 2131362123;

    public static int imgAmazonLinked = 2131362239;

    public static int imgAppIcon = 2131362240;

    public static int imgAudible = 2131362241;

    public static int imgBackground = 2131362242;

    public static int imgBenefit = 2131362243;

    public static int imgButtonPlay = 2131362244;

    public static int imgCarousel = 2131362245;

    public static int imgClear = 2131362246;

    public static int imgDevice = 2131362247;

    public static int imgDownArrow = 2131362248;

    public static int imgEpisode = 2131362249;

    public static int imgEvent = 2131362250;

    public static int imgEventPromo = 2131362251;

    public static int imgEventStreamStatus = 2131362252;

    public static int imgHeader = 2131362253;

    public static int imgHero = 2131362254;

    public static int imgHighlight = 2131362255;

    public static int imgIcon = 2131362256;

    public static int imgListenLater = 2131362258;

    public static int imgLive = 2131362259;

    public static int imgLiveSeekable = 2131362260;

    public static int imgLock = 2131362261;

    public static int imgLoginBenefit1 = 2131362262;

    public static int imgLoginBenefit2 = 2131362263;

    public static int imgLoginBenefit3 = 2131362264;

    public static int imgLogo = 2131362265;

    public static int imgMenuHome = 2131362266;

    public static int imgMenuLater = 2131362267;

    public static int imgMenuLaterAdded = 2131362268;

    public static int imgMenuSettings = 2131362269;

    public static int imgMenuShows = 2131362270;

    public static int imgMenuStations = 2131362271;

    public static int imgNewActivity = 2131362272;

    public static int imgNowPlaying = 2131362273;

    public static int imgPlay = 2131362274;

    public static int imgPlayBackground = 2131362275;

    public static int imgPlayEvent = 2131362276;

    public static int imgPlaying = 2131362277;

    public static int imgPodcast = 2131362278;

    public static int imgPremium = 2131362279;

    public static int imgPremiumAccountIcon = 2131362280;

    public static int imgPremiumBenefit1 = 2131362281;

    public static int imgPremiumBenefit2 = 2131362282;

    public static int imgPremiumBenefit3 = 2131362283;

    public static int imgPremiumBenefit4 = 2131362284;

    public static int imgPremiumBenefit5 = 2131362285;

    public static int imgPremiumHeaderIcon = 2131362286;

    public static int imgPremiumIcon = 2131362287;

    public static int imgPremiumPremiumIcon = 2131362288;

    public static int imgPremiumSuccess = 2131362289;

    public static int imgPremiumTitle = 2131362290;

    public static int imgPromo = 2131362291;

    public static int imgShare = 2131362292;

    public static int imgShow = 2131362293;

    public static int imgShowBack = 2131362294;

    public static int imgShowDisabled = 2131362295;

    public static int imgShowMore = 2131362296;

    public static int imgSpeaker = 2131362297;

    public static int imgStation = 2131362298;

    public static int imgSubscription = 2131362299;

    public static int imgTick = 2131362300;

    public static int imgToolbar = 2131362301;

    public static int imgTrack = 2131362302;

    public static int imgType = 2131362303;

    public static int imgVw = 2131362305;

    public static int left = 2131362321;

    public static int lytAgeGate = 2131362339;

    public static int lytAgeGateUnder18 = 2131362340;

    public static int lytAgeQuestion = 2131362341;

    public static int lytAgree = 2131362342;

    public static int lytAudibleImage = 2131362344;

    public static int lytBase = 2131362345;

    public static int lytButton = 2131362346;

    public static int lytButton1 = 2131362347;

    public static int lytButton2 = 2131362348;

    public static int lytButtons = 2131362349;

    public static int lytContentFrame = 2131362350;

    public static int lytControls = 2131362351;

    public static int lytControlsContainer = 2131362352;

    public static int lytControlsWrapper = 2131362353;

    public static int lytCountdown = 2131362354;

    public static int lytDevelopment = 2131362355;

    public static int lytEmpty = 2131362357;

    public static int lytEvent = 2131362358;

    public static int lytEventPromo = 2131362359;

    public static int lytEventStreamStatus = 2131362360;

    public static int lytExoControls = 2131362361;

    public static int lytExoTime = 2131362362;

    public static int lytFooter = 2131362363;

    public static int lytGdprConsent = 2131362364;

    public static int lytGenderCustomContainer = 2131362365;

    public static int lytGrantLocation = 2131362366;

    public static int lytHeader = 2131362367;

    public static int lytHeading = 2131362368;

    public static int lytHeroBackground = 2131362369;

    public static int lytIconBackground = 2131362370;

    public static int lytImageBackground = 2131362371;

    public static int lytImageHeader = 2131362372;

    public static int lytInfo = 2131362373;

    public static int lytInfoContainer = 2131362374;

    public static int lytLive = 2131362375;

    public static int lytLiveSeekable = 2131362376;

    public static int lytLogin = 2131362377;

    public static int lytLoginBenefit1 = 2131362378;

    public static int lytLoginBenefit2 = 2131362379;

    public static int lytLoginBenefit3 = 2131362380;

    public static int lytLogoBackground = 2131362381;

    public static int lytMenuHome = 2131362382;

    public static int lytMenuLater = 2131362383;

    public static int lytMenuSettings = 2131362384;

    public static int lytMenuShows = 2131362385;

    public static int lytMenuStations = 2131362386;

    public static int lytMessage = 2131362387;

    public static int lytMessageDivider = 2131362388;

    public static int lytMore = 2131362389;

    public static int lytNoStation = 2131362390;

    public static int lytNowPlaying = 2131362391;

    public static int lytPasswordContainer = 2131362392;

    public static int lytPlay = 2131362393;

    public static int lytPlayBarInfo = 2131362394;

    public static int lytPlaylist = 2131362395;

    public static int lytPlaylistDivider = 2131362396;

    public static int lytPodcastControls = 2131362397;

    public static int lytPodcastInfo = 2131362398;

    public static int lytPodcastProgress = 2131362399;

    public static int lytPodcastShowMoreInfo = 2131362400;

    public static int lytPremium = 2131362401;

    public static int lytPremiumBenefit1 = 2131362402;

    public static int lytPremiumBenefit2 = 2131362403;

    public static int lytPremiumBenefit3 = 2131362404;

    public static int lytPremiumBenefit4 = 2131362405;

    public static int lytPremiumBenefit5 = 2131362406;

    public static int lytPremiumBenefits = 2131362407;

    public static int lytPremiumButton = 2131362408;

    public static int lytPremiumCarousel = 2131362409;

    public static int lytPremiumHeader = 2131362410;

    public static int lytPromo = 2131362411;

    public static int lytQuestion = 2131362412;

    public static int lytRadioControls = 2131362413;

    public static int lytRadioPremium = 2131362414;

    public static int lytRadioSeekableControls = 2131362415;

    public static int lytRefresh = 2131362416;

    public static int lytRegion = 2131362417;

    public static int lytRelatedItems = 2131362418;

    public static int lytSchedule = 2131362420;

    public static int lytScheduleDivider = 2131362421;

    public static int lytShow = 2131362422;

    public static int lytShowImage = 2131362423;

    public static int lytShowMoreTop = 2131362424;

    public static int lytStation = 2131362425;

    public static int lytSubscription = 2131362426;

    public static int lytTab = 2131362427;

    public static int lytTargetApp = 2131362428;

    public static int lytTime = 2131362429;

    public static int lytTop = 2131362430;

    public static int lytTrackList = 2131362431;

    public static int lytTrackListFrame = 2131362432;

    public static int mdActiveViewPosition = 2131362462;

    public static int mdContent = 2131362463;

    public static int mdMenu = 2131362464;

    public static int md__content = 2131362465;

    public static int md__drawer = 2131362466;

    public static int md__menu = 2131362467;

    public static int md__translationX = 2131362468;

    public static int md__translationY = 2131362469;

    public static int media_route_menu_item = 2131362472;

    public static int menOpenExternal = 2131362473;

    public static int menSearch = 2131362474;

    public static int menSearchView = 2131362475;

    public static int navMenu = 2131362587;

    public static int navMenuWrapper = 2131362588;

    public static int numAgeDay = 2131362610;

    public static int numAgeMonth = 2131362611;

    public static int numAgeYear = 2131362612;

    public static int pgrMyList = 2131362651;

    public static int pgrPremium = 2131362652;

    public static int pgrSearch = 2131362653;

    public static int prgAmazonLoading = 2131362670;

    public static int prgBuffering = 2131362671;

    public static int prgListen = 2131362672;

    public static int prgListenLaterProgress = 2131362673;

    public static int prgLoading = 2131362674;

    public static int prgPodcastBuffering = 2131362675;

    public static int prgRadioBuffering = 2131362677;

    public static int recAllItems = 2131362686;

    public static int recHighlightItems = 2131362687;

    public static int recItems = 2131362688;

    public static int recNearItems = 2131362689;

    public static int recSearchItems = 2131362690;

    public static int recSeasons = 2131362691;

    public static int recTracklistItems = 2131362692;

    public static int right = 2131362698;

    public static int root = 2131362702;

    public static int scrLoginBenefits = 2131362709;

    public static int scrSettings = 2131362710;

    public static int skProgress = 2131362742;

    public static int spiGender = 2131362757;

    public static int start = 2131362768;

    public static int swiAutoplay = 2131362788;

    public static int swiHqOnMobileData = 2131362789;

    public static int swiStagingApi = 2131362790;

    public static int swpItems = 2131362791;

    public static int tabLayout = 2131362792;

    public static int textView = 2131362819;

    public static int tlbMain = 2131362847;

    public static int top = 2131362852;

    public static int txtAZ = 2131362866;

    public static int txtAbout = 2131362867;

    public static int txtAcc = 2131362868;

    public static int txtAccountSetupAgeWhyInfo = 2131362869;

    public static int txtAccountSetupGenderWhyInfo = 2131362870;

    public static int txtAccountSetupInfo = 2131362871;

    public static int txtAccountSetupTermsInfo = 2131362872;

    public static int txtAccountTitle = 2131362873;

    public static int txtAdded = 2131362874;

    public static int txtAge = 2131362875;

    public static int txtAgeGateInfo = 2131362876;

    public static int txtAgeGateInstructions = 2131362877;

    public static int txtAgeGateUnder18Info = 2131362878;

    public static int txtAgeQuestion = 2131362879;

    public static int txtAppName = 2131362880;

    public static int txtAppPublisher = 2131362881;

    public static int txtAudioTitle = 2131362882;

    public static int txtBenefitDescription = 2131362883;

    public static int txtBenefitTitle = 2131362884;

    public static int txtButton = 2131362885;

    public static int txtButton1 = 2131362886;

    public static int txtButton2 = 2131362887;

    public static int txtButtonTitle = 2131362888;

    public static int txtCarMode = 2131362889;

    public static int txtDays = 2131362890;

    public static int txtDaysValue = 2131362891;

    public static int txtDescription = 2131362892;

    public static int txtDeviceInfo = 2131362893;

    public static int txtDeviceOptionsTitle = 2131362894;

    public static int txtDuration = 2131362895;

    public static int txtEmail = 2131362896;

    public static int txtEmpty = 2131362897;

    public static int txtEpisodeDescription = 2131362898;

    public static int txtEpisodeExpiry = 2131362899;

    public static int txtEpisodeInfo = 2131362900;

    public static int txtEpisodeTitle = 2131362901;

    public static int txtEventDate = 2131362902;

    public static int txtEventPromoDescription = 2131362903;

    public static int txtEventPromoTitle = 2131362904;

    public static int txtEventStreamStatus = 2131362905;

    public static int txtEventTitle = 2131362906;

    public static int txtExpiry = 2131362907;

    public static int txtGdprConsent = 2131362908;

    public static int txtGender = 2131362909;

    public static int txtGenderCustom = 2131362910;

    public static int txtGenderCustomNoSpecialChars = 2131362911;

    public static int txtGeneralVersion = 2131362912;

    public static int txtGeneralVersionNo = 2131362913;

    public static int txtHeader = 2131362914;

    public static int txtHeaderTitle = 2131362915;

    public static int txtHeadingTitle = 2131362916;

    public static int txtHighlightDuration = 2131362917;

    public static int txtHighlightTitle = 2131362918;

    public static int txtHighlights = 2131362919;

    public static int txtHours = 2131362920;

    public static int txtHoursValue = 2131362921;

    public static int txtInfo = 2131362922;

    public static int txtInfo1 = 2131362923;

    public static int txtInfo2 = 2131362924;

    public static int txtInvalidPostcode = 2131362925;

    public static int txtLater = 2131362926;

    public static int txtListenLater = 2131362927;

    public static int txtLive = 2131362928;

    public static int txtLiveSeekable = 2131362929;

    public static int txtLogin = 2131362930;

    public static int txtLoginBenefit1 = 2131362931;

    public static int txtLoginBenefit2 = 2131362932;

    public static int txtLoginBenefit3 = 2131362933;

    public static int txtLoginInfo = 2131362934;

    public static int txtLoginPasswordInfo = 2131362935;

    public static int txtMenuHome = 2131362936;

    public static int txtMenuLater = 2131362937;

    public static int txtMenuSettings = 2131362938;

    public static int txtMenuShows = 2131362939;

    public static int txtMenuStations = 2131362940;

    public static int txtMessage = 2131362941;

    public static int txtMinutes = 2131362942;

    public static int txtMinutesValue = 2131362943;

    public static int txtMore = 2131362944;

    public static int txtName = 2131362945;

    public static int txtNewActivity = 2131362946;

    public static int txtNo = 2131362947;

    public static int txtNoData = 2131362948;

    public static int txtNoInternet = 2131362949;

    public static int txtNoStationInfo = 2131362950;

    public static int txtNowPlaying = 2131362951;

    public static int txtNowPlayingArtist = 2131362952;

    public static int txtNowPlayingLine1 = 2131362953;

    public static int txtNowPlayingLine2 = 2131362954;

    public static int txtNowPlayingLine3 = 2131362955;

    public static int txtNowPlayingPodcastLine1 = 2131362956;

    public static int txtNowPlayingPodcastLine2 = 2131362957;

    public static int txtNowPlayingPodcastLine3 = 2131362958;

    public static int txtNowPlayingStation = 2131362959;

    public static int txtNowPlayingTrack = 2131362960;

    public static int txtPackageDuration = 2131362961;

    public static int txtPackagePrice = 2131362962;

    public static int txtPackagePricePerMonth = 2131362963;

    public static int txtPackageSaving = 2131362964;

    public static int txtPackageTag = 2131362965;

    public static int txtPassword = 2131362966;

    public static int txtPasswordStrength = 2131362967;

    public static int txtPlayBarInfoMessage = 2131362968;

    public static int txtPlayBarInfoTitle = 2131362969;

    public static int txtPlaylist = 2131362970;

    public static int txtPremiumAccount = 2131362971;

    public static int txtPremiumBenefit1 = 2131362972;

    public static int txtPremiumBenefit2 = 2131362973;

    public static int txtPremiumBenefit3 = 2131362974;

    public static int txtPremiumBenefit4 = 2131362975;

    public static int txtPremiumBenefit5 = 2131362976;

    public static int txtPremiumButton = 2131362977;

    public static int txtPremiumDialogHeader = 2131362978;

    public static int txtPremiumFooter = 2131362979;

    public static int txtPremiumHeader = 2131362980;

    public static int txtPremiumInfo = 2131362981;

    public static int txtPremiumLine1 = 2131362982;

    public static int txtPremiumLine2 = 2131362983;

    public static int txtPremiumPremium = 2131362984;

    public static int txtPremiumRestore = 2131362985;

    public static int txtPremiumSkips = 2131362986;

    public static int txtPremiumSubscriptionOther = 2131362987;

    public static int txtPremiumSuccessInfo = 2131362988;

    public static int txtPremiumTermsInfo = 2131362989;

    public static int txtPremiumTitle = 2131362990;

    public static int txtPrivacyTitle = 2131362991;

    public static int txtProgress = 2131362992;

    public static int txtPublished = 2131362993;

    public static int txtQuestion = 2131362994;

    public static int txtRadioPremiumSkips = 2131362995;

    public static int txtRefresh = 2131362996;

    public static int txtRegion = 2131362997;

    public static int txtRegionInfo = 2131362998;

    public static int txtRegionTitle = 2131362999;

    public static int txtResetPasswordInfo = 2131363000;

    public static int txtSchedule = 2131363001;

    public static int txtSeasonInfo = 2131363002;

    public static int txtShare = 2131363003;

    public static int txtShow = 2131363004;

    public static int txtShowDescription = 2131363005;

    public static int txtShowMore = 2131363006;

    public static int txtShowMoreLine1 = 2131363007;

    public static int txtShowMoreLine2 = 2131363008;

    public static int txtShowMoreLine3 = 2131363009;

    public static int txtShowMoreSeasonEpisode = 2131363010;

    public static int txtShowMoreShowNotes = 2131363011;

    public static int txtShowMoreShowNotesTitle = 2131363012;

    public static int txtShowNotesTitle = 2131363013;

    public static int txtSleepTimer = 2131363014;

    public static int txtSort = 2131363015;

    public static int txtStation = 2131363016;

    public static int txtStationName = 2131363017;

    public static int txtSubscribe = 2131363018;

    public static int txtSubscribed = 2131363019;

    public static int txtSubscription = 2131363020;

    public static int txtSuccess = 2131363021;

    public static int txtTab = 2131363022;

    public static int txtTime = 2131363023;

    public static int txtTitle = 2131363024;

    public static int txtToolbar = 2131363025;

    public static int txtTracklistEmpty = 2131363026;

    public static int txtTracklistTitle = 2131363027;

    public static int txtVersion = 2131363028;

    public static int txtWhy = 2131363031;

    public static int txtYes = 2131363032;

    public static int vieAgeUnderline = 2131363041;

    public static int vieEmailUnderline = 2131363042;

    public static int vieGenderCustomUnderline = 2131363043;

    public static int vieGenderUnderline = 2131363044;

    public static int vieNameUnderline = 2131363045;

    public static int viePasswordUnderline = 2131363046;

    public static int viePlayBackground = 2131363047;

    public static int viePlayPlaceholder = 2131363048;

    public static int viePlayer = 2131363049;

    public static int vieVideoControls = 2131363050;

    public static int viewPager = 2131363051;

    public static int webHidden = 2131363061;

    public static int webInStream = 2131363062;

    public static int webPage = 2131363063;

    private id() {}
  }

  public static final class integer {
    public static int card_flip_time_full = 2131427333;

    public static int card_flip_time_half = 2131427334;

    public static int ga_dispatchPeriod = 2131427341;

    public static int ga_sessionTimeout = 2131427342;

    private integer() {}
  }

  public static final class layout {
    public static int activity_account_setup = 2131558428;

    public static int activity_account_setup_terms = 2131558429;

    public static int activity_browser = 2131558431;

    public static int activity_car_mode = 2131558432;

    public static int activity_instream = 2131558433;

    public static int activity_intro = 2131558434;

    public static int activity_login = 2131558435;

    public static int activity_login_password = 2131558436;

    public static int activity_login_skip = 2131558437;

    public static int activity_main = 2131558438;

    public static int activity_migration = 2131558439;

    public static int activity_migration_promo = 2131558440;

    public static int activity_no_data = 2131558441;

    public static int activity_no_internet = 2131558442;

    public static int activity_now_playing = 2131558443;

    public static int activity_od_more = 2131558444;

    public static int activity_premium = 2131558445;

    public static int activity_region = 2131558446;

    public static int activity_reset_password = 2131558447;

    public static int activity_search = 2131558448;

    public static int activity_sleep = 2131558449;

    public static int activity_station_more = 2131558450;

    public static int activity_success = 2131558451;

    public static int activity_video = 2131558452;

    public static int activity_video_event = 2131558453;

    public static int activity_video_promo = 2131558454;

    public static int age_gate = 2131558455;

    public static int button_onboarding = 2131558458;

    public static int button_subscriptions_shows = 2131558459;

    public static int button_subscriptions_sign_in = 2131558460;

    public static int cast_context_error = 2131558462;

    public static int exo_player_control_view = 2131558494;

    public static int fragment_alexa_promotion = 2131558504;

    public static int fragment_all_station_region = 2131558505;

    public static int fragment_audibles = 2131558506;

    public static int fragment_bookmarks = 2131558507;

    public static int fragment_bookmarks_sort = 2131558508;

    public static int fragment_browser = 2131558509;

    public static int fragment_continue_listening = 2131558510;

    public static int fragment_episode_preview = 2131558511;

    public static int fragment_home = 2131558512;

    public static int fragment_migration_promo = 2131558513;

    public static int fragment_more_stations = 2131558514;

    public static int fragment_my_list = 2131558515;

    public static int fragment_near_region = 2131558516;

    public static int fragment_podcasts = 2131558517;

    public static int fragment_power_management = 2131558518;

    public static int fragment_premium = 2131558519;

    public static int fragment_premium_generic = 2131558520;

    public static int fragment_premium_info = 2131558521;

    public static int fragment_premium_plan = 2131558522;

    public static int fragment_premium_success = 2131558523;

    public static int fragment_rate = 2131558524;

    public static int fragment_search = 2131558525;

    public static int fragment_search_list = 2131558526;

    public static int fragment_search_region = 2131558527;

    public static int fragment_settings = 2131558528;

    public static int fragment_shows = 2131558529;

    public static int fragment_stations = 2131558530;

    public static int fragment_subscriptions = 2131558531;

    public static int fragment_subscriptions_all = 2131558532;

    public static int fragment_subscriptions_sort = 2131558533;

    public static int media_button_close = 2131558556;

    public static int media_button_next = 2131558557;

    public static int media_button_pause = 2131558558;

    public static int media_button_play = 2131558559;

    public static int media_button_previous = 2131558560;

    public static int media_button_skip = 2131558561;

    public static int media_button_stop = 2131558562;

    public static int panel_controls = 2131558627;

    public static int panel_gdpr = 2131558628;

    public static int panel_later_empty = 2131558629;

    public static int panel_my_list_login = 2131558630;

    public static int panel_now_playing_controls = 2131558631;

    public static int panel_play_bar_info = 2131558632;

    public static int panel_refresh = 2131558633;

    public static int panel_subscriptions_empty = 2131558634;

    public static int panel_track_list = 2131558635;

    public static int panel_video_event_heading = 2131558636;

    public static int panel_video_event_live = 2131558637;

    public static int row_ad_list_banner = 2131558639;

    public static int row_ad_list_banner_no_blocks = 2131558640;

    public static int row_audibles_description = 2131558641;

    public static int row_audibles_divider = 2131558642;

    public static int row_audibles_image = 2131558643;

    public static int row_audibles_load_more = 2131558644;

    public static int row_audibles_season = 2131558645;

    public static int row_audibles_season_tab = 2131558646;

    public static int row_audibles_sign_in = 2131558647;

    public static int row_audibles_title = 2131558648;

    public static int row_audibles_title_no_padding = 2131558649;

    public static int row_benefit_bottom = 2131558650;

    public static int row_benefit_middle = 2131558651;

    public static int row_benefit_top = 2131558652;

    public static int row_carousel = 2131558653;

    public static int row_continue_listening_audible = 2131558654;

    public static int row_continue_listening_list = 2131558655;

    public static int row_divider_large = 2131558656;

    public static int row_generic_audible = 2131558657;

    public static int row_home_listen_live = 2131558658;

    public static int row_home_message_station = 2131558659;

    public static int row_home_playlist = 2131558660;

    public static int row_home_shows = 2131558661;

    public static int row_home_station = 2131558662;

    public static int row_home_video_featured_event = 2131558663;

    public static int row_more_stations_station = 2131558664;

    public static int row_more_stations_title = 2131558665;

    public static int row_now_playing_audible = 2131558666;

    public static int row_now_playing_large_divider = 2131558667;

    public static int row_now_playing_loading = 2131558668;

    public static int row_now_playing_sign_in = 2131558669;

    public static int row_now_playing_very_large_divider = 2131558670;

    public static int row_now_playing_view_all = 2131558671;

    public static int row_package = 2131558672;

    public static int row_package_selected = 2131558673;

    public static int row_package_title = 2131558674;

    public static int row_padding_16dp = 2131558675;

    public static int row_padding_24dp = 2131558676;

    public static int row_padding_8dp = 2131558677;

    public static int row_podcast = 2131558678;

    public static int row_podcast_small = 2131558679;

    public static int row_promo_audio = 2131558680;

    public static int row_promo_generic = 2131558681;

    public static int row_promo_premium = 2131558682;

    public static int row_promo_top = 2131558683;

    public static int row_region_station = 2131558684;

    public static int row_search_audible = 2131558685;

    public static int row_search_more_results = 2131558686;

    public static int row_search_show = 2131558687;

    public static int row_search_station = 2131558688;

    public static int row_search_title = 2131558689;

    public static int row_settings_region_station = 2131558690;

    public static int row_show = 2131558691;

    public static int row_show_filter = 2131558692;

    public static int row_show_highlighted = 2131558693;

    public static int row_show_highlighted_divider = 2131558694;

    public static int row_show_highlighted_list = 2131558695;

    public static int row_show_highlighted_small = 2131558696;

    public static int row_show_sign_in = 2131558697;

    public static int row_sort = 2131558698;

    public static int row_spinner_dropdown_item = 2131558699;

    public static int row_spinner_item = 2131558700;

    public static int row_subscription = 2131558701;

    public static int row_subscription_filter = 2131558702;

    public static int row_title = 2131558703;

    public static int row_title_large = 2131558704;

    public static int row_title_no_bottom_padding = 2131558705;

    public static int row_title_no_padding = 2131558706;

    public static int row_track = 2131558707;

    public static int row_track_title = 2131558708;

    public static int row_video_event = 2131558709;

    public static int row_video_event_list = 2131558710;

    public static int row_video_highlight = 2131558711;

    public static int row_video_od_event = 2131558712;

    public static int tab_my_list = 2131558720;

    private layout() {}
  }

  public static final class menu {
    public static int browser_menu = 2131689472;

    public static int car_mode_menu = 2131689473;

    public static int empty_menu = 2131689475;

    public static int main_menu = 2131689476;

    public static int now_playing_menu = 2131689477;

    public static int search_menu = 2131689478;

    public static int video_menu = 2131689479;

    private menu() {}
  }

  public static final class raw {
    public static int bauer_global_config_9_15 = 2131820548;

    public static int bauer_global_config_9_16 = 2131820549;

    public static int bauer_global_config_9_17 = 2131820550;

    public static int bauer_global_config_9_17_1 = 2131820551;

    public static int bauer_global_config_9_17_2 = 2131820552;

    public static int bauer_global_config_9_17_3 = 2131820553;

    public static int bauer_global_config_9_18 = 2131820554;

    public static int bauer_global_config_9_19 = 2131820555;

    public static int bauer_global_config_9_20 = 2131820556;

    public static int bauer_global_config_9_21 = 2131820557;

    public static int bauer_global_config_9_21_3 = 2131820558;

    public static int bauer_global_config_9_21_test = 2131820559;

    public static int bauer_global_config_9_22 = 2131820560;

    public static int bauer_global_config_9_22_1 = 2131820561;

    public static int bauer_global_config_9_23 = 2131820562;

    public static int bauer_global_config_9_24 = 2131820563;

    public static int bauer_global_config_9_25 = 2131820564;

    public static int bauer_global_config_9_25_1 = 2131820565;

    public static int bauer_global_config_9_25_4 = 2131820566;

    public static int bauer_global_config_9_26 = 2131820567;

    public static int bauer_global_config_9_26_1 = 2131820568;

    public static int bauer_global_config_9_27 = 2131820569;

    public static int bauer_global_config_9_28 = 2131820570;

    public static int connection = 2131820574;

    public static int highlighted_shows_9_25 = 2131820578;

    public static int languages_9_14_0 = 2131820579;

    public static int languages_9_15_0 = 2131820580;

    public static int languages_9_18_0 = 2131820581;

    public static int languages_9_21_0 = 2131820582;

    public static int login = 2131820583;

    public static int premium_info = 2131820586;

    private raw() {}
  }

  public static final class string {
    public static int NSLocationWhenInUseUsageDescription = 2131886080;

    public static int Series = 2131886081;

    public static int access_account_setup_age_edit = 2131886109;

    public static int access_account_setup_create_account_button = 2131886110;

    public static int access_account_setup_name_edit = 2131886111;

    public static int access_account_setup_next_button = 2131886112;

    public static int access_account_setup_page = 2131886113;

    public static int access_account_setup_password_edit = 2131886114;

    public static int access_account_setup_success_page = 2131886115;

    public static int access_account_setup_terms_page = 2131886116;

    public static int access_age_gate_page = 2131886117;

    public static int access_all_stations_page = 2131886118;

    public static int access_audibles_audible_button = 2131886119;

    public static int access_audibles_pause_button = 2131886120;

    public static int access_audibles_play_button = 2131886121;

    public static int access_browse_shows_button = 2131886122;

    public static int access_car_mode_page = 2131886123;

    public static int access_episode_preview_add_to_later_button = 2131886124;

    public static int access_episode_preview_remove_from_to_later_button = 2131886125;

    public static int access_episode_preview_share_button = 2131886126;

    public static int access_home_more_stations_button = 2131886127;

    public static int access_home_page = 2131886128;

    public static int access_home_promo_button = 2131886129;

    public static int access_home_station_button = 2131886130;

    public static int access_home_station_with_track_button = 2131886131;

    public static int access_home_tab = 2131886132;

    public static int access_instream_page = 2131886133;

    public static int access_later_audible_button = 2131886134;

    public static int access_later_audible_delete_button = 2131886135;

    public static int access_later_audible_delete_checkbox_selected = 2131886136;

    public static int access_later_audible_delete_checkbox_unselected = 2131886137;

    public static int access_later_audible_drag_control = 2131886138;

    public static int access_later_empty_panel = 2131886139;

    public static int access_later_page = 2131886140;

    public static int access_later_play_all_button = 2131886141;

    public static int access_later_remove_all_button = 2131886142;

    public static int access_later_tab = 2131886143;

    public static int access_login_email_edit = 2131886144;

    public static int access_login_hide_password_button = 2131886145;

    public static int access_login_next_button = 2131886146;

    public static int access_login_no_skip_page = 2131886147;

    public static int access_login_page = 2131886148;

    public static int access_login_password_edit = 2131886149;

    public static int access_login_password_forgot_password_button = 2131886150;

    public static int access_login_password_page = 2131886151;

    public static int access_login_password_sign_in_button = 2131886152;

    public static int access_login_show_password_button = 2131886153;

    public static int access_migration_page = 2131886154;

    public static int access_misc_back_button = 2131886155;

    public static int access_misc_close_button = 2131886156;

    public static int access_misc_open_external_button = 2131886157;

    public static int access_more_on_demand_page = 2131886158;

    public static int access_more_station_page = 2131886159;

    public static int access_my_list_page = 2131886160;

    public static int access_my_list_tab = 2131886161;

    public static int access_no_data_page = 2131886162;

    public static int access_no_internet_page = 2131886163;

    public static int access_now_playing_audible_button = 2131886164;

    public static int access_now_playing_dismiss_button = 2131886165;

    public static int access_now_playing_forward_30s_button = 2131886166;

    public static int access_now_playing_forward_5m_button = 2131886167;

    public static int access_now_playing_live_button = 2131886168;

    public static int access_now_playing_more_button = 2131886169;

    public static int access_now_playing_next_station_button = 2131886170;

    public static int access_now_playing_page = 2131886171;

    public static int access_now_playing_pause_button = 2131886172;

    public static int access_now_playing_play_button = 2131886173;

    public static int access_now_playing_previous_station_button = 2131886174;

    public static int access_now_playing_restart_button = 2131886175;

    public static int access_now_playing_rewind_button = 2131886176;

    public static int access_now_playing_share_button = 2131886177;

    public static int access_now_playing_show_less_button = 2131886178;

    public static int access_now_playing_show_more_button = 2131886179;

    public static int access_now_playing_skip_button = 2131886180;

    public static int access_now_playing_sleep_button = 2131886181;

    public static int access_now_playing_stop_button = 2131886182;

    public static int access_playbar_button = 2131886183;

    public static int access_podcasts_tab = 2131886184;

    public static int access_premium_conversion_info = 2131886185;

    public static int access_premium_generic_info = 2131886186;

    public static int access_premium_shows_info = 2131886187;

    public static int access_premium_stations_info = 2131886188;

    public static int access_premium_subscribe_button = 2131886189;

    public static int access_premium_trial_button = 2131886190;

    public static int access_region_page = 2131886191;

    public static int access_reset_password_email_edit = 2131886192;

    public static int access_reset_password_page = 2131886193;

    public static int access_reset_password_reset_password_button = 2131886194;

    public static int access_settings_page = 2131886195;

    public static int access_settings_premium_button = 2131886196;

    public static int access_settings_tab = 2131886197;

    public static int access_share = 2131886198;

    public static int access_show_page = 2131886199;

    public static int access_shows_page = 2131886200;

    public static int access_shows_show_button = 2131886201;

    public static int access_shows_tab = 2131886202;

    public static int access_sleep_page = 2131886203;

    public static int access_stations_tab = 2131886204;

    public static int access_subscribe_button = 2131886205;

    public static int access_subscriptions_all_button = 2131886206;

    public static int access_subscriptions_delete_button = 2131886207;

    public static int access_subscriptions_filter_off_button = 2131886208;

    public static int access_subscriptions_filter_on_button = 2131886209;

    public static int access_suffix_button = 2131886210;

    public static int access_suffix_page = 2131886211;

    public static int access_suffix_tab = 2131886212;

    public static int access_tracklist_open_button = 2131886213;

    public static int access_unsubscribe_button = 2131886214;

    public static int access_volume_down_button = 2131886215;

    public static int access_volume_up_button = 2131886216;

    public static int access_web_page = 2131886217;

    public static int account_setup_age_hint = 2131886218;

    public static int account_setup_age_info = 2131886219;

    public static int account_setup_age_warning1 = 2131886220;

    public static int account_setup_age_warning2 = 2131886221;

    public static int account_setup_age_warning3 = 2131886222;

    public static int account_setup_age_why_ask_info = 2131886223;

    public static int account_setup_create_password_info = 2131886224;

    public static int account_setup_create_password_minimum = 2131886225;

    public static int account_setup_gender_custom = 2131886226;

    public static int account_setup_gender_custom_specify = 2131886227;

    public static int account_setup_gender_female = 2131886228;

    public static int account_setup_gender_info = 2131886229;

    public static int account_setup_gender_male = 2131886230;

    public static int account_setup_gender_nonbinary = 2131886231;

    public static int account_setup_gender_special_characters_warning = 2131886232;

    public static int account_setup_gender_warning = 2131886233;

    public static int account_setup_gender_why_ask_button = 2131886234;

    public static int account_setup_gender_why_ask_info = 2131886235;

    public static int account_setup_header = 2131886236;

    public static int account_setup_info = 2131886237;

    public static int account_setup_name_hint = 2131886238;

    public static int account_setup_name_info = 2131886239;

    public static int account_setup_name_warning = 2131886240;

    public static int account_setup_password_strength_best = 2131886241;

    public static int account_setup_password_strength_good = 2131886242;

    public static int account_setup_password_strength_none = 2131886243;

    public static int account_setup_password_strength_ok = 2131886244;

    public static int account_setup_password_strength_poor = 2131886245;

    public static int account_setup_password_warning = 2131886246;

    public static int account_setup_terms_agree_button = 2131886247;

    public static int account_setup_terms_create_account_button = 2131886248;

    public static int account_setup_terms_header = 2131886249;

    public static int account_setup_terms_info = 2131886250;

    public static int account_setup_terms_info_new = 2131886251;

    public static int account_setup_terms_register_button = 2131886252;

    public static int account_setup_terms_warning = 2131886253;

    public static int ads_hide = 2131886254;

    public static int age_gate_day = 2131886255;

    public static int age_gate_enter = 2131886256;

    public static int age_gate_go_back = 2131886257;

    public static int age_gate_instructions = 2131886258;

    public static int age_gate_month = 2131886259;

    public static int age_gate_under_18 = 2131886260;

    public static int age_gate_year = 2131886261;

    public static int alexa_account_linking_failed = 2131886263;

    public static int alexa_account_linking_success = 2131886264;

    public static int alexa_promotion_description = 2131886265;

    public static int alexa_promotion_link_button = 2131886266;

    public static int alexa_promotion_no_alexa_button = 2131886267;

    public static int alexa_promotion_not_now_button = 2131886268;

    public static int alexa_promotion_premium_description = 2131886269;

    public static int alexa_promotion_remind_button = 2131886270;

    public static int alexa_promotion_title = 2131886271;

    public static int api_login_error = 2131886273;

    public static int app_id = 2131886274;

    public static int app_incentive_text = 2131886275;

    public static int app_name = 2131886276;

    public static int audibles_all_episodes = 2131886278;

    public static int audibles_load_more_button = 2131886279;

    public static int audibles_retry = 2131886280;

    public static int audibles_retry_button = 2131886281;

    public static int audibles_sign_in_button = 2131886282;

    public static int audibles_teaser_episodes = 2131886283;

    public static int battery_management_description = 2131886284;

    public static int battery_management_settings_button = 2131886285;

    public static int battery_management_settings_not_now_button = 2131886286;

    public static int battery_management_title = 2131886287;

    public static int block_button_1 = 2131886288;

    public static int block_button_2 = 2131886289;

    public static int bookmarks_login = 2131886290;

    public static int bookmarks_login_button = 2131886291;

    public static int browser_link_copied = 2131886298;

    public static int browser_menu_copy_link = 2131886299;

    public static int browser_menu_open_in_browser = 2131886300;

    public static int browser_menu_share_via = 2131886301;

    public static int by = 2131886302;

    public static int cast_context_error = 2131886317;

    public static int com_crashlytics_android_build_id = 2131886441;

    public static int continue_listening_login = 2131886461;

    public static int continue_listening_login_button = 2131886462;

    public static int create_account_age_label = 2131886464;

    public static int create_account_button = 2131886465;

    public static int create_account_gender_custom = 2131886466;

    public static int create_account_gender_custom_label = 2131886467;

    public static int create_account_gender_label = 2131886468;

    public static int create_account_gender_man = 2131886469;

    public static int create_account_gender_non_binary = 2131886470;

    public static int create_account_gender_not_say = 2131886471;

    public static int create_account_gender_woman = 2131886472;

    public static int create_account_name_label = 2131886473;

    public static int create_account_password_label = 2131886474;

    public static int create_account_title = 2131886475;

    public static int dialog_snooze_continue_button = 2131886481;

    public static int dialog_snooze_message = 2131886482;

    public static int dialog_snooze_snooze_button = 2131886483;

    public static int dialog_snooze_stop_button = 2131886484;

    public static int dialog_snooze_title = 2131886485;

    public static int enter_postcode = 2131886491;

    public static int episode_preview_bookmark = 2131886492;

    public static int episode_preview_bookmarked = 2131886493;

    public static int episode_preview_download = 2131886494;

    public static int episode_preview_downloaded = 2131886495;

    public static int episode_preview_downloading = 2131886496;

    public static int episode_preview_episode_description = 2131886497;

    public static int episode_preview_expires_in = 2131886498;

    public static int episode_preview_share = 2131886499;

    public static int episode_preview_show_notes = 2131886500;

    public static int episode_search_error = 2131886501;

    public static int episode_singular = 2131886502;

    public static int episodes_plural = 2131886503;

    public static int facebook_app_id = 2131886570;

    public static int feedback_email_message = 2131886583;

    public static int feedback_email_subject = 2131886584;

    public static int first_run_message = 2131886586;

    public static int first_run_ok_got_it = 2131886587;

    public static int first_run_title = 2131886588;

    public static int font_400_weight = 2131886589;

    public static int font_600_weight = 2131886590;

    public static int ga_trackingId = 2131886592;

    public static int gdpr_consent_dismiss = 2131886594;

    public static int gdpr_consent_info = 2131886595;

    public static int grant_access = 2131886603;

    public static int home_all_stations_button = 2131886606;

    public static int home_continue_listening_header = 2131886607;

    public static int home_continue_listening_view_all = 2131886608;

    public static int home_featured_aod_header = 2131886609;

    public static int home_featured_stations_header = 2131886610;

    public static int home_header = 2131886611;

    public static int home_message_station_button = 2131886612;

    public static int home_more_stations_button = 2131886613;

    public static int home_playlist_button = 2131886614;

    public static int home_recommends_header = 2131886615;

    public static int home_shows_button = 2131886616;

    public static int instream_close_message = 2131886622;

    public static int invalid_postcode = 2131886623;

    public static int later_added = 2131886625;

    public static int later_already_added = 2131886626;

    public static int later_empty_dummy1 = 2131886627;

    public static int later_empty_dummy2 = 2131886628;

    public static int later_empty_info1 = 2131886629;

    public static int later_empty_info2 = 2131886630;

    public static int later_expired = 2131886631;

    public static int later_expires_in = 2131886632;

    public static int later_header = 2131886633;

    public static int later_play_all = 2131886634;

    public static int later_remove_selected = 2131886635;

    public static int location_info = 2131886647;

    public static int location_not_set_yet = 2131886648;

    public static int location_permission = 2131886649;

    public static int location_permission_dialog_cancel = 2131886650;

    public static int location_permission_dialog_message = 2131886651;

    public static int location_permission_dialog_ok = 2131886652;

    public static int location_permission_dialog_title = 2131886653;

    public static int location_permission_information = 2131886654;

    public static int location_title = 2131886655;

    public static int login_continue_button = 2131886656;

    public static int login_email_hint = 2131886657;

    public static int login_email_label = 2131886658;

    public static int login_enter_email_empty_warning = 2131886659;

    public static int login_enter_email_valid_warning = 2131886660;

    public static int login_info1 = 2131886661;

    public static int login_info2 = 2131886662;

    public static int login_next_button = 2131886663;

    public static int login_password_error = 2131886664;

    public static int login_password_forgot_password_button = 2131886665;

    public static int login_password_header = 2131886666;

    public static int login_password_hint = 2131886667;

    public static int login_password_info = 2131886668;

    public static int login_password_label = 2131886669;

    public static int login_password_sign_in_button = 2131886670;

    public static int login_password_warning = 2131886671;

    public static int login_premium_account = 2131886672;

    public static int login_premium_info = 2131886673;

    public static int login_premium_premium = 2131886674;

    public static int login_skip_button = 2131886675;

    public static int login_skips_remaining = 2131886676;

    public static int login_title = 2131886677;

    public static int login_to_listen = 2131886678;

    public static int login_video_event_account = 2131886679;

    public static int login_video_event_events = 2131886680;

    public static int login_video_event_info = 2131886681;

    public static int login_why = 2131886682;

    public static int main_cast_intro_info = 2131886699;

    public static int main_navbar_home = 2131886700;

    public static int main_navbar_later = 2131886701;

    public static int main_navbar_my_list = 2131886702;

    public static int main_navbar_podcasts = 2131886703;

    public static int main_navbar_settings = 2131886704;

    public static int main_navbar_shows = 2131886705;

    public static int main_navbar_stations = 2131886706;

    public static int main_playbar_no_station = 2131886707;

    public static int more_car_mode = 2131886735;

    public static int more_favourite = 2131886736;

    public static int more_favourited = 2131886737;

    public static int more_message = 2131886738;

    public static int more_playlist = 2131886739;

    public static int more_playlist_download = 2131886740;

    public static int more_playlist_downloaded = 2131886741;

    public static int more_schedule = 2131886742;

    public static int more_share = 2131886743;

    public static int more_sleep_timer = 2131886744;

    public static int more_stations_all_stations_header = 2131886745;

    public static int more_stations_header = 2131886746;

    public static int more_stations_retry = 2131886747;

    public static int more_stations_retry_button = 2131886748;

    public static int more_stations_something_else_header = 2131886749;

    public static int more_subscribe = 2131886750;

    public static int more_subscribed = 2131886751;

    public static int my_list_bookmarks = 2131886848;

    public static int my_list_bookmarks_empty_info1 = 2131886849;

    public static int my_list_bookmarks_empty_info2 = 2131886850;

    public static int my_list_continue_empty_info1 = 2131886851;

    public static int my_list_continue_empty_info2 = 2131886852;

    public static int my_list_continue_listening = 2131886853;

    public static int my_list_undo_button = 2131886854;

    public static int my_list_undo_info = 2131886855;

    public static int network_error = 2131886858;

    public static int no_data_exit_button = 2131886861;

    public static int no_data_info = 2131886862;

    public static int no_internet_exit_button = 2131886864;

    public static int no_internet_info = 2131886865;

    public static int now_playing_live = 2131886872;

    public static int now_playing_loading_related = 2131886873;

    public static int now_playing_playlist = 2131886874;

    public static int now_playing_podcast_episode = 2131886875;

    public static int now_playing_podcast_season = 2131886876;

    public static int now_playing_podcast_show_less = 2131886877;

    public static int now_playing_podcast_show_more = 2131886878;

    public static int now_playing_recent_title = 2131886879;

    public static int now_playing_skip_unavailable = 2131886880;

    public static int now_playing_skip_unavailable_chromecast = 2131886881;

    public static int now_playing_tracklist_empty = 2131886882;

    public static int now_playing_tracklist_title = 2131886883;

    public static int now_playing_view_all = 2131886884;

    public static int password_dialog_title_text = 2131886895;

    public static int podcasts_all_podcasts_header = 2131886901;

    public static int premium_dialog_already_subscribed = 2131886902;

    public static int premium_dialog_header_shows = 2131886903;

    public static int premium_dialog_header_skip = 2131886904;

    public static int premium_dialog_header_stations = 2131886905;

    public static int premium_dialog_restore_purchases = 2131886906;

    public static int premium_dialog_terms_info = 2131886907;

    public static int premium_multi_1_month = 2131886908;

    public static int premium_multi_1_week = 2131886909;

    public static int premium_multi_1_year = 2131886910;

    public static int premium_multi_2_month = 2131886911;

    public static int premium_multi_3_month = 2131886912;

    public static int premium_multi_6_month = 2131886913;

    public static int premium_multi_best_value = 2131886914;

    public static int premium_multi_days = 2131886915;

    public static int premium_multi_month = 2131886916;

    public static int premium_multi_popular = 2131886917;

    public static int premium_multi_premium = 2131886918;

    public static int premium_multi_restore = 2131886919;

    public static int premium_multi_save = 2131886920;

    public static int premium_promo_brand_info = 2131886921;

    public static int premium_promo_info = 2131886922;

    public static int premium_video_event_info = 2131886923;

    public static int rc_purchase_cancelled = 2131886932;

    public static int rc_purchase_completed = 2131886933;

    public static int rc_purchase_error = 2131886934;

    public static int rc_restore_completed = 2131886935;

    public static int rc_restore_error = 2131886936;

    public static int region_message = 2131886937;

    public static int reset_password_button = 2131886939;

    public static int reset_password_header = 2131886940;

    public static int reset_password_hint = 2131886941;

    public static int reset_password_info = 2131886942;

    public static int search_all = 2131886952;

    public static int search_empty = 2131886953;

    public static int search_episodes = 2131886954;

    public static int search_error = 2131886955;

    public static int search_hint = 2131886956;

    public static int search_more_results = 2131886958;

    public static int search_no_podcasts = 2131886959;

    public static int search_no_results = 2131886960;

    public static int search_no_shows = 2131886961;

    public static int search_no_stations = 2131886962;

    public static int search_podcasts = 2131886963;

    public static int search_query_long = 2131886964;

    public static int search_query_short = 2131886965;

    public static int search_show_episodes = 2131886966;

    public static int search_shows = 2131886967;

    public static int search_stations = 2131886968;

    public static int serendipity_channel_id = 2131886973;

    public static int serendipity_channel_name = 2131886974;

    public static int settings_account = 2131886975;

    public static int settings_account_delete = 2131886976;

    public static int settings_account_delete_confirmation_dialog_confirm = 2131886977;

    public static int settings_account_delete_confirmation_dialog_message = 2131886978;

    public static int settings_account_delete_confirmation_phrase = 2131886979;

    public static int settings_account_delete_dialog_delete = 2131886980;

    public static int settings_account_delete_dialog_message = 2131886981;

    public static int settings_account_delete_dialog_title = 2131886982;

    public static int settings_account_delete_premium_subscription_message = 2131886983;

    public static int settings_account_delete_success_message = 2131886984;

    public static int settings_account_login = 2131886985;

    public static int settings_account_logout = 2131886986;

    public static int settings_account_preferences = 2131886987;

    public static int settings_account_privacy = 2131886988;

    public static int settings_account_privacy_preferences = 2131886989;

    public static int settings_account_terms = 2131886990;

    public static int settings_account_title = 2131886991;

    public static int settings_audio_auto_play = 2131886992;

    public static int settings_audio_hq_on_mobile = 2131886993;

    public static int settings_audio_title = 2131886994;

    public static int settings_autoplay_button = 2131886995;

    public static int settings_brand_button = 2131886996;

    public static int settings_button_account_alexa_is_linked = 2131886997;

    public static int settings_button_account_alexa_link = 2131886998;

    public static int settings_car_mode = 2131886999;

    public static int settings_device_options_title = 2131887000;

    public static int settings_email_title = 2131887001;

    public static int settings_favourite_station_button = 2131887002;

    public static int settings_favourite_station_dialog_title = 2131887003;

    public static int settings_general_feedback = 2131887004;

    public static int settings_general_nielsen = 2131887005;

    public static int settings_general_rate = 2131887006;

    public static int settings_general_version = 2131887007;

    public static int settings_group_button = 2131887008;

    public static int settings_header = 2131887009;

    public static int settings_hq_on_mobile_data_button = 2131887010;

    public static int settings_last_played_station = 2131887011;

    public static int settings_legal_preferences = 2131887012;

    public static int settings_legal_privacy = 2131887013;

    public static int settings_legal_terms = 2131887014;

    public static int settings_legal_title = 2131887015;

    public static int settings_location_button = 2131887016;

    public static int settings_logging_out = 2131887017;

    public static int settings_login_button = 2131887018;

    public static int settings_logout_button = 2131887019;

    public static int settings_logout_dialog_message = 2131887020;

    public static int settings_logout_dialog_title = 2131887021;

    public static int settings_message = 2131887022;

    public static int settings_playlist = 2131887023;

    public static int settings_playlist_title = 2131887024;

    public static int settings_premium_info1 = 2131887025;

    public static int settings_premium_info2 = 2131887026;

    public static int settings_premium_subscription = 2131887027;

    public static int settings_premium_subscription_other = 2131887028;

    public static int settings_premium_support = 2131887029;

    public static int settings_privacy = 2131887030;

    public static int settings_region_info = 2131887031;

    public static int settings_region_title = 2131887032;

    public static int settings_save_button = 2131887033;

    public static int settings_saved = 2131887034;

    public static int settings_saving = 2131887035;

    public static int settings_settings_title = 2131887036;

    public static int settings_sleep_timer = 2131887037;

    public static int settings_spam_title = 2131887038;

    public static int settings_startup_station_button = 2131887039;

    public static int settings_startup_station_dialog_title = 2131887040;

    public static int settings_startup_station_favourite_button = 2131887041;

    public static int settings_startup_station_last_played_button = 2131887042;

    public static int settings_startup_station_title = 2131887043;

    public static int settings_station_info_title = 2131887044;

    public static int settings_subscriptions_title = 2131887045;

    public static int settings_support_guide = 2131887046;

    public static int settings_thirdparty_button = 2131887047;

    public static int settings_title = 2131887048;

    public static int settings_version_title = 2131887049;

    public static int settings_weekly_newsletter_title = 2131887050;

    public static int share_box_set_episode = 2131887051;

    public static int share_dialog_title = 2131887052;

    public static int share_email_subject = 2131887053;

    public static int share_listen_again_show = 2131887054;

    public static int share_listen_again_show_no_handle = 2131887055;

    public static int share_podcast_episode = 2131887056;

    public static int share_station = 2131887057;

    public static int share_station_email_subject = 2131887058;

    public static int share_station_episode = 2131887059;

    public static int share_station_no_show = 2131887060;

    public static int share_station_track = 2131887061;

    public static int share_station_track_episode = 2131887062;

    public static int share_subject = 2131887063;

    public static int show_search_error = 2131887065;

    public static int show_subscribe = 2131887066;

    public static int show_subscribed = 2131887067;

    public static int show_subscriptions = 2131887068;

    public static int show_subscriptions_all = 2131887069;

    public static int show_subscriptions_login = 2131887070;

    public static int show_subscriptions_login_button = 2131887071;

    public static int show_subscriptions_none = 2131887072;

    public static int show_subscriptions_none_button = 2131887073;

    public static int shows_header = 2131887074;

    public static int shows_highlighted_header = 2131887075;

    public static int skip_limit_error = 2131887078;

    public static int sleep_cancel_button = 2131887079;

    public static int sleep_edit_button = 2131887080;

    public static int sleep_header = 2131887081;

    public static int sleep_set_button = 2131887082;

    public static int sort_activity = 2131887085;

    public static int sort_added = 2131887086;

    public static int sort_az = 2131887087;

    public static int sort_expiry = 2131887088;

    public static int sort_published = 2131887089;

    public static int sort_title = 2131887090;

    public static int stream_error = 2131887092;

    public static int studio_email_subject = 2131887093;

    public static int success_account_created_info = 2131887094;

    public static int success_reset_password_info = 2131887095;

    public static int success_start_listening_button = 2131887096;

    public static int tab_all_stations = 2131887098;

    public static int tab_near_you = 2131887099;

    public static int tab_search = 2131887100;

    public static int talkback_buffering_button = 2131887101;

    public static int talkback_pause_button = 2131887102;

    public static int talkback_play_button = 2131887103;

    public static int talkback_stop_button = 2131887104;

    public static int time_day = 2131887114;

    public static int time_days = 2131887115;

    public static int time_hour = 2131887116;

    public static int time_hours = 2131887117;

    public static int time_left = 2131887118;

    public static int time_minute = 2131887119;

    public static int time_minutes = 2131887120;

    public static int url_scheme = 2131887135;

    public static int video_about = 2131887136;

    public static int video_event_expired = 2131887137;

    public static int video_event_live = 2131887138;

    public static int video_event_share = 2131887139;

    public static int video_expires_in = 2131887140;

    public static int video_highlights = 2131887141;

    public static int video_live = 2131887142;

    public static int video_livestream = 2131887143;

    public static int video_more_events = 2131887144;

    public static int video_more_videos = 2131887145;

    public static int video_post_event_button = 2131887146;

    public static int video_post_event_title = 2131887147;

    public static int video_previous_livestream = 2131887148;

    public static int video_recorded_live_on = 2131887149;

    public static int video_share = 2131887150;

    public static int video_sign_in_before = 2131887151;

    public static int video_sign_in_during = 2131887152;

    public static int video_view_event = 2131887153;

    public static int video_watch_live = 2131887154;

    public static int video_watch_now = 2131887155;

    public static int video_watch_on_demand = 2131887156;

    private string() {}
  }

  public static final class style {
    public static int CastChooserDialogTheme = 2131951913;

    public static int CastControllerDialogTheme = 2131951914;

    public static int CastDialogTheme = 2131951915;

    public static int CastDialogTitle = 2131951916;

    public static int CustomBottomSheetDialogTheme = 2131951920;

    public static int CustomBottomSheetStyle = 2131951921;

    public static int ListenActionBarTheme = 2131951959;

    public static int ListenDialogTheme = 2131951960;

    public static int ListenEditTextHintTheme = 2131951961;

    public static int ListenLightDarkActionBarTheme = 2131951962;

    public static int ListenLightTheme = 2131951963;

    public static int ListenNoActionBarTheme = 2131951964;

    public static int ListenTheme = 2131951965;

    public static int ListenTranslucentTheme = 2131951966;

    public static int SearchViewStyle = 2131952024;

    public static int TabLayoutStyle = 2131952087;

    public static int TabTextAppearance = 2131952088;

    public static int Theme_AppCompat_Translucent = 2131952256;

    public static int Widget = 2131952463;

    private style() {}
  }

  public static final class styleable {
    public static int[] AimTextView = { 2130969832 };

    public static int AimTextView_textFont = 0;

    public static int MenuDrawer_mdActiveIndicator = 0;

    public static int MenuDrawer_mdAllowIndicatorAnimation = 1;

    public static int MenuDrawer_mdContentBackground = 2;

    public static int MenuDrawer_mdDrawOverlay = 3;

    public static int MenuDrawer_mdDrawerClosedUpContentDescription = 4;

    public static int MenuDrawer_mdDrawerOpenUpContentDescription = 5;

    public static int MenuDrawer_mdDropShadow = 6;

    public static int MenuDrawer_mdDropShadowColor = 7;

    public static int MenuDrawer_mdDropShadowEnabled = 8;

    public static int MenuDrawer_mdDropShadowSize = 9;

    public static int MenuDrawer_mdMaxAnimationDuration = 10;

    public static int MenuDrawer_mdMenuBackground = 11;

    public static int MenuDrawer_mdMenuSize = 12;

    public static int MenuDrawer_mdPosition = 13;

    public static int MenuDrawer_mdSlideDrawable = 14;

    public static int MenuDrawer_mdTouchBezelSize = 15;

    public static int[] MenuDrawer = {
    2130969436, 2130969437, 2130969438, 2130969439,
    2130969440, 2130969441, 2130969442, 2130969443,
    2130969444, 2130969445, 2130969446, 2130969447,
    2130969448, 2130969449, 2130969450, 2130969451
    };

    private styleable() {}
  }

  public static final class xml {
    public static int automotive_app_desc = 2132082688;

    public static int network_security_config = 2132082692;

    public static int searchable = 2132082693;

    private xml() {}
  }
}
