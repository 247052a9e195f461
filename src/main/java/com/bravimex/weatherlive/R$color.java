package com.bravimex.weatherlive;

/** color declarations */
@SuppressWarnings("all")
public final class R$color {
  /**
   * Each id follows the Android resource id layout 0xPPTTEEEE: package byte 0x7f, type byte 0x05,
   * and a 16-bit entry index. The type byte is the same for every color in this class. BlackColor
   * is 0x7f05_0000, which is entry 0, or 2131034112 in decimal as it appears in logs and stack
   * traces. Entries are numbered in ASCII name order, so this capitalised name sorts ahead of
   * every lowercase one and gets index 0.
   */
  public static final int BlackColor = 0x7f050000;

  /**
   * Indices run consecutively with no gaps. Adding, removing or renaming one entry renumbers every
   * entry after it, so an id must never be persisted across builds or written as a literal
   * elsewhere. Always refer to it through the field name.
   */
  public static final int abc_background_cache_hint_selector_material_dark = 0x7f050001;

  public static final int abc_background_cache_hint_selector_material_light = 0x7f050002;

  public static final int abc_btn_colored_borderless_text_material = 0x7f050003;

  public static final int abc_btn_colored_text_material = 0x7f050004;

  public static final int abc_color_highlight_material = 0x7f050005;

  public static final int abc_decor_view_status_guard = 0x7f050006;

  public static final int abc_decor_view_status_guard_light = 0x7f050007;

  public static final int abc_hint_foreground_material_dark = 0x7f050008;

  public static final int abc_hint_foreground_material_light = 0x7f050009;

  public static final int abc_primary_text_disable_only_material_dark = 0x7f05000a;

  public static final int abc_primary_text_disable_only_material_light = 0x7f05000b;

  /**
   * Every field is a static final int set from a constant, so the Java compiler copies the number
   * into each class that reads it. A class compiled against an older copy of this file keeps the
   * old number until it is recompiled, even if the name now maps to a different entry.
   */
  public static final int abc_primary_text_material_dark = 0x7f05000c;

  public static final int abc_primary_text_material_light = 0x7f05000d;

  public static final int abc_search_url_text = 0x7f05000e;

  public static final int abc_search_url_text_normal = 0x7f05000f;

  public static final int abc_search_url_text_pressed = 0x7f050010;

  public static final int abc_search_url_text_selected = 0x7f050011;

  public static final int abc_secondary_text_material_dark = 0x7f050012;

  public static final int abc_secondary_text_material_light = 0x7f050013;

  public static final int abc_tint_btn_checkable = 0x7f050014;

  public static final int abc_tint_default = 0x7f050015;

  public static final int abc_tint_edittext = 0x7f050016;

  public static final int abc_tint_seek_thumb = 0x7f050017;

  public static final int abc_tint_spinner = 0x7f050018;

  public static final int abc_tint_switch_track = 0x7f050019;

  public static final int accent_material_dark = 0x7f05001a;

  public static final int accent_material_light = 0x7f05001b;

  public static final int actionbar_background = 0x7f05001c;

  public static final int add_city_bg_color = 0x7f05001d;

  public static final int add_text_color = 0x7f05001e;

  public static final int ads_body_color = 0x7f05001f;

  public static final int ads_button_bg_color = 0x7f050020;

  public static final int ads_button_click_color = 0x7f050021;

  public static final int ads_button_color = 0x7f050022;

  public static final int ads_title_color = 0x7f050023;

  /**
   * Because the ordering is purely alphabetical, entries with a shared prefix such as abc_ or
   * androidx_ sit next to app-specific names. The prefix plays no part in the numbering.
   */
  public static final int androidx_core_ripple_material_light = 0x7f050024;

  public static final int androidx_core_secondary_text_default_material_light = 0x7f050025;

  public static final int background_floating_material_dark = 0x7f050026;

  public static final int background_floating_material_light = 0x7f050027;

  public static final int background_material_dark = 0x7f050028;

  public static final int background_material_light = 0x7f050029;

  public static final int bad_weather_color = 0x7f05002a;

  public static final int baseLine = 0x7f05002b;

  public static final int basePress = 0x7f05002c;

  public static final int bright_foreground_disabled_material_dark = 0x7f05002d;

  public static final int bright_foreground_disabled_material_light = 0x7f05002e;

  public static final int bright_foreground_inverse_material_dark = 0x7f05002f;

  public static final int bright_foreground_inverse_material_light = 0x7f050030;

  public static final int bright_foreground_material_dark = 0x7f050031;

  public static final int bright_foreground_material_light = 0x7f050032;

  public static final int browser_actions_bg_grey = 0x7f050033;

  public static final int browser_actions_divider_color = 0x7f050034;

  public static final int browser_actions_text_color = 0x7f050035;

  public static final int browser_actions_title_color = 0x7f050036;

  public static final int button_material_dark = 0x7f050037;

  public static final int button_material_light = 0x7f050038;

  public static final int cardview_dark_background = 0x7f050039;

