package androidx.core;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha;
        public static final int font = 2130903262;
        public static final int fontProviderAuthority = 2130903264;
        public static final int fontProviderCerts = 2130903265;
        public static final int fontProviderFetchStrategy = 2130903266;
        public static final int fontProviderFetchTimeout = 2130903267;
        public static final int fontProviderPackage = 2130903268;
        public static final int fontProviderQuery = 2130903269;
        public static final int fontStyle = 2130903270;
        public static final int fontVariationSettings = 2130903271;
        public static final int fontWeight = 2130903272;
        public static final int ttcIndex = 2130903674;

        static {
            alpha = 2130903079;
        }

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter;
        public static final int notification_icon_bg_color = 2131034241;
        public static final int ripple_material_light = 2131034252;
        public static final int secondary_text_default_material_light = 2131034254;

        static {
            notification_action_color_filter = 2131034240;
        }

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099729;
        public static final int compat_button_inset_vertical_material = 2131099730;
        public static final int compat_button_padding_horizontal_material = 2131099731;
        public static final int compat_button_padding_vertical_material = 2131099732;
        public static final int compat_control_corner_material = 2131099733;
        public static final int compat_notification_large_icon_max_height;
        public static final int compat_notification_large_icon_max_width;
        public static final int notification_action_icon_size = 2131099864;
        public static final int notification_action_text_size = 2131099865;
        public static final int notification_big_circle_margin;
        public static final int notification_content_margin_start = 2131099867;
        public static final int notification_large_icon_height = 2131099868;
        public static final int notification_large_icon_width;
        public static final int notification_main_column_padding_top = 2131099870;
        public static final int notification_media_narrow_margin = 2131099871;
        public static final int notification_right_icon_size;
        public static final int notification_right_side_padding_top = 2131099873;
        public static final int notification_small_icon_background_padding;
        public static final int notification_small_icon_size_as_large;
        public static final int notification_subtext_size;
        public static final int notification_top_pad;
        public static final int notification_top_pad_large_text;

        static {
            compat_notification_large_icon_max_height = 2131099734;
            compat_notification_large_icon_max_width = 2131099735;
            notification_big_circle_margin = 2131099866;
            notification_large_icon_width = 2131099869;
            notification_right_icon_size = 2131099872;
            notification_small_icon_background_padding = 2131099874;
            notification_small_icon_size_as_large = 2131099875;
            notification_subtext_size = 2131099876;
            notification_top_pad = 2131099877;
            notification_top_pad_large_text = 2131099878;
        }

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165407;
        public static final int notification_bg;
        public static final int notification_bg_low;
        public static final int notification_bg_low_normal = 2131165410;
        public static final int notification_bg_low_pressed = 2131165411;
        public static final int notification_bg_normal = 2131165412;
        public static final int notification_bg_normal_pressed = 2131165413;
        public static final int notification_icon_background;
        public static final int notification_template_icon_bg;
        public static final int notification_template_icon_low_bg;
        public static final int notification_tile_bg = 2131165417;
        public static final int notify_panel_notification_icon_bg = 2131165418;

        static {
            notification_bg = 2131165408;
            notification_bg_low = 2131165409;
            notification_icon_background = 2131165414;
            notification_template_icon_bg = 2131165415;
            notification_template_icon_low_bg = 2131165416;
        }

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container;
        public static final int action_divider;
        public static final int action_image;
        public static final int action_text;
        public static final int actions;
        public static final int async = 2131296293;
        public static final int blocking = 2131296302;
        public static final int chronometer;
        public static final int forever = 2131296395;
        public static final int icon;
        public static final int icon_group = 2131296411;
        public static final int info;
        public static final int italic = 2131296433;
        public static final int line1;
        public static final int line3;
        public static final int normal = 2131296531;
        public static final int notification_background;
        public static final int notification_main_column;
        public static final int notification_main_column_container;
        public static final int right_icon;
        public static final int right_side;
        public static final int tag_transition_group;
        public static final int tag_unhandled_key_event_manager;
        public static final int tag_unhandled_key_listeners;
        public static final int text;
        public static final int text2;
        public static final int time;
        public static final int title;

        static {
            action_container = 2131296270;
            action_divider = 2131296272;
            action_image = 2131296273;
            action_text = 2131296280;
            actions = 2131296281;
            chronometer = 2131296330;
            icon = 2131296409;
            info = 2131296428;
            line1 = 2131296491;
            line3 = 2131296492;
            notification_background = 2131296532;
            notification_main_column = 2131296533;
            notification_main_column_container = 2131296534;
            right_icon = 2131296562;
            right_side = 2131296563;
            tag_transition_group = 2131296633;
            tag_unhandled_key_event_manager = 2131296634;
            tag_unhandled_key_listeners = 2131296635;
            text = 2131296636;
            text2 = 2131296638;
            time = 2131296662;
            title = 2131296663;
        }

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum;

        static {
            status_bar_notification_info_maxnum = 2131361807;
        }

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action;
        public static final int notification_action_tombstone;
        public static final int notification_template_custom_big;
        public static final int notification_template_icon_group = 2131493003;
        public static final int notification_template_part_chronometer = 2131493007;
        public static final int notification_template_part_time = 2131493008;

        static {
            notification_action = 2131492994;
            notification_action_tombstone = 2131492995;
            notification_template_custom_big = 2131493002;
        }

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow;

        static {
            status_bar_notification_info_overflow = 2131689610;
        }

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755289;
        public static final int TextAppearance_Compat_Notification_Info = 2131755290;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755292;
        public static final int TextAppearance_Compat_Notification_Time = 2131755295;
        public static final int TextAppearance_Compat_Notification_Title = 2131755297;
        public static final int Widget_Compat_NotificationActionContainer = 2131755466;
        public static final int Widget_Compat_NotificationActionText = 2131755467;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] ColorStateListItem = {16843173, 16843551, 2130903079};
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int[] FontFamily = {2130903264, 2130903265, 2130903266, 2130903267, 2130903268, 2130903269};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903262, 2130903270, 2130903271, 2130903272, 2130903674};
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = {16843173, 16844052};
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;

        private styleable() {
        }
    }
}
