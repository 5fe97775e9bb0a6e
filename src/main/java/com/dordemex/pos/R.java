package com.dordemex.pos;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background = 2131034179;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 2131165301;
    public static int ic_launcher_foreground = 2131165302;
    public static int splash = 2131165317;

    private drawable() {}
  }

  public static final class id {
    public static int webview_upgrade_continue = 2131230930;
    public static int webview_upgrade_error_buttons = 2131230931;
    public static int webview_upgrade_percent = 2131230932;
    public static int webview_upgrade_progress = 2131230933;
    public static int webview_upgrade_retry = 2131230934;
    public static int webview_upgrade_status = 2131230935;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 2131427356;
    public static int webview_upgrade = 2131427373;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131492864;
    public static int ic_launcher_background = 2131492865;
    public static int ic_launcher_foreground = 2131492866;
    public static int ic_launcher_round = 2131492867;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131558428;
    public static int custom_url_scheme = 2131558454;
    public static int package_name = 2131558456;
    public static int title_activity_main = 2131558459;
    public static int webview_upgrade_continue = 2131558460;
    public static int webview_upgrade_downloading = 2131558461;
    public static int webview_upgrade_failed = 2131558462;
    public static int webview_upgrade_percent = 2131558463;
    public static int webview_upgrade_restarting = 2131558464;
    public static int webview_upgrade_retry = 2131558465;
    public static int webview_upgrade_title = 2131558466;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 2131623941;
    public static int AppTheme_NoActionBar = 2131623942;
    public static int AppTheme_NoActionBarLaunch = 2131623943;

    private style() {}
  }

  public static final class xml {
    public static int config = 2131755008;
    public static int file_paths = 2131755009;
    public static int network_security_config = 2131755010;

    private xml() {}
  }
}
