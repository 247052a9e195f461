/*
 * Column-name constants for current-condition rows, kept as protected names in a package-private
 * abstract class. The public columns array lists all 37 names in declaration order, from _id at
 * index 0 to headline_text at 36.
 */
package com.bravimex.weatherlive.core.schema;

/**
 * Abstract, so it can't be instantiated; from other packages the columns array is reached through
 * the public subclass CurrentConditionSchema.
 */
abstract class CurrentConditionColumns {
    protected static final String _ID = "_id";
    protected static final String CITY_ID = "city_id";
    /**
     * update_millis and forecast_date sit at indices 2 and 3, before condition at 4.
     */
    protected static final String UPDATE_MILLIS = "update_millis";
    protected static final String FORECAST_DATE = "forecast_date";
    protected static final String CONDITION = "condition";
    protected static final String TEMPERATURE = "temperature";
    protected static final String HUMIDITY = "humidity";
    protected static final String WIND_SPEED = "wind_speed";
    protected static final String WIND_DIRECTION = "wind_direction";
    protected static final String PRESSURE = "pressure";
    protected static final String SUNRISE = "sunrise";
    protected static final String SUNSET = "sunset";
    protected static final String VISIBILITY = "visibility";
    /**
     * PCPN and FL are stored under pcpn and fl, at indices 13 and 14.
     */
    protected static final String PCPN = "pcpn";
    protected static final String FL = "fl";

    /**
     * acc_code through alert_text take indices 15 to 20.
     */
    protected static final String ACC_CODE = "acc_code";
    protected static final String PHRASE = "phrase";
    protected static final String LOGO = "logo";
    protected static final String LOGO_TEXT = "logo_text";
    protected static final String LOGO_IMAGE = "logo_image";
    protected static final String ALERT_TEXT = "alert_text";

    /**
     * The three link columns take indices 21 to 23, and realfeel_value takes 24.
     */
    protected static final String CONDITION_LINK = "condition_link";
    protected static final String HOURLY_LINK = "hourly_link";
    protected static final String SUGGESTION_LINK = "suggestion_link";
    protected static final String REALFEEL_VALUE = "realfeel_value";

    protected static final String UVINDEX = "uvindex";
    protected static final String UVINDEX_TEXT = "uvindex_text";
    /**
     * The column name is pressurelocalized_text, with no underscore between its first two words.
     */
    protected static final String PRESSURE_LOCALIZED_TEXT = "pressurelocalized_text";
    protected static final String PRESSURE_CODE = "pressure_code";
    protected static final String DEWPOINT_VALUE = "dewpoint_value";
    protected static final String WINDGUST_VALUE = "windgust_value";
    protected static final String WINDGUST_UNIT = "windgust_unit";
    protected static final String CLOUD_COVER = "cloud_cover";
    protected static final String CEILING_VALUE = "ceiling_value";
    protected static final String CEILING_UNIT = "ceiling_unit";
    protected static final String PAST24_VALUE = "past24_value";
    protected static final String HEADLINE_TEXT = "headline_text";

    /**
     * A constant added above reaches a projection built from columns only once it is also placed
     * in this array, and inserting one mid-list shifts every later index.
     */
    public static final String[] columns = new String[] {
            _ID,
            CITY_ID,
            UPDATE_MILLIS,
            FORECAST_DATE,
            CONDITION,
            TEMPERATURE,
            HUMIDITY,
            WIND_SPEED,
            WIND_DIRECTION,
            PRESSURE,
            SUNRISE,
            SUNSET,
            VISIBILITY,
            PCPN,
            FL,
            ACC_CODE,
            PHRASE,
            LOGO,
            LOGO_TEXT,
            LOGO_IMAGE,
            ALERT_TEXT,
            CONDITION_LINK,
            HOURLY_LINK,
            SUGGESTION_LINK,
            REALFEEL_VALUE,
            UVINDEX,
            UVINDEX_TEXT,
            PRESSURE_LOCALIZED_TEXT,
            PRESSURE_CODE,
            DEWPOINT_VALUE,
            WINDGUST_VALUE,
            WINDGUST_UNIT,
            CLOUD_COVER,
            CEILING_VALUE,
            CEILING_UNIT,
            PAST24_VALUE,
            HEADLINE_TEXT
    };
}
