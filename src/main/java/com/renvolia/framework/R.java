package com.renvolia.framework;

public final class R {

	private R() {
	}

	public static final class anim {

		private anim() {
		}

		public static int fade_in_long = 2130771996;
		public static int fade_in_short = 2130771997;
		public static int fade_out_long = 2130771998;
		public static int fade_out_short = 2130771999;
		public static int slide_in_down = 2130772016;
		public static int slide_in_left = 2130772017;
		public static int slide_in_right = 2130772018;
		public static int slide_in_right_1sec = 2130772019;
		public static int slide_in_up = 2130772020;
		public static int slide_out_down = 2130772021;
		public static int slide_out_left = 2130772022;
		public static int slide_out_left_1sec = 2130772023;
		public static int slide_out_right = 2130772024;
		public static int slide_out_up = 2130772025;
		public static int slidefade_in_left = 2130772026;
		public static int slidefade_in_right = 2130772027;
		public static int slidefade_out_left = 2130772028;
		public static int slidefade_out_right = 2130772029;
	}

	public static final class attr {

		private attr() {
		}

		public static int backgroundColor = 2130968657;
		public static int buttonFont = 2130968732;
		public static int keywords = 2130969268;
		public static int primaryTextColor = 2130969596;
		public static int radFont = 2130969605;
		public static int refreshInterval = 2130969616;
		public static int secondaryTextColor = 2130969644;
		public static int textFont = 2130969832;
	}

	public static final class bool {

		private bool() {
		}

		public static int is_tv = 2131034120;
	}

	public static final class color {

		private color() {
		}

		public static int notification_background = 2131100570;
		public static int notification_tint = 2131100573;
	}

	public static final class drawable {

		private drawable() {
		}

		public static int blank = 2131230874;
		public static int blank_button = 2131230875;
		public static int empty_divider = 2131231051;
		public static int launcher = 2131231538;
		public static int next = 2131231655;
		public static int next_off = 2131231656;
		public static int pause = 2131231684;
		public static int pause_button = 2131231685;
		public static int play = 2131231689;
		public static int play_button = 2131231690;
		public static int play_pause = 2131231692;
		public static int prev = 2131231697;
		public static int prev_off = 2131231698;
		public static int skip_fwd = 2131231853;
		public static int skip_fwd_off = 2131231854;
		public static int skip_rwd = 2131231858;
		public static int skip_rwd_off = 2131231859;
		public static int status = 2131231873;
		public static int stop = 2131231874;
		public static int stop_button = 2131231875;
		public static int tab_home = 2131231879;
		public static int tab_next = 2131231880;
		public static int tab_openinsafari = 2131231881;
		public static int tab_other = 2131231882;
		public static int tab_prev = 2131231883;
		public static int tab_prev_disabled = 2131231884;
		public static int tab_refresh = 2131231885;
		public static int tab_unselected = 2131231886;
	}

	public static final class id {

		private id() {
		}

		public static int aim_tag = 2131361875;
		public static int btnPlayerPlayStop = 2131361959;
		public static int btnWebBack = 2131361993;
		public static int flipperList = 2131362201;
		public static int glide_tag = 2131362211;
		public static int hero_tag = 2131362219;
		public static int imgAd = 2131362238;
		public static int imgLink = 2131362257;
		public static int imgVolume = 2131362304;
		public static int imgVw = 2131362305;
		public static int imgVwArt = 2131362306;
		public static int lytAppBar = 2131362343;
		public static int lytButtons = 2131362349;
		public static int lytContentFrame = 2131362350;
		public static int lytDrawer = 2131362356;
		public static int lytRoot = 2131362419;
		public static int lytTxtWrapper = 2131362433;
		public static int lytVideoBackground = 2131362434;
		public static int lytWebButtons = 2131362435;
		public static int option_exit = 2131362634;
		public static int prgBuffering = 2131362671;
		public static int prgLoading = 2131362674;
		public static int prgProgress = 2131362676;
		public static int recyclerDrawer = 2131362694;
		public static int skVolume = 2131362743;
		public static int toolbar = 2131362849;
		public static int txtVersion = 2131363028;
		public static int txtVwText = 2131363029;
		public static int txtVwTitle = 2131363030;
		public static int vidBackground = 2131363039;
		public static int webPage = 2131363063;
	}

	public static final class layout {

		private layout() {
		}

		public static int activity_advert = 2131558430;
		public static int activity_intro = 2131558434;
		public static int activity_main = 2131558438;
		public static int controls = 2131558470;
		public static int dialog_volume = 2131558489;
		public static int fragment_home = 2131558512;
		public static int media_button = 2131558555;
		public static int media_button_pause = 2131558558;
		public static int media_button_play = 2131558559;
		public static int media_button_stop = 2131558562;
		public static int options_menu = 2131558626;
		public static int player = 2131558638;
		public static int streaming_notification = 2131558717;
		public static int streaming_notification_expanded = 2131558718;
		public static int webpage = 2131558722;
		public static int webpage_buttons = 2131558723;
	}

	public static final class raw {

		private raw() {
		}

