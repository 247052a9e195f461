package com.bravimex.weatherlive;

/**
 * Holds one int resource ID for each dimension resource the app can reach, so code can name a size
 * without hard-coding pixels. Each field is an ID, not a measurement. Pass it to
 * Resources.getDimension, getDimensionPixelSize or getDimensionPixelOffset to get the actual value
 * for the current screen density and configuration. Treating the int itself as a size would give a
 * meaningless number around two billion.
 */
public final class R$dimen {
  /**
   * IDs follow the Android 0xPPTTEEEE layout. PP is the package (0x7f for the app's own
   * resources), TT is the resource type (0x06 for every field here) and EEEE is the entry index,
   * starting at 0x0000. Every field in this class must share the 0x7f06 prefix. An ID with a
   * different prefix would point into another resource type or package and fail to resolve as a
   * dimension.
   */
  public static final int ab_up_back_layout_marginLeft = 0x7f060000;

  /**
   * Entry indices rise by exactly one per field in alphabetical order of the resource name.
   * Adding, removing or renaming a dimension therefore shifts the ID of every later entry. Because
   * these are static final int constants, Java inlines them into the classes that read them. Any
   * class built against an older copy keeps the old numbers and would silently load the wrong
   * size, so the whole app must be rebuilt together rather than patched class by class.
   */
  public static final int abc_action_bar_content_inset_material = 0x7f060001;

  public static final int abc_action_bar_content_inset_with_nav = 0x7f060002;

  public static final int abc_action_bar_default_height_material = 0x7f060003;

  public static final int abc_action_bar_default_padding_end_material = 0x7f060004;

  public static final int abc_action_bar_default_padding_start_material = 0x7f060005;

  public static final int abc_action_bar_elevation_material = 0x7f060006;

  public static final int abc_action_bar_icon_vertical_padding_material = 0x7f060007;

  public static final int abc_action_bar_overflow_padding_end_material = 0x7f060008;

  public static final int abc_action_bar_overflow_padding_start_material = 0x7f060009;

  public static final int abc_action_bar_stacked_max_height = 0x7f06000a;

  public static final int abc_action_bar_stacked_tab_max_width = 0x7f06000b;

  public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f06000c;

  public static final int abc_action_bar_subtitle_top_margin_material = 0x7f06000d;

  public static final int abc_action_button_min_height_material = 0x7f06000e;

  public static final int abc_action_button_min_width_material = 0x7f06000f;

  public static final int abc_action_button_min_width_overflow_material = 0x7f060010;

  public static final int abc_alert_dialog_button_bar_height = 0x7f060011;

  public static final int abc_alert_dialog_button_dimen = 0x7f060012;

  public static final int abc_button_inset_horizontal_material = 0x7f060013;

  public static final int abc_button_inset_vertical_material = 0x7f060014;

  public static final int abc_button_padding_horizontal_material = 0x7f060015;

  public static final int abc_button_padding_vertical_material = 0x7f060016;

  public static final int abc_cascading_menus_min_smallest_width = 0x7f060017;

  public static final int abc_config_prefDialogWidth = 0x7f060018;

  public static final int abc_control_corner_material = 0x7f060019;

  public static final int abc_control_inset_material = 0x7f06001a;

  public static final int abc_control_padding_material = 0x7f06001b;

  public static final int abc_dialog_corner_radius_material = 0x7f06001c;

  public static final int abc_dialog_fixed_height_major = 0x7f06001d;

  public static final int abc_dialog_fixed_height_minor = 0x7f06001e;

  public static final int abc_dialog_fixed_width_major = 0x7f06001f;

  public static final int abc_dialog_fixed_width_minor = 0x7f060020;

  public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7f060021;

  public static final int abc_dialog_list_padding_top_no_title = 0x7f060022;

  public static final int abc_dialog_min_width_major = 0x7f060023;

  public static final int abc_dialog_min_width_minor = 0x7f060024;

  public static final int abc_dialog_padding_material = 0x7f060025;

  public static final int abc_dialog_padding_top_material = 0x7f060026;

  public static final int abc_dialog_title_divider_material = 0x7f060027;

  /**
   * Like the other alpha and highlight entries below, this is still a dimension-type ID. Read it
   * with a call that matches how the resource was declared. If it holds a plain fraction,
   * getDimensionPixelSize would round it, for example 0.3 becoming 0.
   */
  public static final int abc_disabled_alpha_material_dark = 0x7f060028;

  public static final int abc_disabled_alpha_material_light = 0x7f060029;

  public static final int abc_dropdownitem_icon_width = 0x7f06002a;

