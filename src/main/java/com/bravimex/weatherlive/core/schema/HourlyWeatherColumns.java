/*
 * Column-name constants for hourly rows. Only the columns array is public, so code in other
 * packages sees the 28 names solely through it, in declaration order.
 */
package com.bravimex.weatherlive.core.schema;

/**
 * HourlyWeatherColumns defines the columns of the hourly weather table
 */
public class HourlyWeatherColumns {
    /**
     * Package-private, so only classes in this package can name a single column. _id, city_id and
     * date take indices 0 to 2.
     */
    static final String _ID = "_id";
    static final String CITY_ID = "city_id";
    static final String DATE = "date";

    static final String TMP = "tmp";
    static final String POP = "pop";
    static final String HUM = "hum";
    static final String PRES = "pres";
    static final String WIND_SPD = "wind_spd";
    static final String WIND_SC = "wind_sc";
    static final String WIND_DEG = "wind_deg";
    static final String WIND_DIR = "wind_dir";
    static final String CONDITION = "condition";

    /**
     * acc_code sits at index 12 and phrase at 13, after condition at 11.
     */
    static final String ACC_CODE = "acc_code";
    static final String PHRASE = "phrase";

    /**
     * realfeel_value is the same name that CurrentConditionColumns uses for REALFEEL_VALUE.
     */
    static final String REAL_FEEL = "realfeel_value";
    static final String VISIBILITY = "visibility_value";

    static final String UV_INDEX = "uvindex";
    static final String UV_INDEX_TEXT = "uvindex_text";

    static final String RAIN_PROBABILITY = "rain_probability";
    static final String SNOW_PROBABILITY = "snow_probability";
    static final String RAIN_VALUE = "rain_value";
    static final String SNOW_VALUE = "snow_value";

    static final String DEW_POINT = "dewpoint_value";
    static final String WIND_GUST = "windgustspeed_value";
    static final String WIND_GUST_DEG = "windgustdirection_degrees";
    static final String WIND_GUST_DIR = "windgustdirection_localized";

    static final String CEILING = "ceiling_value";
    static final String CLOUD_COVER = "cloud_cover";
    /**
     * Ends with ceiling_value at index 26 and cloud_cover at 27; each constant appears exactly
     * once.
     */
    public static final String[] columns = {
            _ID,
            CITY_ID,
            DATE,
            TMP,
            POP,
            HUM,
            PRES,
            WIND_SPD,
            WIND_SC,
            WIND_DEG,
            WIND_DIR,
            CONDITION,
            ACC_CODE,
            PHRASE,
            REAL_FEEL,
            VISIBILITY,

            UV_INDEX,
            UV_INDEX_TEXT,

            RAIN_PROBABILITY,
            SNOW_PROBABILITY,
            RAIN_VALUE,
            SNOW_VALUE,

            DEW_POINT,
            WIND_GUST,
            WIND_GUST_DEG,
            WIND_GUST_DIR,

            CEILING,
            CLOUD_COVER};
}
