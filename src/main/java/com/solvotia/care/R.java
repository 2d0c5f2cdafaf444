package com.solvotia.care;

public final class R {
  private R() {}

  public static final class color {
    public static int darkModeStatusBar=0x7f050039;

    public static int ic_launcher_background=0x7f050044;

    public static int ic_stat_solvotia_color=0x7f050045;

    public static int solvotiaBlue=0x7f05005c;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_foreground=0x7f0700c5;

    public static int ic_stat_solvotia=0x7f0700c6;

    public static int splash=0x7f0700d9;

    public static int splash_screen_anim=0x7f0700da;

    private drawable() {}
  }

  public static final class layout {
    public static int activity_main=0x7f0b001c;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher=0x7f0c0000;

    private mipmap() {}
  }

  public static final class raw {
    public static int keep=0x7f0d0001;

    public static int solvotia_1=0x7f0d0002;

    public static int solvotia_1_2x=0x7f0d0003;

    public static int solvotia_2=0x7f0d0004;

    public static int solvotia_2_2x=0x7f0d0005;

    public static int solvotia_3=0x7f0d0006;

    public static int solvotia_3_2x=0x7f0d0007;

    public static int solvotia_4=0x7f0d0008;

    public static int solvotia_4_2x=0x7f0d0009;

    public static int solvotia_alarm=0x7f0d000a;

    public static int solvotia_alarm_2x=0x7f0d000b;

    public static int solvotia_alert=0x7f0d000c;

    public static int solvotia_alert_2x=0x7f0d000d;

    public static int solvotia_immobility_standard=0x7f0d000e;

    public static int solvotia_immobility_standard_2x=0x7f0d000f;

    public static int solvotia_standard_alarm=0x7f0d0010;

    public static int solvotia_standard_alarm_2x=0x7f0d0011;

    public static int solvotia_standard_warning=0x7f0d0012;

    public static int solvotia_standard_warning_2x=0x7f0d0013;

    public static int solvotia_warning=0x7f0d0014;

    public static int solvotia_warning_2x=0x7f0d0015;

    public static int solvotia_warning_loud=0x7f0d0016;

    public static int solvotia_warning_loud_2x=0x7f0d0017;

    private raw() {}
  }

  public static final class string {
    public static int ALARM_CHANNEL_DESCRIPTION=0x7f0e0000;

    public static int ALARM_CHANNEL_GROUP_NAME=0x7f0e0001;

    public static int ALARM_CHANNEL_NAME=0x7f0e0002;

    public static int EMM_DEVICE_NAME=0x7f0e0003;

    public static int EMM_DEVICE_NAME_DESCRIPTION=0x7f0e0004;

    public static int EMM_TENANT=0x7f0e0005;

    public static int EMM_TENANT_DESCRIPTION=0x7f0e0006;

    public static int NOTIFICATION_CHANNEL_SILENT_DESCRIPTION=0x7f0e0007;

    public static int NOTIFICATION_CHANNEL_SILENT_NAME=0x7f0e0008;

    public static int NOTIFICATION_MULTIPLE_WARNINGS_ROOM=0x7f0e0009;

    public static int NOTIFICATION_RESOLVE=0x7f0e000a;

    public static int PERMISSONS_DIALOG_BODY=0x7f0e000b;

    public static int PERMISSONS_DIALOG_TITLE=0x7f0e000c;

    public static int WARNING_CHANNEL_DESCRIPTION=0x7f0e000d;

    public static int WARNING_CHANNEL_GROUP_NAME=0x7f0e000e;

    public static int WARNING_CHANNEL_NAME=0x7f0e000f;

    public static int app_name=0x7f0e002c;

    public static int custom_url_scheme=0x7f0e0046;

    public static int default_web_client_id=0x7f0e0047;

    public static int extra_alert_id=0x7f0e0048;

    public static int extra_group_id=0x7f0e0049;

    public static int extra_notification_tag=0x7f0e004a;

    public static int extra_resolve_url=0x7f0e004b;

    public static int firebase_database_url=0x7f0e004d;

    public static int gcm_defaultSenderId=0x7f0e004e;

    public static int google_api_key=0x7f0e004f;

    public static int google_app_id=0x7f0e0050;

    public static int google_crash_reporting_api_key=0x7f0e0051;

    public static int google_storage_bucket=0x7f0e0052;

    public static int notification_channel_alarm_legacy=0x7f0e0054;

    public static int notification_channel_alarm_legacy_2x=0x7f0e0055;

    public static int notification_channel_alarm_standard=0x7f0e0056;

    public static int notification_channel_alarm_standard_2x=0x7f0e0057;

    public static int notification_channel_immobility_warning_standard=0x7f0e0058;

    public static int notification_channel_immobility_warning_standard_2x=0x7f0e0059;

    public static int notification_channel_solvotia_1=0x7f0e005a;

    public static int notification_channel_solvotia_1_2x=0x7f0e005b;

    public static int notification_channel_solvotia_2=0x7f0e005c;

    public static int notification_channel_solvotia_2_2x=0x7f0e005d;

    public static int notification_channel_solvotia_3=0x7f0e005e;

    public static int notification_channel_solvotia_3_2x=0x7f0e005f;

    public static int notification_channel_solvotia_4=0x7f0e0060;

    public static int notification_channel_solvotia_4_2x=0x7f0e0061;

    public static int notification_channel_silent=0x7f0e0062;

    public static int notification_channel_warning_legacy=0x7f0e0063;

    public static int notification_channel_warning_legacy_2x=0x7f0e0064;

    public static int notification_channel_warning_loud=0x7f0e0065;

    public static int notification_channel_warning_loud_2x=0x7f0e0066;

    public static int notification_channel_warning_standard=0x7f0e0067;

    public static int notification_channel_warning_standard_2x=0x7f0e0068;

    public static int notification_group_alarm=0x7f0e0069;

    public static int notification_group_warning=0x7f0e006a;

    public static int package_name=0x7f0e006b;

    public static int project_id=0x7f0e006c;

    public static int title_activity_main=0x7f0e006f;

    private string() {}
  }

  public static final class style {
    public static int AppTheme=0x7f0f0005;

    public static int AppTheme_NoActionBar=0x7f0f0006;

    public static int AppTheme_NoActionBarLaunch=0x7f0f0007;

    private style() {}
  }

  public static final class xml {
    public static int app_restrictions=0x7f110000;

    public static int config=0x7f110001;

    public static int file_paths=0x7f110002;

    private xml() {}
  }
}