  public static final int abc_dropdownitem_text_padding_left = 0x7f06002b;

  public static final int abc_dropdownitem_text_padding_right = 0x7f06002c;

  public static final int abc_edit_text_inset_bottom_material = 0x7f06002d;

  public static final int abc_edit_text_inset_horizontal_material = 0x7f06002e;

  public static final int abc_edit_text_inset_top_material = 0x7f06002f;

  public static final int abc_floating_window_z = 0x7f060030;

  public static final int abc_list_item_height_large_material = 0x7f060031;

  public static final int abc_list_item_height_material = 0x7f060032;

  public static final int abc_list_item_height_small_material = 0x7f060033;

  public static final int abc_list_item_padding_horizontal_material = 0x7f060034;

  public static final int abc_panel_menu_list_width = 0x7f060035;

  public static final int abc_progress_bar_height_material = 0x7f060036;

  public static final int abc_search_view_preferred_height = 0x7f060037;

  public static final int abc_search_view_preferred_width = 0x7f060038;

  public static final int abc_seekbar_track_background_height_material = 0x7f060039;

  public static final int abc_seekbar_track_progress_height_material = 0x7f06003a;

  public static final int abc_select_dialog_padding_start_material = 0x7f06003b;

  public static final int abc_switch_padding = 0x7f06003c;

  public static final int abc_text_size_body_1_material = 0x7f06003d;

  public static final int abc_text_size_body_2_material = 0x7f06003e;

  public static final int abc_text_size_button_material = 0x7f06003f;

  public static final int abc_text_size_caption_material = 0x7f060040;

  public static final int abc_text_size_display_1_material = 0x7f060041;

  public static final int abc_text_size_display_2_material = 0x7f060042;

  public static final int abc_text_size_display_3_material = 0x7f060043;

  public static final int abc_text_size_display_4_material = 0x7f060044;

  public static final int abc_text_size_headline_material = 0x7f060045;

  public static final int abc_text_size_large_material = 0x7f060046;

  public static final int abc_text_size_medium_material = 0x7f060047;

  public static final int abc_text_size_menu_header_material = 0x7f060048;

  public static final int abc_text_size_menu_material = 0x7f060049;

  public static final int abc_text_size_small_material = 0x7f06004a;

  public static final int abc_text_size_subhead_material = 0x7f06004b;

  public static final int abc_text_size_subtitle_material_toolbar = 0x7f06004c;

  public static final int abc_text_size_title_material = 0x7f06004d;

  public static final int abc_text_size_title_material_toolbar = 0x7f06004e;

  public static final int action_mode_padding_bottom = 0x7f06004f;

  public static final int action_mode_padding_left = 0x7f060050;

  public static final int action_mode_padding_right = 0x7f060051;

  public static final int action_mode_padding_top = 0x7f060052;

  public static final int ads_action_btn_margin_bottom = 0x7f060053;

  public static final int ads_body_margin_top = 0x7f060054;

  public static final int ads_body_size = 0x7f060055;

  public static final int ads_button_padding_bottom = 0x7f060056;

  public static final int ads_button_padding_left = 0x7f060057;

  public static final int ads_button_padding_right = 0x7f060058;

  public static final int ads_button_padding_top = 0x7f060059;

  public static final int ads_button_radius = 0x7f06005a;

  public static final int ads_button_size = 0x7f06005b;

  public static final int ads_content_margin_bottom = 0x7f06005c;

  public static final int ads_content_margin_end = 0x7f06005d;

  public static final int ads_content_margin_start = 0x7f06005e;

  public static final int ads_content_margin_top = 0x7f06005f;

  public static final int ads_icon_size = 0x7f060060;

  public static final int ads_padding = 0x7f060061;

  public static final int ads_title_padding = 0x7f060062;

  public static final int ads_title_size = 0x7f060063;

  public static final int app_manage_add_city_layout_marginBottom = 0x7f060064;

  public static final int app_manage_bottom_cushion_layout_height = 0x7f060065;

  public static final int bottom_cushion_height = 0x7f060066;

  public static final int browser_actions_context_menu_max_width = 0x7f060067;

  public static final int browser_actions_context_menu_min_padding = 0x7f060068;

  public static final int cardview_compat_inset_shadow = 0x7f060069;

  public static final int cardview_default_elevation = 0x7f06006a;

  public static final int cardview_default_radius = 0x7f06006b;

  /**
   * Two image sizes for the city list are kept under separate IDs, so the invalid-temperature
   * image can be sized apart from the normal one. Changing one does not affect the other.
   */
  public static final int city_list_invalid_temp_image_size = 0x7f06006c;