  public static final int cardview_light_background = 0x7f05003a;

  public static final int cardview_shadow_end_color = 0x7f05003b;

  public static final int cardview_shadow_start_color = 0x7f05003c;

  public static final int checkbox_night_colors = 0x7f05003d;

  public static final int common_google_signin_btn_text_dark = 0x7f05003e;

  public static final int common_google_signin_btn_text_dark_default = 0x7f05003f;

  public static final int common_google_signin_btn_text_dark_disabled = 0x7f050040;

  public static final int common_google_signin_btn_text_dark_focused = 0x7f050041;

  public static final int common_google_signin_btn_text_dark_pressed = 0x7f050042;

  public static final int common_google_signin_btn_text_light = 0x7f050043;

  public static final int common_google_signin_btn_text_light_default = 0x7f050044;

  public static final int common_google_signin_btn_text_light_disabled = 0x7f050045;

  public static final int common_google_signin_btn_text_light_focused = 0x7f050046;

  public static final int common_google_signin_btn_text_light_pressed = 0x7f050047;

  public static final int common_google_signin_btn_tint = 0x7f050048;

  public static final int common_primary_text_color = 0x7f050049;

  public static final int copyright_color = 0x7f05004a;

  public static final int current_Weather_background = 0x7f05004b;

  public static final int dim_foreground_disabled_material_dark = 0x7f05004c;

  public static final int dim_foreground_disabled_material_light = 0x7f05004d;

  public static final int dim_foreground_material_dark = 0x7f05004e;

  public static final int dim_foreground_material_light = 0x7f05004f;

  public static final int divider_white_color = 0x7f050050;

  public static final int error_color_material_dark = 0x7f050051;

  public static final int error_color_material_light = 0x7f050052;

  public static final int forcast_item_divider_color = 0x7f050053;

  public static final int forecast_low_color = 0x7f050054;

  public static final int forecast_main_high_color = 0x7f050055;

  public static final int forecast_main_low_color = 0x7f050056;

  public static final int forecast_main_text_color = 0x7f050057;

  public static final int forecast_more_text_color = 0x7f050058;

  public static final int forecast_selected_line_color = 0x7f050059;

  public static final int foreground_material_dark = 0x7f05005a;

  public static final int foreground_material_light = 0x7f05005b;

  public static final int highlighted_text_material_dark = 0x7f05005c;

  public static final int highlighted_text_material_light = 0x7f05005d;

  public static final int hot_city_item_selected = 0x7f05005e;

  public static final int item_divider_white_color = 0x7f05005f;

  public static final int life_detail_drawable_color = 0x7f050060;

  public static final int main_bg_color = 0x7f050061;

  public static final int manage_city_bg_color = 0x7f050062;

  public static final int manage_city_divider_color = 0x7f050063;

  public static final int manage_city_name_color = 0x7f050064;

  public static final int manage_city_temp_color = 0x7f050065;

  public static final int manager_item_icon_color = 0x7f050066;

  public static final int manager_item_pressed = 0x7f050067;

  public static final int manager_item_selected = 0x7f050068;

  public static final int material_blue_grey_800 = 0x7f050069;

  public static final int material_blue_grey_900 = 0x7f05006a;

  public static final int material_blue_grey_950 = 0x7f05006b;

  public static final int material_deep_teal_200 = 0x7f05006c;

  public static final int material_deep_teal_500 = 0x7f05006d;

  public static final int material_grey_100 = 0x7f05006e;

  public static final int material_grey_300 = 0x7f05006f;

  public static final int material_grey_50 = 0x7f050070;

  public static final int material_grey_600 = 0x7f050071;

  public static final int material_grey_800 = 0x7f050072;

  public static final int material_grey_850 = 0x7f050073;

  public static final int material_grey_900 = 0x7f050074;

  public static final int nav_bg_color = 0x7f050075;

  /**
   * Names are used exactly as written, including ones that end in hex-like digits. The digits in a
   * name bear no relation to the id value, which depends only on the name's sort position.
   */
  public static final int navigation_bar_color_ffeeefef = 0x7f050076;

  public static final int normal_main_sunny_color = 0x7f050077;

  public static final int normal_main_weather_color = 0x7f050078;

  public static final int normal_weather_color = 0x7f050079;

  public static final int notification_action_color_filter = 0x7f05007a;

  public static final int notification_icon_bg_color = 0x7f05007b;

  public static final int pm_value_0_50_color = 0x7f05007c;

  public static final int pm_value_50_100_color = 0x7f05007d;

  public static final int preference_text_summary = 0x7f05007e;

  public static final int preference_text_title = 0x7f05007f;

  public static final int primary_dark_material_dark = 0x7f050080;

  public static final int primary_dark_material_light = 0x7f050081;

  public static final int primary_material_dark = 0x7f050082;

  public static final int primary_material_light = 0x7f050083;

  public static final int primary_text_default_material_dark = 0x7f050084;

  public static final int primary_text_default_material_light = 0x7f050085;

