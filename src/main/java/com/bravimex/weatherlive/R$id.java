package com.bravimex.weatherlive;

/**
 * Holds the view and item id constants of this package, one int per name. Every field is a
 * compile-time constant, so javac copies the number into each class that reads it. If a value here
 * changes but those classes are not rebuilt, they keep the old number, and a lookup by that id
 * then finds the wrong view or none.
 */
public final class R$id {
    /**
     * A private constructor means the class cannot be instantiated; it exists only to hold the
     * static fields.
     */
    private R$id() {
    }

    /**
     * Ids run one apart in name order, starting here. In hex, 2131230720 is 0x7F080000: the top
     * byte 0x7F is the app package, the next byte 0x08 is the resource type, and the low 16 bits
     * are the entry index. So an entry's index is its value minus this first one. For example,
     * ab_text is 2131230726 - 2131230720 = 6.
     */
    public static final int ALT = 2131230720;
    public static final int CTRL = 2131230721;
    public static final int FUNCTION = 2131230722;
    public static final int META = 2131230723;
    public static final int SHIFT = 2131230724;
    public static final int SYM = 2131230725;
    /**
     * Here the lower-case names begin, at 6. These ids only need to be unique within this class;
     * two fields with the same value would make a lookup by either name match the same view.
     */
    public static final int ab_text = 2131230726;
    public static final int ab_up_back = 2131230727;
    public static final int accessibility_action_clickable_span = 2131230728;
    /**
     * The numbered actions sort as text, not as numbers. So _0 is 2131230729, _1 is 2131230730 and
     * _10 is 2131230731, but _2 only follows _19 at 2131230741. Do not rely on the number in the
     * name to work out an offset.
     */
    public static final int accessibility_custom_action_0 = 2131230729;
    public static final int accessibility_custom_action_1 = 2131230730;
    public static final int accessibility_custom_action_10 = 2131230731;
    public static final int accessibility_custom_action_11 = 2131230732;
    public static final int accessibility_custom_action_12 = 2131230733;
    public static final int accessibility_custom_action_13 = 2131230734;
    public static final int accessibility_custom_action_14 = 2131230735;
    public static final int accessibility_custom_action_15 = 2131230736;
    public static final int accessibility_custom_action_16 = 2131230737;
    public static final int accessibility_custom_action_17 = 2131230738;
    public static final int accessibility_custom_action_18 = 2131230739;
    public static final int accessibility_custom_action_19 = 2131230740;
    /**
     * Here the gap from _0 is 12, not 2, because _10 through _19 sort between _1 and _2.
     */
    public static final int accessibility_custom_action_2 = 2131230741;
    public static final int accessibility_custom_action_20 = 2131230742;
    public static final int accessibility_custom_action_21 = 2131230743;
    public static final int accessibility_custom_action_22 = 2131230744;
    public static final int accessibility_custom_action_23 = 2131230745;
    public static final int accessibility_custom_action_24 = 2131230746;
    public static final int accessibility_custom_action_25 = 2131230747;
    public static final int accessibility_custom_action_26 = 2131230748;
    public static final int accessibility_custom_action_27 = 2131230749;
    public static final int accessibility_custom_action_28 = 2131230750;
    public static final int accessibility_custom_action_29 = 2131230751;
    public static final int accessibility_custom_action_3 = 2131230752;
    public static final int accessibility_custom_action_30 = 2131230753;
    public static final int accessibility_custom_action_31 = 2131230754;
    public static final int accessibility_custom_action_4 = 2131230755;
    public static final int accessibility_custom_action_5 = 2131230756;
    public static final int accessibility_custom_action_6 = 2131230757;
    public static final int accessibility_custom_action_7 = 2131230758;
    public static final int accessibility_custom_action_8 = 2131230759;
    public static final int accessibility_custom_action_9 = 2131230760;
    public static final int action_bar = 2131230761;
    public static final int action_bar_activity_content = 2131230762;
    public static final int action_bar_container = 2131230763;
    public static final int action_bar_root = 2131230764;
    public static final int action_bar_spinner = 2131230765;
    public static final int action_bar_subtitle = 2131230766;
    public static final int action_bar_title = 2131230767;
    public static final int action_container = 2131230768;
    public static final int action_context_bar = 2131230769;
    public static final int action_divider = 2131230770;
    public static final int action_image = 2131230771;
    public static final int action_menu_divider = 2131230772;
    public static final int action_menu_presenter = 2131230773;
    public static final int action_mode_bar = 2131230774;
    public static final int action_mode_bar_stub = 2131230775;
    public static final int action_mode_close_button = 2131230776;
    public static final int action_select_all = 2131230777;
    public static final int action_text = 2131230778;
    public static final int actionbar_up_back = 2131230779;
    public static final int actions = 2131230780;
    public static final int activity_chooser_view_content = 2131230781;
    public static final int ad_close = 2131230782;
    public static final int ad_configs = 2131230783;
    public static final int ad_country_id = 2131230784;
    public static final int ad_marker = 2131230785;
    /**
     * Short names such as add, all, auto and both are separate ids from longer names that start
     * with the same letters. Each name gets its own value, whether it is used as a view id or as a
     * value in a layout.
     */
    public static final int add = 2131230786;
    public static final int add_city = 2131230787;
    public static final int adjust_height = 2131230788;
    public static final int adjust_width = 2131230789;
    public static final int ads_action_btn = 2131230790;
    public static final int ads_body = 2131230791;
    public static final int ads_container = 2131230792;
    public static final int ads_icon = 2131230793;
    public static final int ads_layout = 2131230794;
    public static final int ads_media = 2131230795;
    public static final int ads_title = 2131230796;
    public static final int alert = 2131230797;
    public static final int alertTitle = 2131230798;
    public static final int alert_button = 2131230799;
    public static final int alert_reset = 2131230800;
    public static final int alert_time = 2131230801;
    public static final int all = 2131230802;
    public static final int always = 2131230803;
    public static final int async = 2131230804;
    public static final int auto = 2131230805;
    public static final int barrier = 2131230806;
    public static final int beginning = 2131230807;
    public static final int blade = 2131230808;
    public static final int blank_above_city = 2131230809;
    public static final int blocking = 2131230810;
    public static final int both = 2131230811;
    public static final int bottom = 2131230812;
    public static final int bottom_cushion = 2131230813;
    public static final int bottom_layout = 2131230814;
    public static final int bottom_text = 2131230815;
    public static final int browser_actions_header_text = 2131230816;
    public static final int browser_actions_menu_item_icon = 2131230817;
    public static final int browser_actions_menu_item_text = 2131230818;
    public static final int browser_actions_menu_items = 2131230819;
    public static final int browser_actions_menu_view = 2131230820;
    public static final int btn_add = 2131230821;
    public static final int btn_app_share = 2131230822;
    public static final int btn_back = 2131230823;
    public static final int btn_settings = 2131230824;
    public static final int buttonPanel = 2131230825;
    public static final int cb_allow = 2131230826;
    public static final int center = 2131230827;
    public static final int center_horizontal = 2131230828;
    public static final int center_vertical = 2131230829;
    public static final int chains = 2131230830;
    public static final int checkbox = 2131230831;
    public static final int checked = 2131230832;
    public static final int chronometer = 2131230833;
    public static final int city = 2131230834;
    public static final int cityText = 2131230835;
    public static final int city_info = 2131230836;
    public static final int city_list = 2131230837;
    public static final int city_name = 2131230838;
    public static final int clickRemove = 2131230839;
    public static final int clip_horizontal = 2131230840;
    public static final int clip_vertical = 2131230841;
    public static final int cloud = 2131230842;
    public static final int collapseActionView = 2131230843;
    public static final int column = 2131230844;
    public static final int confirm = 2131230845;
    public static final int container = 2131230846;
    public static final int content = 2131230847;
    public static final int contentPanel = 2131230848;
    public static final int copyright = 2131230849;
    public static final int copyright_img = 2131230850;
    public static final int copyright_txt = 2131230851;
    public static final int cur_temperature = 2131230852;
    public static final int current_city_layout = 2131230853;
    public static final int current_city_name = 2131230854;
    public static final int custom = 2131230855;
    public static final int customPanel = 2131230856;
    public static final int custom_switch = 2131230857;
    public static final int custom_title_root = 2131230858;
    public static final int dark = 2131230859;
    public static final int day = 2131230860;
    public static final int day_name = 2131230861;
    public static final int days_top_layout = 2131230862;
    public static final int days_weather = 2131230863;
    public static final int decor_content_parent = 2131230864;
    public static final int default_activity_button = 2131230865;
    public static final int delete = 2131230866;
    public static final int detail_bg = 2131230867;
    public static final int detail_weather = 2131230868;
    public static final int details = 2131230869;
    public static final int dialog_button = 2131230870;
    public static final int dimensions = 2131230871;
    public static final int direct = 2131230872;
    public static final int disableHome = 2131230873;
    public static final int disabled = 2131230874;
    public static final int dots = 2131230875;
    public static final int edit_query = 2131230876;
    public static final int end = 2131230877;
    public static final int expand_activities_button = 2131230878;
    public static final int expanded_menu = 2131230879;
    public static final int fill = 2131230880;
    public static final int fill_horizontal = 2131230881;
    public static final int fill_vertical = 2131230882;
    public static final int first_entry = 2131230883;
    public static final int first_windmill = 2131230884;
    public static final int fl_inner = 2131230885;
    public static final int flingRemove = 2131230886;
    public static final int flip = 2131230887;
    public static final int flu = 2131230888;
    public static final int forecast = 2131230889;
    public static final int forecastImage = 2131230890;
    public static final int forecast_bg = 2131230891;
    public static final int forecast_button = 2131230892;
    public static final int forecast_condition = 2131230893;
    public static final int forecast_icon = 2131230894;
    public static final int forecast_interval = 2131230895;
    public static final int forecast_reset = 2131230896;
    public static final int forecast_temp = 2131230897;
    public static final int forecast_text = 2131230898;
    public static final int forecast_time = 2131230899;
    public static final int forever = 2131230900;
    public static final int glide_custom_view_target_tag = 2131230901;
    public static final int gone = 2131230902;
    public static final int group_divider = 2131230903;
    public static final int groups = 2131230904;
    public static final int guide_viewpager = 2131230905;
    public static final int handler = 2131230906;
    public static final int handler_layout = 2131230907;
    public static final int handler_place = 2131230908;
    public static final int high = 2131230909;
    public static final int home = 2131230910;
    public static final int homeAsUp = 2131230911;
    public static final int hot_city = 2131230912;
    public static final int hsv_share = 2131230913;
    public static final int hum = 2131230914;
    public static final int ibtn_screen_rotation = 2131230915;
    public static final int icon = 2131230916;
    public static final int icon_bottom_text = 2131230917;
    public static final int icon_group = 2131230918;
    public static final int icon_layout = 2131230919;
    public static final int icon_only = 2131230920;
    public static final int id_day_icon_iv = 2131230921;
    public static final int id_day_text_tv = 2131230922;
    public static final int id_night_icon_iv = 2131230923;
    public static final int id_weather_condition_tv = 2131230924;
    public static final int id_weather_night_condition_tv = 2131230925;
    public static final int id_week_text_tv = 2131230926;
    public static final int ifRoom = 2131230927;
    public static final int image = 2131230928;
    public static final int imageView = 2131230929;
    public static final int info = 2131230930;
    public static final int invisible = 2131230931;
    public static final int italic = 2131230932;
    public static final int item1 = 2131230933;
    public static final int item2 = 2131230934;
    public static final int item3 = 2131230935;
    public static final int item4 = 2131230936;
    public static final int item5 = 2131230937;
    public static final int item_touch_helper_previous_elevation = 2131230938;
    public static final int iv_btn_24_layout = 2131230939;
    public static final int iv_btn_24_ripple = 2131230940;
    public static final int iv_btn_24hours = 2131230941;
    public static final int iv_btn_ads = 2131230942;
    public static final int iv_btn_share = 2131230943;
    public static final int iv_btn_theme = 2131230944;
    public static final int iv_btn_voice = 2131230945;
    public static final int iv_forecast_rain_probability = 2131230946;
    public static final int iv_forecast_snow_probability = 2131230947;
    public static final int iv_text_ads = 2131230948;
    public static final int iv_ultraviolet_ray = 2131230949;
    public static final int iv_weather_type = 2131230950;
    public static final int label_direction = 2131230951;
    public static final int label_speed = 2131230952;
    public static final int layout_speed = 2131230953;
    public static final int left = 2131230954;
    public static final int life_bg = 2131230955;
    public static final int life_weather = 2131230956;
    public static final int light = 2131230957;
    public static final int line1 = 2131230958;
    public static final int line3 = 2131230959;
    public static final int listMode = 2131230960;
    public static final int list_item = 2131230961;
    public static final int located = 2131230962;
    public static final int located_city_icon = 2131230963;
    public static final int located_icon = 2131230964;
    public static final int location_icon = 2131230965;
    public static final int low = 2131230966;
    public static final int luck_ads_container = 2131230967;
    public static final int ly_add_city = 2131230968;
    public static final int ly_btn_area = 2131230969;
    public static final int ly_date = 2131230970;
    public static final int ly_forecast_bottom = 2131230971;
    public static final int ly_forecast_top = 2131230972;
    public static final int ly_main_top = 2131230973;
    public static final int ly_pm_25 = 2131230974;
    public static final int ly_share_facebook = 2131230975;
    public static final int ly_share_twitter = 2131230976;
    public static final int ly_share_wechat_circle = 2131230977;
    public static final int ly_share_wechat_friend = 2131230978;
    public static final int ly_temp_right = 2131230979;
    public static final int ly_weather_current_info = 2131230980;
    public static final int ly_weather_live = 2131230981;
    public static final int ly_weather_warning = 2131230982;
    public static final int main_layout = 2131230983;
    public static final int main_weather_container = 2131230984;
    public static final int manualOnly = 2131230985;
    public static final int market_cancel_btn = 2131230986;
    public static final int market_comment_btn = 2131230987;
    public static final int market_msg_text = 2131230988;
    /**
     * In the type entries, "type11" sorts before "type1_" because '1' has a lower code than '_'.
     * So type1_sunny at 2131230998 comes after type19_flurries, and the type number cannot be used
     * to compute its id.
     */
    public static final int menu_accu_weather_type11_fog = 2131230989;
    public static final int menu_accu_weather_type12_showers = 2131230990;
    public static final int menu_accu_weather_type13_mostly_cloudy_with_showers = 2131230991;
    public static final int menu_accu_weather_type14_partly_sunny_with_showers = 2131230992;
    public static final int menu_accu_weather_type15_thunderstorms = 2131230993;
    public static final int menu_accu_weather_type16_mostly_cloudy_with_thunderstorms = 2131230994;
    public static final int menu_accu_weather_type17_partly_sunny_with_thunderstorms = 2131230995;
    public static final int menu_accu_weather_type18_rain = 2131230996;
    public static final int menu_accu_weather_type19_flurries = 2131230997;
    /**
     * type1_sunny is 2131230998, ten steps after type11_fog at 2131230989.
     */
    public static final int menu_accu_weather_type1_sunny = 2131230998;
    public static final int menu_accu_weather_type20_mostly_cloudy_with_flurries = 2131230999;
    public static final int menu_accu_weather_type21_partly_sunny_with_flurries = 2131231000;
    public static final int menu_accu_weather_type22_snow = 2131231001;
    public static final int menu_accu_weather_type23_mostly_cloudy_with_snow = 2131231002;
    public static final int menu_accu_weather_type24_ice = 2131231003;
    public static final int menu_accu_weather_type25_sleet = 2131231004;
    public static final int menu_accu_weather_type26_freezing_rain = 2131231005;
    public static final int menu_accu_weather_type29_rain_and_snow = 2131231006;
    public static final int menu_accu_weather_type2_mostly_sunny = 2131231007;
    public static final int menu_accu_weather_type32_windy = 2131231008;
    public static final int menu_accu_weather_type33_clear = 2131231009;
    public static final int menu_accu_weather_type34_mostly_clear = 2131231010;
    public static final int menu_accu_weather_type35_partly_cloudy = 2131231011;
    public static final int menu_accu_weather_type36_intermittent_clouds = 2131231012;
    public static final int menu_accu_weather_type37_hazy_moonlight = 2131231013;
    public static final int menu_accu_weather_type38_mostly_cloudy = 2131231014;
    public static final int menu_accu_weather_type39_partly_cloudy_with_showers = 2131231015;
    public static final int menu_accu_weather_type3_partly_sunny = 2131231016;
    public static final int menu_accu_weather_type40_mostly_cloudy_with_showers = 2131231017;
    public static final int menu_accu_weather_type41_partly_cloudy_with_thunderstorms = 2131231018;
    public static final int menu_accu_weather_type42_mostly_cloudy_with_thunderstorms = 2131231019;
    public static final int menu_accu_weather_type43_mostly_cloudy_with_flurries = 2131231020;
    public static final int menu_accu_weather_type44_mostly_cloudy_with_snow = 2131231021;
    public static final int menu_accu_weather_type4_intermittent_clouds = 2131231022;
    public static final int menu_accu_weather_type5_hazy_sunshine = 2131231023;
    public static final int menu_accu_weather_type6_mostly_cloudy = 2131231024;
    public static final int menu_accu_weather_type7_cloudy = 2131231025;
    public static final int menu_accu_weather_type8_dreary = 2131231026;
    public static final int menu_edit = 2131231027;
    public static final int menu_sure = 2131231028;
    public static final int message = 2131231029;
    public static final int middle = 2131231030;
    public static final int more_btn = 2131231031;
    public static final int multiply = 2131231032;
    public static final int name = 2131231033;
    public static final int never = 2131231034;
    public static final int new_version_checkbox = 2131231035;
    public static final int none = 2131231036;
    public static final int normal = 2131231037;
    public static final int notification_background = 2131231038;
    public static final int notification_main_column = 2131231039;
    public static final int notification_main_column_container = 2131231040;
    public static final int off = 2131231041;
    public static final int on = 2131231042;
    public static final int onDown = 2131231043;
    public static final int onLongPress = 2131231044;
    public static final int onMove = 2131231045;
    public static final int packed = 2131231046;
    public static final int pager_indicator = 2131231047;
    public static final int parent = 2131231048;
    public static final int parentPanel = 2131231049;
    public static final int pcpn = 2131231050;
    public static final int percent = 2131231051;
    public static final int pm_value = 2131231052;
    public static final int pressure = 2131231053;
    /**
     * progressBar and progress_bar are two distinct ids, 2131231054 and 2131231055. 'B' sorts
     * before '_', so the camel-case name comes first. Swapping them in a layout or a lookup still
     * compiles, but it finds the other view.
     */
    public static final int progressBar = 2131231054;
    public static final int progress_bar = 2131231055;
    public static final int progress_circular = 2131231056;
    public static final int progress_horizontal = 2131231057;
    public static final int pullDownFromTop = 2131231058;
    public static final int pullFromEnd = 2131231059;
    public static final int pullFromStart = 2131231060;
    public static final int pullUpFromBottom = 2131231061;
    public static final int pull_refresh = 2131231062;
    public static final int pull_to_refresh_image = 2131231063;
    public static final int pull_to_refresh_progress = 2131231064;
    public static final int pull_to_refresh_sub_text = 2131231065;
    public static final int pull_to_refresh_text = 2131231066;
    public static final int radio = 2131231067;
    public static final int realfeel = 2131231068;
    public static final int recycler_view_days = 2131231069;
    public static final int right = 2131231070;
    public static final int right_icon = 2131231071;
    public static final int right_side = 2131231072;
    public static final int rl_ad = 2131231073;
    public static final int rl_blank = 2131231074;
    public static final int rl_forecast = 2131231075;
    public static final int rl_weather_current_info_bottom = 2131231076;
    public static final int rl_weather_current_top = 2131231077;
    public static final int rl_weather_temp = 2131231078;
    public static final int rotate = 2131231079;
    public static final int roundLayout = 2131231080;
    public static final int screen = 2131231081;
    public static final int scrollIndicatorDown = 2131231082;
    public static final int scrollIndicatorUp = 2131231083;
    /**
     * scrollView and scrollview differ only in case but are different ids, 2131231084 and
     * 2131231085. A lookup with the wrong spelling finds the other view, or nothing.
     */
    public static final int scrollView = 2131231084;
    public static final int scrollview = 2131231085;
    public static final int search = 2131231086;
    public static final int search_badge = 2131231087;
    public static final int search_bar = 2131231088;
    public static final int search_button = 2131231089;
    public static final int search_close_btn = 2131231090;
    public static final int search_edit_frame = 2131231091;
    public static final int search_go_btn = 2131231092;
    public static final int search_list = 2131231093;
    public static final int search_mag_icon = 2131231094;
    public static final int search_plate = 2131231095;
    public static final int search_src_text = 2131231096;
    public static final int search_status = 2131231097;
    public static final int search_voice_btn = 2131231098;
    public static final int second_windmill = 2131231099;
    public static final int select_dialog_listview = 2131231100;
    public static final int selection_menu = 2131231101;
    public static final int shortcut = 2131231102;
    public static final int showCustom = 2131231103;
    public static final int showHome = 2131231104;
    public static final int showTitle = 2131231105;
    public static final int spacer = 2131231106;
    public static final int split_action_bar = 2131231107;
    public static final int sport = 2131231108;
    public static final int spread = 2131231109;
    public static final int spread_inside = 2131231110;
    public static final int src_atop = 2131231111;
    public static final int src_in = 2131231112;
    public static final int src_over = 2131231113;
    public static final int standard = 2131231114;
    public static final int start = 2131231115;
    public static final int status_bar_height = 2131231116;
    public static final int sub_content = 2131231117;
    public static final int submenuarrow = 2131231118;
    public static final int submit_area = 2131231119;
    public static final int sudden = 2131231120;
    public static final int sunrise = 2131231121;
    public static final int sunrise_component = 2131231122;
    public static final int sunrise_layout = 2131231123;
    public static final int sunrise_time = 2131231124;
    public static final int sunrise_title = 2131231125;
    public static final int sunset_layout = 2131231126;
    public static final int sunset_time = 2131231127;
    public static final int sunset_title = 2131231128;
    public static final int switch_btn = 2131231129;
    public static final int tabMode = 2131231130;
    /**
     * The tag_ entries are plain ids like the rest. An int key passed to View.setTag(int, Object)
     * has to be an id of this kind; the platform rejects a key whose top byte is zero.
     */
    public static final int tag_accessibility_actions = 2131231131;
    public static final int tag_accessibility_clickable_spans = 2131231132;
    public static final int tag_accessibility_heading = 2131231133;
    public static final int tag_accessibility_pane_title = 2131231134;
    public static final int tag_screen_reader_focusable = 2131231135;
    public static final int tag_transition_group = 2131231136;
    public static final int tag_unhandled_key_event_manager = 2131231137;
    public static final int tag_unhandled_key_listeners = 2131231138;
    public static final int tc_date_month = 2131231139;
    public static final int tc_date_week = 2131231140;
    /**
     * tempC and tempF are neighbouring ids, 2131231141 and 2131231142. They are the only entries
     * shown here that differ by just the final upper-case letter.
     */
    public static final int tempC = 2131231141;
    public static final int tempF = 2131231142;
    public static final int temp_layout = 2131231143;
    public static final int temp_units = 2131231144;
    public static final int temperature = 2131231145;
    public static final int text = 2131231146;
    public static final int text2 = 2131231147;
    public static final int textSpacerNoButtons = 2131231148;
    public static final int textSpacerNoTitle = 2131231149;
    public static final int textView = 2131231150;
    public static final int the_clock_am_pm = 2131231151;
    public static final int the_clock_hour = 2131231152;
    public static final int the_clock_minute = 2131231153;
    public static final int time = 2131231154;
    public static final int title = 2131231155;
    public static final int titleDividerNoCustom = 2131231156;
    public static final int title_template = 2131231157;
    public static final int tl_realfeel_temp = 2131231158;
    public static final int tl_weather_temp = 2131231159;
    public static final int today_weather = 2131231160;
    public static final int tomorrow_weather = 2131231161;
    public static final int top = 2131231162;
    public static final int topPanel = 2131231163;
    public static final int top_layout = 2131231164;
    public static final int top_text = 2131231165;
    public static final int trav = 2131231166;
    public static final int tv_continue = 2131231167;
    public static final int tv_forecast_rain_probability = 2131231168;
    public static final int tv_forecast_snow_probability = 2131231169;
    public static final int tv_privacy = 2131231170;
    public static final int tv_realtime_ceiling_value = 2131231171;
    public static final int tv_realtime_cloudcover_value = 2131231172;
    public static final int tv_realtime_dewpoint_value = 2131231173;
    public static final int tv_realtime_humidity_value = 2131231174;
    public static final int tv_realtime_pressure_tendency = 2131231175;
    public static final int tv_realtime_pressure_value = 2131231176;
    public static final int tv_realtime_uv_value = 2131231177;
    public static final int tv_realtime_visibility_value = 2131231178;
    public static final int tv_realtime_warning_text = 2131231179;
    public static final int tv_realtime_wind_value = 2131231180;
    public static final int tv_reelfeel_name = 2131231181;
    public static final int tv_share_facebook = 2131231182;
    public static final int tv_share_twitter = 2131231183;
    public static final int tv_share_wechat_circle = 2131231184;
    public static final int tv_share_wechat_friend = 2131231185;
    public static final int tv_stitle = 2131231186;
    public static final int tv_weather_headline_text = 2131231187;
    public static final int tv_weather_temp = 2131231188;
    public static final int tv_weather_temp_idot = 2131231189;
    public static final int tv_weather_temp_minus = 2131231190;
    public static final int twenty_four_hour_bg = 2131231191;
    public static final int twenty_four_hour_content_replace = 2131231192;
    public static final int twenty_four_hour_layout = 2131231193;
    public static final int twenty_four_hour_weather = 2131231194;
    public static final int two_day_weather = 2131231195;
    /**
     * txtCancel sorts after two_day_weather because 'w' has a lower code than 'x'. Camel-case
     * names are not grouped apart from snake-case ones.
     */
    public static final int txtCancel = 2131231196;
    public static final int unchecked = 2131231197;
    public static final int uniform = 2131231198;
    public static final int unit_high = 2131231199;
    public static final int unit_low = 2131231200;
    public static final int up = 2131231201;
    public static final int useLogo = 2131231202;
    public static final int uv_index = 2131231203;
    public static final int view_line = 2131231204;
    public static final int view_line_right = 2131231205;
    public static final int view_line_selected = 2131231206;
    public static final int visibility = 2131231207;
    public static final int wea_line = 2131231208;
    public static final int weather = 2131231209;
    public static final int weather_ads = 2131231210;
    public static final int weather_background = 2131231211;
    public static final int weather_condition = 2131231212;
    public static final int weather_detail_web = 2131231213;
    public static final int weather_forecast_top = 2131231214;
    public static final int weather_info = 2131231215;
    public static final int weather_main_top = 2131231216;
    public static final int weather_max_temp = 2131231217;
    public static final int weather_min_temp = 2131231218;
    public static final int weather_pm_25 = 2131231219;
    public static final int weather_publish_date = 2131231220;
    public static final int weather_realtime_top = 2131231221;
    public static final int weather_viewpager = 2131231222;
    public static final int webview = 2131231223;
    public static final int weekend = 2131231224;
    public static final int wide = 2131231225;
    public static final int widgetLayoutMain = 2131231226;
    public static final int widget_time_info = 2131231227;
    public static final int wiko_widget_day = 2131231228;
    public static final int wiko_widget_icon_weather = 2131231229;
    public static final int wiko_widget_icon_weather_layout = 2131231230;
    public static final int wiko_widget_icon_weather_shadow = 2131231231;
    public static final int wiko_widget_layout_calendar = 2131231232;
    public static final int wiko_widget_layout_loading = 2131231233;
    public static final int wiko_widget_layout_weather = 2131231234;
    public static final int wiko_widget_separator = 2131231235;
    public static final int wiko_widget_weather = 2131231236;
    public static final int wind = 2131231237;
    public static final int wind_speed_bg = 2131231238;
    public static final int wind_speed_container = 2131231239;
    public static final int window_content = 2131231240;
    public static final int withText = 2131231241;
    public static final int wrap = 2131231242;
    /**
     * This is the last entry. The range spans 2131231243 - 2131230720 = 523 steps, so there are
     * 524 ids. Together they use entry indices 0 to 523 of this type.
     */
    public static final int wrap_content = 2131231243;
}
