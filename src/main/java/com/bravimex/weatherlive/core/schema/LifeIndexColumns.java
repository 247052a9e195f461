/*
 * Column-name constants in two groups, with columns listing all 25 in declaration order.
 */
package com.bravimex.weatherlive.core.schema;

/**
 * LifeIndexColumns defines a data model for storing each city's life index data
 */
public class LifeIndexColumns {
    public static final String _ID = "_id";
    public static final String CITY_ID = "city_id";
    /**
     * The two flags at indices 2 and 3 come before the values, and PM25 through QLTY then fill
     * indices 4 to 10.
     */
    public static final String AQI_EXIST = "aqi_exist";
    public static final String SUGGESTION_EXIST = "suggestion_exist";
    public static final String PM25 = "pm25";
    public static final String PM10 = "pm10";
    /**
     * These four names are stored in upper case, unlike every other column name here.
     */
    public static final String SO2 = "SO2";
    public static final String NO2 = "NO2";
    public static final String CO = "CO";
    public static final String O3 = "O3";
    public static final String QLTY = "qlty";

    /**
     * Seven topics, each with a _BRF and a _TXT column, fill indices 11 to 24 in pair order.
     */
    public static final String COMF_BRF = "comf_brf";
    public static final String COMF_TXT = "comf_txt";
    public static final String DRSG_BRF = "drsg_brf";
    public static final String DRSG_TXT = "drsg_txt";
    public static final String UV_BRF = "uv_brf";
    public static final String UV_TXT = "uv_txt";
    public static final String CW_BRF = "cw_brf";
    public static final String CW_TXT = "cw_txt";
    public static final String TRAV_BRF = "trav_brf";
    public static final String TRAV_TXT = "trav_txt";
    public static final String FLU_BRF = "flu_brf";
    public static final String FLU_TXT = "flu_txt";
    public static final String SPORT_BRF = "sport_brf";
    public static final String SPORT_TXT = "sport_txt";

    public static final String[] columns = {_ID, CITY_ID, AQI_EXIST, SUGGESTION_EXIST,
    PM25, PM10, SO2, NO2, CO, O3, QLTY,
    COMF_BRF, COMF_TXT, DRSG_BRF, DRSG_TXT, UV_BRF, UV_TXT,
    CW_BRF, CW_TXT, TRAV_BRF, TRAV_TXT, FLU_BRF, FLU_TXT, SPORT_BRF, SPORT_TXT};

}
