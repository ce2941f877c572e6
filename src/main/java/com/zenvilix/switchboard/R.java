package com.zenvilix.switchboard;

public final class R {
  private R() { }

  public static final class color {
    public static int ic_launcher_background             = 0x7f050063;
    public static int switchboard_ag_blue                = 0x7f050308;
    public static int switchboard_bg                     = 0x7f050309;
    public static int switchboard_cc_orange              = 0x7f05030a;
    public static int switchboard_ds_green               = 0x7f05030b;
    public static int switchboard_primary                = 0x7f05030c;
    public static int switchboard_surface                = 0x7f05030d;
    public static int switchboard_text_primary           = 0x7f05030e;
    public static int switchboard_text_secondary         = 0x7f05030f;
    public static int switchboard_unreachable_red        = 0x7f050310;

    private color() {
    }
  }

  public static final class drawable {
    public static int ic_account                         = 0x7f070086;
    public static int ic_dedband_lockup                  = 0x7f070090;
    public static int ic_launcher_foreground             = 0x7f070092;
    public static int ic_refresh                         = 0x7f07009a;
    public static int ic_stat_notify                     = 0x7f07009c;
    public static int ic_switch_session                  = 0x7f07009d;

    private drawable() {
    }
  }

  public static final class id {
    public static int authBanner                         = 0x7f080054;
    public static int btnAccount                         = 0x7f08006b;
    public static int btnAutofillAccount                 = 0x7f08006c;
    public static int btnBannerChooseAccount             = 0x7f08006d;
    public static int btnCancel                          = 0x7f08006e;
    public static int btnClearLog                        = 0x7f08006f;
    public static int btnClearSearch                     = 0x7f080070;
    public static int btnCloseLog                        = 0x7f080071;
    public static int btnCopyLog                         = 0x7f080072;
    public static int btnLaunchAgy                       = 0x7f080073;
    public static int btnLaunchClaude                    = 0x7f080074;
    public static int btnRefresh                         = 0x7f080075;
    public static int btnRefreshLog                      = 0x7f080076;
    public static int btnUploadLog                       = 0x7f080077;
    public static int btnViewLog                         = 0x7f080078;
    public static int dialogLogRoot                      = 0x7f0800ac;
    public static int dialogSubtitle                     = 0x7f0800ad;
    public static int dialogTitle                        = 0x7f0800ae;
    public static int editSearchProject                  = 0x7f0800c5;
    public static int editVaultEmail                     = 0x7f0800c6;
    public static int editVaultPassword                  = 0x7f0800c7;
    public static int listUnopenedProjects               = 0x7f08010e;
    public static int loadingProgress                    = 0x7f080110;
    public static int rootLayout                         = 0x7f08018d;
    public static int sessionSpinner                     = 0x7f0801a7;
    public static int sessionWebView                     = 0x7f0801a8;
    public static int topBar                             = 0x7f0801f3;
    public static int txtAuthAccount                     = 0x7f080201;
    public static int txtBadge                           = 0x7f080202;
    public static int txtLogContent                      = 0x7f080203;
    public static int txtLogSubtitle                     = 0x7f080204;
    public static int txtProjectCategory                 = 0x7f080205;
    public static int txtProjectCount                    = 0x7f080206;
    public static int txtProjectName                     = 0x7f080207;
    public static int txtSessionName                     = 0x7f080208;
    public static int txtVaultStatus                     = 0x7f080209;
    public static int txtVersion                         = 0x7f08020a;

    private id() {
    }
  }

  public static final class layout {
    public static int activity_main                      = 0x7f0b001c;
    public static int dialog_account                     = 0x7f0b002f;
    public static int dialog_log_viewer                  = 0x7f0b0030;
    public static int dialog_unopened_projects           = 0x7f0b0031;
    public static int item_session_spinner               = 0x7f0b0034;
    public static int item_unopened_project              = 0x7f0b0035;

    private layout() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher                        = 0x7f0d0000;
    public static int ic_launcher_round                  = 0x7f0d0001;

    private mipmap() {
    }
  }

  public static final class string {
    public static int app_name                           = 0x7f0f001c;
    public static int btn_launch                         = 0x7f0f0024;
    public static int btn_refresh                        = 0x7f0f0025;
    public static int title_active_sessions              = 0x7f0f00ad;
    public static int title_inactive_sessions            = 0x7f0f00ae;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_SwitchBoard                  = 0x7f100274;

    private style() {
    }
  }
}
