package com.cyrolio.clyde1;

public final class R {
  private R() {}

  public static final class color {

    private color() {}

    public static int background = 2131099736;
    public static int primary = 2131100584;
    public static int primaryDark = 2131100585;
  }

  public static final class drawable {

    private drawable() {}

    public static int bauer_login_bg = 2131230870;
    public static int bauer_splash_logo = 2131230871;
    public static int launcher = 2131231538;
    public static int status = 2131231873;
  }

  public static final class raw {

    private raw() {}

    public static int bauer_cly_android_config_8_0 = 2131820547;
    public static int connection = 2131820574;
    public static int login = 2131820583;
  }

  public static final class string {

    private string() {}

    public static int app_id = 2131886274;
    public static int app_name = 2131886276;
    public static int com_crashlytics_android_build_id = 2131886441;
    public static int com_google_firebase_crashlytics_mapping_file_id = 2131886442;
    public static int default_web_client_id = 2131886480;
    public static int firebase_database_url = 2131886585;
    public static int gcm_defaultSenderId = 2131886593;
    public static int google_api_key = 2131886596;
    public static int google_app_id = 2131886597;
    public static int google_crash_reporting_api_key = 2131886598;
    public static int google_storage_bucket = 2131886599;
    public static int project_id = 2131886924;
    public static int url_scheme = 2131887135;
  }
}