  public static final int city_list_temp_image_size = 0x7f06006d;

  public static final int city_margin_side = 0x7f06006e;

  public static final int common_icon_height = 0x7f06006f;

  public static final int common_icon_width = 0x7f060070;

  public static final int common_list_content_padding_left = 0x7f060071;

  public static final int common_list_item_height = 0x7f060072;

  public static final int common_list_item_padding_left = 0x7f060073;

  public static final int common_list_item_padding_right = 0x7f060074;

  public static final int compat_button_inset_horizontal_material = 0x7f060075;

  public static final int compat_button_inset_vertical_material = 0x7f060076;

  public static final int compat_button_padding_horizontal_material = 0x7f060077;

  public static final int compat_button_padding_vertical_material = 0x7f060078;

  public static final int compat_control_corner_material = 0x7f060079;

  public static final int compat_notification_large_icon_max_height = 0x7f06007a;

  public static final int compat_notification_large_icon_max_width = 0x7f06007b;

  public static final int content_margin_left = 0x7f06007c;

  public static final int content_margin_right = 0x7f06007d;

  public static final int copyright_img_size = 0x7f06007e;

  public static final int copyright_line_height = 0x7f06007f;

  public static final int copyright_margin_width = 0x7f060080;

  public static final int copyright_text_size = 0x7f060081;

  public static final int current_city_size = 0x7f060082;

  public static final int current_weather_details_size = 0x7f060083;

  public static final int detail_btn_add_margin_left = 0x7f060084;

  public static final int detail_btn_add_margin_right = 0x7f060085;

  public static final int detail_status_blank_view_h = 0x7f060086;

  public static final int disabled_alpha_material_dark = 0x7f060087;

  public static final int disabled_alpha_material_light = 0x7f060088;

  public static final int fastscroll_default_thickness = 0x7f060089;

  public static final int fastscroll_margin = 0x7f06008a;

  public static final int fastscroll_minimum_range = 0x7f06008b;

  public static final int forecast_item_icon_width = 0x7f06008c;

  public static final int forecast_item_margin_s_e = 0x7f06008d;

  public static final int forecast_main_item_icon_width = 0x7f06008e;

  public static final int guide_dot_margin = 0x7f06008f;

  public static final int guide_dot_width = 0x7f060090;

  public static final int header_footer_bottom_padding = 0x7f060091;

  public static final int header_footer_left_right_padding = 0x7f060092;

  public static final int header_footer_top_padding = 0x7f060093;

  public static final int highlight_alpha_material_colored = 0x7f060094;

  public static final int highlight_alpha_material_dark = 0x7f060095;

  public static final int highlight_alpha_material_light = 0x7f060096;

  public static final int hint_alpha_material_dark = 0x7f060097;

  public static final int hint_alpha_material_light = 0x7f060098;

  public static final int hint_pressed_alpha_material_dark = 0x7f060099;

  public static final int hint_pressed_alpha_material_light = 0x7f06009a;

  public static final int hot_city_item_padding_bottom = 0x7f06009b;

  public static final int hot_city_item_padding_top = 0x7f06009c;

  public static final int indicator_margin_top = 0x7f06009d;

  /**
   * This and the two swipe-escape entries that follow feed drag and swipe tuning rather than
   * layout. A value resolved from here is a density-scaled number, so a size that looks right on
   * one screen density differs in raw pixels on another.
   */
  public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f06009e;

  public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f06009f;

  public static final int item_touch_helper_swipe_escape_velocity = 0x7f0600a0;

  public static final int locate_icon_margin_city = 0x7f0600a1;

  public static final int luck_ads_body_margin_top = 0x7f0600a2;

  public static final int main_weather_btn_area_margin_top = 0x7f0600a3;

  public static final int main_weather_btn_padding = 0x7f0600a4;

  public static final int main_weather_btn_w_h = 0x7f0600a5;

  public static final int main_weather_headtext_height = 0x7f0600a6;

  public static final int main_weather_live_area_margin_top = 0x7f0600a7;

  public static final int main_weather_type_margin_top = 0x7f0600a8;

  public static final int main_weather_type_w_h = 0x7f0600a9;

  public static final int main_weather_update_margin_top = 0x7f0600aa;

  public static final int more_forecast_content_text_size = 0x7f0600ab;

  public static final int more_forecast_tip_text_size = 0x7f0600ac;

  public static final int more_forecast_widget_gap = 0x7f0600ad;

  public static final int notification_action_icon_size = 0x7f0600ae;

  public static final int notification_action_text_size = 0x7f0600af;

  public static final int notification_big_circle_margin = 0x7f0600b0;

