package com.bravimex.weatherlive.core.schema;

/**
 * Column names for the city-forecast view, with ten numbered forecast slots.
 */
public class CityForecastColumns {
    public static final String _ID = "_id";
    public static final String CITY_ID = "city_id";
    public static final String SORT_ID = "sort_id";
    public static final String NAME = "name";
    public static final String WEATHER_ID = "weather_id";

    public static final String TIME_ZONE = "timeZone";

    /**
     * The TEMPn constants map to the forecastN columns, from slot 0 through slot 9.
     */
    public static final String TEMP0 = "forecast0";
    public static final String TEMP1 = "forecast1";
    public static final String TEMP2 = "forecast2";
    public static final String TEMP3 = "forecast3";
    public static final String TEMP4 = "forecast4";
    public static final String TEMP5 = "forecast5";
    public static final String TEMP6 = "forecast6";
    public static final String TEMP7 = "forecast7";
    public static final String TEMP8 = "forecast8";
    public static final String TEMP9 = "forecast9";

    /**
     * TIME_ZONE is declared before the forecast slots but comes last in the projection, so its
     * index is 15, not 5.
     */
    public static final String[] columns = {_ID, CITY_ID, SORT_ID, NAME, WEATHER_ID,
            TEMP0, TEMP1, TEMP2, TEMP3, TEMP4, TEMP5, TEMP6, TEMP7, TEMP8, TEMP9, TIME_ZONE};

}
