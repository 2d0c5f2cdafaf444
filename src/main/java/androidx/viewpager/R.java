package androidx.viewpager;

/** Application-specific resources for viewpager.
 */
public final class R {
    private R() {
    }

    public static final class attr {
        public static int alpha = 2130903081;
        public static int font = 2130903173;
        public static int fontProviderAuthority = 2130903175;
        public static int fontProviderCerts = 2130903176;
        public static int fontProviderFetchStrategy = 2130903178;
        public static int fontProviderFetchTimeout = 2130903179;
        public static int fontProviderPackage = 2130903180;
        public static int fontProviderQuery = 2130903181;
        public static int fontStyle = 2130903183;
        public static int fontVariationSettings = 2130903184;
        public static int fontWeight = 2130903185;
        public static int ttcIndex = 2130903334;

        private attr() {
        }
    }

    public static final class color {
        public static int notification_action_color_filter = 2131034194;
        public static int notification_icon_bg_color = 2131034195;
        public static int ripple_material_light = 2131034206;
        public static int secondary_text_default_material_light = 2131034208;

        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131099729;
        public static int compat_button_inset_vertical_material = 2131099730;
        public static int compat_button_padding_horizontal_material = 2131099731;
        public static int compat_button_padding_vertical_material = 2131099732;
        public static int compat_control_corner_material = 2131099733;
        public static int compat_notification_large_icon_max_height = 2131099734;
        public static int compat_notification_large_icon_max_width = 2131099735;
        public static int notification_action_icon_size = 2131099745;
        public static int notification_action_text_size = 2131099746;
        public static int notification_big_circle_margin = 2131099747;
        public static int notification_content_margin_start = 2131099748;
        public static int notification_large_icon_height = 2131099749;
        public static int notification_large_icon_width = 2131099750;
        public static int notification_main_column_padding_top = 2131099751;
        public static int notification_media_narrow_margin = 2131099752;
        public static int notification_right_icon_size = 2131099753;
        public static int notification_right_side_padding_top = 2131099754;
        public static int notification_small_icon_background_padding = 2131099755;
        public static int notification_small_icon_size_as_large = 2131099756;
        public static int notification_subtext_size = 2131099757;
        public static int notification_top_pad = 2131099758;
        public static int notification_top_pad_large_text = 2131099759;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int notification_action_background = 2131165384;
        public static int notification_bg = 2131165385;
        public static int notification_bg_low = 2131165386;
        public static int notification_bg_low_normal = 2131165387;
        public static int notification_bg_low_pressed = 2131165388;
        public static int notification_bg_normal = 2131165389;
        public static int notification_bg_normal_pressed = 2131165390;
        public static int notification_icon_background = 2131165391;
        public static int notification_template_icon_bg = 2131165393;
        public static int notification_template_icon_low_bg = 2131165394;
        public static int notification_tile_bg = 2131165395;
        public static int notify_panel_notification_icon_bg = 2131165396;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_container = 2131230766;
        public static int action_divider = 2131230768;
        public static int action_image = 2131230769;
        public static int action_text = 2131230775;
        public static int actions = 2131230776;
        public static int async = 2131230784;
        public static int blocking = 2131230787;
        public static int chronometer = 2131230795;
        public static int forever = 2131230816;
        public static int icon = 2131230822;
        public static int icon_group = 2131230823;
        public static int info = 2131230827;
        public static int italic = 2131230828;
        public static int line1 = 2131230831;
        public static int line3 = 2131230832;
        public static int normal = 2131230840;
        public static int notification_background = 2131230841;
        public static int notification_main_column = 2131230842;
        public static int notification_main_column_container = 2131230843;
        public static int right_icon = 2131230852;
        public static int right_side = 2131230853;
        public static int tag_transition_group = 2131230908;
        public static int tag_unhandled_key_event_manager = 2131230909;
        public static int tag_unhandled_key_listeners = 2131230910;
        public static int text = 2131230912;
        public static int text2 = 2131230913;
        public static int time = 2131230917;
        public static int title = 2131230918;

        private id() {
        }
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131296262;

        private integer() {
        }
    }

    public static final class layout {
        public static int notification_action = 2131427362;
        public static int notification_action_tombstone = 2131427363;
        public static int notification_template_custom_big = 2131427364;
        public static int notification_template_icon_group = 2131427365;
        public static int notification_template_part_chronometer = 2131427366;
        public static int notification_template_part_time = 2131427367;

        private layout() {
        }
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 2131624046;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2131689718;
        public static int TextAppearance_Compat_Notification_Info = 2131689719;
        public static int TextAppearance_Compat_Notification_Line2 = 2131689720;
        public static int TextAppearance_Compat_Notification_Time = 2131689721;
        public static int TextAppearance_Compat_Notification_Title = 2131689722;
        public static int Widget_Compat_NotificationActionContainer = 2131689833;
        public static int Widget_Compat_NotificationActionText = 2131689834;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] ColorStateListItem = {
            16843173, 16843551, 16844359, 2130903081,
            2130903204
        };
        /**
         * Offset of android:alpha in the {@link #ColorStateListItem} array.
         */
        public static int ColorStateListItem_android_alpha = 1;
        /**
         * Offset of android:color in the {@link #ColorStateListItem} array.
         */
        public static int ColorStateListItem_android_color = 0;
        /**
         * Offset of android:lStar in the {@link #ColorStateListItem} array.
         */
        public static int ColorStateListItem_android_lStar = 2;
        /**
         * Offset of alpha in the {@link #ColorStateListItem} array.
         */
        public static int ColorStateListItem_alpha = 3;
        /**
         * Offset of lStar in the {@link #ColorStateListItem} array.
         */
        public static int ColorStateListItem_lStar = 4;
        public static int[] FontFamily = {
            2130903175, 2130903176, 2130903177, 2130903178,
            2130903179, 2130903180, 2130903181, 2130903182
        };
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int[] FontFamilyFont = {
            16844082, 16844083, 16844095, 16844143,
            16844144, 2130903173, 2130903183, 2130903184,
            2130903185, 2130903334
        };
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int[] GradientColor = {
            16843165, 16843166, 16843169, 16843170,
            16843171, 16843172, 16843265, 16843275,
            16844048, 16844049, 16844050, 16844051
        };
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int[] GradientColorItem = {
            16843173, 16844052
        };
        /**
         * Offset of android:color in the {@link #GradientColorItem} array.
         */
        public static int GradientColorItem_android_color = 0;
        /**
         * Offset of android:offset in the {@link #GradientColorItem} array.
         */
        public static int GradientColorItem_android_offset = 1;

        private styleable() {
        }
    }
}
