/*
 * Column-name constants for daily forecast rows, gathered into columns in declaration order, so a
 * projection built from it reads 46 values by fixed index. Shared columns come first, then a
 * thirteen-column D_ group and a sixteen-column N_ group.
 */
package com.bravimex.weatherlive.core.schema;

/**
 * DailyWeatherColumns defines the columns of the forecast table
 */
public class DailyWeatherColumns {
    /**
     * These six take indices 0 to 5 in columns; CITY_ID uses the same city_id name as the city
     * column classes.
     */
    public static final String _ID = "_id";
    public static final String LOW = "low";
    public static final String HIGH = "high";
    public static final String CONDITION = "condition";
    public static final String DAY_OF_WEEK = "dayofweek";
    public static final String CITY_ID = "city_id";

    public static final String DATE = "date";
    /**
     * CODEN is stored under code_n, and the names from DATE through LINK occupy indices 6 to 12.
     */
    public static final String CODEN = "code_n";
    public static final String ACC_CODE = "acc_code";
    public static final String CODE_PHRASE = "code_phrase";
    public static final String SHORT_PHRASE = "short_phrase";
    public static final String LONG_PHRASE = "long_phrase";
    public static final String LINK = "link";

    /**
     * Spelled sun_rise and sun_set here, unlike sunrise and sunset in CurrentConditionColumns, so
     * the two sets can't share constants. These four sit at indices 13 to 16.
     */
    public static final String SUNRISE = "sun_rise";
    public static final String SUNSET = "sun_set";
    public static final String REALFEEL_MIN = "realfeel_minvalue";
    public static final String REALFEEL_MAX = "realfeel_maxvalue";

    /**
     * The D_ group runs from d_rainpr at index 17 to d_cloudcover at 29.
     */
    public static final String D_RAINPR = "d_rainpr";
    public static final String D_SNOWPR = "d_snowpr";
    public static final String D_WINDSPD_VALUE = "d_windspdval";
    public static final String D_WINDDIR_DEGREES = "d_winddirdeg";
    public static final String D_WINDDIR_LOCALIZED = "d_winddirloc";

    public static final String D_WINDGUST_VALUE = "d_windgustspdval";
    public static final String D_WINDGUST_DEGREES = "d_windgustdirdeg";
    public static final String D_WINDGUST_LOCALIZED = "d_windgustdirloc";

    public static final String D_RAIN_VALUE = "d_rainvalue";
    public static final String D_SNOW_VALUE = "d_snowvalue";
    public static final String D_HOURSOFRAIN = "d_hoursofrain";
    public static final String D_HOURSOFSNOW = "d_hoursofsnow";
    public static final String D_CLOUD_COVER = "d_cloudcover";

    /**
     * The N_ group repeats those thirteen names with an n_ prefix at indices 30 to 42, then adds
     * three phrase columns at 43 to 45 that have no D_ counterpart.
     */
    public static final String N_RAINPR = "n_rainpr";
    public static final String N_SNOWPR = "n_snowpr";
    public static final String N_WINDSPD_VALUE = "n_windspdval";
    public static final String N_WINDDIR_DEGREES = "n_winddirdeg";
    public static final String N_WINDDIR_LOCALIZED = "n_winddirloc";

    public static final String N_WINDGUST_VALUE = "n_windgustspdval";
    public static final String N_WINDGUST_DEGREES = "n_windgustdirdeg";
    public static final String N_WINDGUST_LOCALIZED = "n_windgustdirloc";

    public static final String N_RAIN_VALUE = "n_rainvalue";
    public static final String N_SNOW_VALUE = "n_snowvalue";
    public static final String N_HOURSOFRAIN = "n_hoursofrain";
    public static final String N_HOURSOFSNOW = "n_hoursofsnow";
    public static final String N_CLOUD_COVER = "n_cloudcover";
    public static final String N_ICON_PHRASE = "n_iconphrase";
    public static final String N_SHORT_PHRASE = "n_shortphrase";
    public static final String N_LONG_PHRASE = "n_longphrase";

    /**
     * A constant left out of this array is missing from any projection built from columns, and
     * inserting one mid-list shifts every later index.
     */
    public static final String[] columns = {_ID, LOW, HIGH, CONDITION, DAY_OF_WEEK, CITY_ID,
            DATE, CODEN, ACC_CODE, CODE_PHRASE, SHORT_PHRASE, LONG_PHRASE, LINK, SUNRISE, SUNSET,
            REALFEEL_MIN, REALFEEL_MAX,
            D_RAINPR, D_SNOWPR, D_WINDSPD_VALUE, D_WINDDIR_DEGREES, D_WINDDIR_LOCALIZED,
            D_WINDGUST_VALUE, D_WINDGUST_DEGREES, D_WINDGUST_LOCALIZED,
            D_RAIN_VALUE, D_SNOW_VALUE, D_HOURSOFRAIN, D_HOURSOFSNOW, D_CLOUD_COVER,
            N_RAINPR, N_SNOWPR, N_WINDSPD_VALUE, N_WINDDIR_DEGREES, N_WINDDIR_LOCALIZED,
            N_WINDGUST_VALUE, N_WINDGUST_DEGREES, N_WINDGUST_LOCALIZED,
            N_RAIN_VALUE, N_SNOW_VALUE, N_HOURSOFRAIN, N_HOURSOFSNOW, N_CLOUD_COVER,
            N_ICON_PHRASE, N_SHORT_PHRASE, N_LONG_PHRASE};
}
