package com.bravimex.weatherlive.core.schema;

/**
 * Column names of the city table, with its ten numbered forecast slots.
 */
public class CityForecastColumns {
    public static final String _ID = "_id";
    public static final String CITY_ID = "city_id";
    public static final String SORT_ID = "sort_id";
    public static final String NAME = "name";
    public static final String WEATHER_ID = "weather_id";

    public static final String TIME_ZONE = "timeZone";

    /**
     * The forecastN columns hold the _id of the city's forecast rows, from slot 0 through slot 9.
     */
    public static final String FORECAST0 = "forecast0";
    public static final String FORECAST1 = "forecast1";
    public static final String FORECAST2 = "forecast2";
    public static final String FORECAST3 = "forecast3";
    public static final String FORECAST4 = "forecast4";
    public static final String FORECAST5 = "forecast5";
    public static final String FORECAST6 = "forecast6";
    public static final String FORECAST7 = "forecast7";
    public static final String FORECAST8 = "forecast8";
    public static final String FORECAST9 = "forecast9";

    /**
     * TIME_ZONE is declared before the forecast slots but comes last in the projection, so its
     * index is 15, not 5.
     */
    public static final String[] columns = {_ID, CITY_ID, SORT_ID, NAME, WEATHER_ID,
            FORECAST0, FORECAST1, FORECAST2, FORECAST3, FORECAST4, FORECAST5, FORECAST6, FORECAST7, FORECAST8, FORECAST9, TIME_ZONE};

}
