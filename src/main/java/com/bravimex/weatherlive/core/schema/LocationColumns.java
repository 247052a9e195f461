/*
 * Six column names; columns keeps declaration order, so _id is index 0, city_id index 1 and type
 * index 5, and country and language share their names with CountryColumns.
 */
package com.bravimex.weatherlive.core.schema;

/**
 * Column names of the hot_city table.
 */
public class LocationColumns {

    public static final String _ID = "_id";
    public static final String CITY_ID = "city_id";
    public static final String NAME = "name";
    public static final String COUNTRY = "country";
    public static final String LANGUAGE = "language";
    public static final String TYPE = "type";

    public static final String[] columns = {_ID, CITY_ID, NAME, COUNTRY, LANGUAGE, TYPE};

}