  public static final int notification_bitmap_height = 0x7f0600b1;

  public static final int notification_bitmap_width = 0x7f0600b2;

  public static final int notification_content_margin_start = 0x7f0600b3;

  public static final int notification_large_icon_height = 0x7f0600b4;

  public static final int notification_large_icon_width = 0x7f0600b5;

  public static final int notification_main_column_padding_top = 0x7f0600b6;

  public static final int notification_media_narrow_margin = 0x7f0600b7;

  public static final int notification_right_icon_size = 0x7f0600b8;

  public static final int notification_right_side_padding_top = 0x7f0600b9;

  public static final int notification_small_icon_background_padding = 0x7f0600ba;

  public static final int notification_small_icon_size_as_large = 0x7f0600bb;

  public static final int notification_subtext_size = 0x7f0600bc;

  public static final int notification_top_pad = 0x7f0600bd;

  public static final int notification_top_pad_large_text = 0x7f0600be;

  public static final int pm_value_margin_right = 0x7f0600bf;

  public static final int pm_value_radius = 0x7f0600c0;

  public static final int preference_custom_item_min_height = 0x7f0600c1;

  public static final int preference_empty_head_min_height = 0x7f0600c2;

  public static final int preference_layout_marginLeft = 0x7f0600c3;

  public static final int preference_layout_marginRight = 0x7f0600c4;

  public static final int privacy_btn_margin_bottom = 0x7f0600c5;

  public static final int privacy_btn_padding_t_b = 0x7f0600c6;

  public static final int privacy_text_margin_top = 0x7f0600c7;

  public static final int privacy_title_margin_bottom = 0x7f0600c8;

  public static final int realtime_icon_name_padding_e = 0x7f0600c9;

  public static final int realtime_icon_name_padding_s = 0x7f0600ca;

  public static final int realtime_max_min_temp_margin_s = 0x7f0600cb;

  public static final int realtime_max_min_temp_w_h = 0x7f0600cc;

  public static final int realtime_name_text_size = 0x7f0600cd;

  public static final int realtime_pm_margin_t = 0x7f0600ce;

  public static final int realtime_realfeel_icon_text_size = 0x7f0600cf;

  public static final int realtime_realfeel_margin_s = 0x7f0600d0;

  public static final int realtime_realfeel_text_size = 0x7f0600d1;

  public static final int realtime_realfeel_w_h = 0x7f0600d2;

  public static final int realtime_scroll_margin_s_b = 0x7f0600d3;

  public static final int realtime_scroll_margin_s_e = 0x7f0600d4;

  public static final int realtime_temp_icon_text_size = 0x7f0600d5;

  /**
   * Entries ending in _multi are distinct resources from their base names with the same stem.
   * realtime_temp_text_size and realtime_temp_text_size_multi each have their own ID, and code
   * picking one must not assume they resolve to equal values.
   */
  public static final int realtime_temp_icon_text_size_multi = 0x7f0600d6;

  public static final int realtime_temp_margin_s = 0x7f0600d7;

  public static final int realtime_temp_text_size = 0x7f0600d8;

  public static final int realtime_temp_text_size_multi = 0x7f0600d9;

  public static final int realtime_top_back_w_h = 0x7f0600da;

  public static final int realtime_value_text_size = 0x7f0600db;

  public static final int realtime_warning_icon_w_h = 0x7f0600dc;

  public static final int realtime_warning_pading_t_b = 0x7f0600dd;

  public static final int realtime_warning_text_margin_s = 0x7f0600de;

  public static final int realtime_weather_icon_2_margin_t = 0x7f0600df;

  public static final int realtime_weather_icon_value_margin_s = 0x7f0600e0;

  public static final int realtime_weather_icon_w_h = 0x7f0600e1;

  public static final int realtime_weather_other_margin_t = 0x7f0600e2;

  public static final int realtime_weather_temp_margin_t = 0x7f0600e3;

  public static final int realtime_weather_type_margin_s = 0x7f0600e4;

  public static final int realtime_weather_type_margin_s_multi = 0x7f0600e5;

  public static final int realtime_weather_type_w_h = 0x7f0600e6;

  public static final int realtime_weather_uv_margin_t = 0x7f0600e7;

  public static final int search_view_padding_left = 0x7f0600e8;

  public static final int search_view_padding_right = 0x7f0600e9;

  public static final int search_view_padding_top = 0x7f0600ea;

  public static final int summary_content_size = 0x7f0600eb;

  public static final int summary_sub_content_size = 0x7f0600ec;

  public static final int summary_title_size = 0x7f0600ed;

  public static final int sunrise_contour_width = 0x7f0600ee;

