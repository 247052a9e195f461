/*
 * Four column names; columns keeps declaration order, and UPDATE_MILLIS names the column
 * update_time at index 3.
 */
package com.bravimex.weatherlive.core.schema;

/**
 * Column names of the hot_city_update table.
 */
public class CountryColumns {

    public static final String _ID = "_id";
    public static final String COUNTRY = "country";
    public static final String LANGUAGE = "language";
    public static final String UPDATE_MILLIS = "update_time";

    public static final String[] columns = {_ID, COUNTRY, LANGUAGE, UPDATE_MILLIS};

}