  public static final int primary_text_disabled_material_dark = 0x7f050086;

  public static final int primary_text_disabled_material_light = 0x7f050087;

  public static final int privacy_btn_press_color = 0x7f050088;

  public static final int privacy_btn_text_color = 0x7f050089;

  public static final int privacy_dialog_bg_color = 0x7f05008a;

  public static final int privacy_dialog_text_color = 0x7f05008b;

  public static final int privacy_line_color = 0x7f05008c;

  public static final int public_list_night_second_txt_color = 0x7f05008d;

  public static final int public_night_txt_color = 0x7f05008e;

  public static final int public_normal_mode_primary = 0x7f05008f;

  public static final int realtime_realfeel_text_color = 0x7f050090;

  public static final int realtime_warning_bg_color = 0x7f050091;

  public static final int ripple_material_dark = 0x7f050092;

  public static final int ripple_material_light = 0x7f050093;

  public static final int search_locate_text_color = 0x7f050094;

  public static final int search_status_color = 0x7f050095;

  public static final int search_text_color = 0x7f050096;

  public static final int secondary_text_default_material_dark = 0x7f050097;

  public static final int secondary_text_default_material_light = 0x7f050098;

  public static final int secondary_text_disabled_material_dark = 0x7f050099;

  public static final int secondary_text_disabled_material_light = 0x7f05009a;

  public static final int setting_bg_color = 0x7f05009b;

  public static final int setting_summary_color = 0x7f05009c;

  public static final int shadow_color = 0x7f05009d;

  public static final int share_weather_icon_bg_color = 0x7f05009e;

  public static final int status_bar_color_v21 = 0x7f05009f;

  public static final int summary_content_text_color = 0x7f0500a0;

  public static final int summary_text_color = 0x7f0500a1;

  public static final int sunrise_contour_color = 0x7f0500a2;

  public static final int sunrise_shadow_color = 0x7f0500a3;

  public static final int sunrise_text_color = 0x7f0500a4;

  public static final int switch_city_color = 0x7f0500a5;

  public static final int switch_thumb_disabled_material_dark = 0x7f0500a6;

  public static final int switch_thumb_disabled_material_light = 0x7f0500a7;

  public static final int switch_thumb_material_dark = 0x7f0500a8;

  public static final int switch_thumb_material_light = 0x7f0500a9;

  public static final int switch_thumb_normal_material_dark = 0x7f0500aa;

  public static final int switch_thumb_normal_material_light = 0x7f0500ab;

  /**
   * These three names differ only in their digit suffix and still take three separate consecutive
   * indices, 0xac to 0xae.
   */
  public static final int text_color_333333 = 0x7f0500ac;

  public static final int text_color_777777 = 0x7f0500ad;

  public static final int text_color_999999 = 0x7f0500ae;

  public static final int tips_notification_cold_color = 0x7f0500af;

  public static final int tips_notification_normal_color = 0x7f0500b0;

  public static final int tips_notification_waring_color = 0x7f0500b1;

  public static final int title_color = 0x7f0500b2;

  public static final int tooltip_background_dark = 0x7f0500b3;

  public static final int tooltip_background_light = 0x7f0500b4;

  public static final int transparent = 0x7f0500b5;

  public static final int twenty_four_hour_text_color = 0x7f0500b6;

  public static final int two_days_line_color = 0x7f0500b7;

  public static final int two_days_weather_text_color = 0x7f0500b8;

  public static final int wallpaper_tips_color = 0x7f0500b9;

  public static final int weather_background = 0x7f0500ba;

  public static final int weather_bg1_center_color_theme = 0x7f0500bb;

  public static final int weather_bg1_end_color_theme = 0x7f0500bc;

  public static final int weather_bg1_start_color_theme = 0x7f0500bd;

  public static final int weather_bg_1_color = 0x7f0500be;

  public static final int weather_bg_2_color = 0x7f0500bf;

  public static final int weather_current_default_text_color = 0x7f0500c0;

  public static final int weather_current_forecast_text_color = 0x7f0500c1;

  public static final int weather_detail_button_text_color = 0x7f0500c2;

  public static final int weather_more_button_text_color = 0x7f0500c3;

  public static final int weather_realtime_bottom_text_color = 0x7f0500c4;

  public static final int welcome_bg_color = 0x7f0500c5;

  public static final int white_color = 0x7f0500c6;

  public static final int widget_weather_na_color = 0x7f0500c7;

  public static final int widget_weather_vector_color = 0x7f0500c8;

  public static final int widget_weather_vector_color_yellow = 0x7f0500c9;

  /**
   * This is the last entry, at index 0xca = 202, so the color type here holds 203 entries. The
   * 16-bit entry field allows up to 65,536 before ids would spill into the type byte.
   */
  public static final int wind_drawable_color = 0x7f0500ca;

  /**
   * The private constructor together with final means this class can be neither instantiated nor
   * subclassed. It exists only as a namespace for the constants above.
   */
  private R$color() {}
}