  public static final int sunrise_gap = 0x7f0600ef;

  public static final int sunrise_radius = 0x7f0600f0;

  public static final int switch_min_width = 0x7f0600f1;

  public static final int switch_padding_default = 0x7f0600f2;

  public static final int switch_thumb_text_padding = 0x7f0600f3;

  public static final int title_contentInsetStart = 0x7f0600f4;

  public static final int title_size = 0x7f0600f5;

  public static final int tooltip_corner_radius = 0x7f0600f6;

  public static final int tooltip_horizontal_padding = 0x7f0600f7;

  public static final int tooltip_margin = 0x7f0600f8;

  public static final int tooltip_precise_anchor_extra_offset = 0x7f0600f9;

  public static final int tooltip_precise_anchor_threshold = 0x7f0600fa;

  public static final int tooltip_vertical_padding = 0x7f0600fb;

  public static final int tooltip_y_offset_non_touch = 0x7f0600fc;

  public static final int tooltip_y_offset_touch = 0x7f0600fd;

  /**
   * Interval and offset are separate entries, so spacing between hourly items and their starting
   * shift can be tuned independently. Each resolves per density, like every other field here.
   */
  public static final int twenty_four_hour_item_interval = 0x7f0600fe;

  public static final int twenty_four_hour_item_offset = 0x7f0600ff;

  public static final int twenty_four_hour_layout_height = 0x7f060100;

  public static final int twenty_four_hour_layout_weather_type_height = 0x7f060101;

  public static final int twenty_four_icon_size = 0x7f060102;

  public static final int twentyfourhour_more_size = 0x7f060103;

  public static final int two_day_margin_top_info = 0x7f060104;

  public static final int two_days_forecast_icon_size = 0x7f060105;

  public static final int two_days_height = 0x7f060106;

  public static final int two_days_weather_text_size = 0x7f060107;

  public static final int wallpaper_tips_radius = 0x7f060108;

  public static final int weather_contents_margin_side = 0x7f060109;

  public static final int weather_contents_margin_side_tt = 0x7f06010a;

  public static final int weather_contents_margin_top = 0x7f06010b;

  public static final int weather_current_condition_text_size = 0x7f06010c;

  public static final int weather_current_default_text_size = 0x7f06010d;

  public static final int weather_current_temp_icon_text_size = 0x7f06010e;

  public static final int weather_current_temp_text_size = 0x7f06010f;

  public static final int weather_line_chart_point_size = 0x7f060110;

  public static final int weather_line_chart_text_high_offset = 0x7f060111;

  public static final int weather_line_chart_text_low_offset = 0x7f060112;

  public static final int weather_line_chart_text_size = 0x7f060113;

  public static final int weather_line_chart_width_size = 0x7f060114;

  public static final int weather_summary_content_margin_bottom = 0x7f060115;

  public static final int weather_summary_content_margin_top = 0x7f060116;

  public static final int weather_summary_item_margin_bottom = 0x7f060117;

  public static final int weather_summary_item_margin_left = 0x7f060118;

  public static final int weather_summary_item_margin_right = 0x7f060119;

  public static final int weather_summary_item_margin_top = 0x7f06011a;

  public static final int weather_summary_title_margin_bottom = 0x7f06011b;

  public static final int weather_summary_title_margin_left = 0x7f06011c;

  public static final int weather_summary_title_margin_right = 0x7f06011d;

  public static final int weather_summary_title_margin_top = 0x7f06011e;

  public static final int weather_white_line_margin_bottom = 0x7f06011f;

  public static final int widget_forecast_margin_start = 0x7f060120;

  /**
   * Widget minimum width and height are looked up by ID like any other dimension. Code that reads
   * them at runtime gets the configuration-specific value, not a fixed constant.
   */
  public static final int widget_min_height = 0x7f060121;

  public static final int widget_min_width = 0x7f060122;

  public static final int widget_padding_end = 0x7f060123;

  public static final int widget_padding_start = 0x7f060124;

  public static final int widget_padding_top = 0x7f060125;

  public static final int wind_speed_container_margin_top = 0x7f060126;

  /**
   * This is the last entry, index 0x0127. The class therefore defines 0x128, or 296, dimension
   * IDs, from 0x7f060000 through 0x7f060127 with no gaps. A new resource sorting after this name
   * would take 0x7f060128, while one sorting earlier would renumber everything from its position
   * onward.
   */
  public static final int wind_speed_height = 0x7f060127;

  /**
   * The private constructor blocks instantiation. The class only groups constants, and every
   * member is static, so an instance would carry no state.
   */
  private R$dimen() {}
}