		public static int aim_adverts = 2131820544;
		public static int android_config = 2131820545;
		public static int android_stations = 2131820546;
		public static int dynamic_hosts = 2131820575;
		public static int shared_settings_android_enc = 2131820587;
	}

	public static final class string {

		private string() {
		}

		public static int app_name = 2131886276;
		public static int cancel_text = 2131886311;
		public static int chromecast_getting_ready = 2131886434;
		public static int chromecast_no_connection = 2131886435;
		public static int chromecast_unknown_exception = 2131886436;
		public static int chromecast_unsupported_format = 2131886437;
		public static int disable_cancel_button_text = 2131886486;
		public static int disable_info_button_text = 2131886487;
		public static int disable_message_text = 2131886488;
		public static int disable_title_text = 2131886489;
		public static int error_during_startup = 2131886505;
		public static int exit_cancel_button_text = 2131886507;
		public static int exit_exit_button_text = 2131886508;
		public static int exit_message_text = 2131886509;
		public static int exit_minimise_button_text = 2131886510;
		public static int exit_minimise_text = 2131886511;
		public static int exit_text = 2131886512;
		public static int exit_title_text = 2131886513;
		public static int facebook_error_text = 2131886571;
		public static int facebook_like_successful_text = 2131886572;
		public static int facebook_oauth_error_text = 2131886573;
		public static int facebook_status_update_sent_text = 2131886574;
		public static int fatal_network_error_exit_button_text = 2131886578;
		public static int fatal_network_error_settings_button_text = 2131886579;
		public static int fatal_network_error_text = 2131886580;
		public static int fatal_network_error_title_text = 2131886581;
		public static int framework_version = 2131886591;
		public static int gps_connecting_text = 2131886600;
		public static int gps_connecting_title_text = 2131886601;
		public static int gps_location_unknown_text = 2131886602;
		public static int hello_blank_fragment = 2131886604;
		public static int initial_popup_title_text = 2131886621;
		public static int location_error_message_text = 2131886645;
		public static int location_error_title_text = 2131886646;
		public static int message_chars_left = 2131886731;
		public static int message_email_text = 2131886732;
		public static int message_facebook_text = 2131886733;
		public static int message_tweet_text = 2131886734;
		public static int network_error_message_text = 2131886859;
		public static int network_error_title_text = 2131886860;
		public static int no_email_app_text = 2131886863;
		public static int notification_buffering = 2131886867;
		public static int notification_connecting = 2131886868;
		public static int notification_failed = 2131886869;
		public static int notification_playing = 2131886870;
		public static int notification_restarting = 2131886871;
		public static int ok_text = 2131886893;
		public static int sd_error_message_text = 2131886950;
		public static int sd_error_title_text = 2131886951;
		public static int talkback_buffering_button = 2131887101;
		public static int talkback_pause_button = 2131887102;
		public static int talkback_play_button = 2131887103;
		public static int talkback_stop_button = 2131887104;
		public static int talkback_volume_control = 2131887105;
		public static int talkback_web_back = 2131887106;
		public static int talkback_web_forward = 2131887107;
		public static int talkback_web_home = 2131887108;
		public static int talkback_web_open_external = 2131887109;
		public static int talkback_web_refresh = 2131887110;
		public static int timeout_exit_button_text = 2131887121;
		public static int timeout_message_text = 2131887122;
		public static int timeout_title_text = 2131887123;
		public static int twitter_error_text = 2131887124;
		public static int twitter_oauth_error_text = 2131887125;
		public static int twitter_reply_sent_text = 2131887126;
		public static int twitter_tweet_sent_text = 2131887127;
		public static int unexpected_chromecast_disconnect = 2131887130;
		public static int update_cancel_button_text = 2131887131;
		public static int update_message_text = 2131887132;
		public static int update_title_text = 2131887133;
		public static int update_update_button_text = 2131887134;
	}

	public static final class style {

		private style() {
		}

		public static int AppTheme_AppBarOverlay = 2131951627;
		public static int AppTheme_FullScreen = 2131951628;
		public static int AppTheme_PopupOverlay = 2131951629;
		public static int NotificationText = 2131951987;
		public static int NotificationTitle = 2131951988;
	}

	public static final class styleable {

		private styleable() {
		}

		public static int[] AimButton = { 2130968732 };
		public static int AimButton_buttonFont = 0;
		public static int[] AimRadioButton = { 2130969605 };
		public static int AimRadioButton_radFont = 0;
		public static int[] AimTextView = { 2130969832 };
		public static int AimTextView_textFont = 0;
		public static int[] TabHost = {};
		public static int[] TabWidget = {};
		public static int[] com_admob_android_ads_AdView = { 2130968657,
				2130969268, 2130969596, 2130969616, 2130969644 };
		public static int com_admob_android_ads_AdView_backgroundColor = 0;
		public static int com_admob_android_ads_AdView_keywords = 1;
		public static int com_admob_android_ads_AdView_primaryTextColor = 2;
		public static int com_admob_android_ads_AdView_refreshInterval = 3;
		public static int com_admob_android_ads_AdView_secondaryTextColor = 4;
	}
}
