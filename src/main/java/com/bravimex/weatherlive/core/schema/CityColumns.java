/*
 * Five column-name constants; columns lists all five in declaration order, so index 0 is _id and
 * index 4 is timeZone.
 */
package com.bravimex.weatherlive.core.schema;

/**
 * CityColumns defines a data model for storing City
 */
public class CityColumns {
    public static final String _ID = "_id";
    public static final String CITY_ID = "city_id";
    public static final String SORT_ID = "sort_id";
    public static final String NAME = "name";
    public static final String TIME_ZONE = "timeZone";

    public static final String[] columns = {_ID, CITY_ID, SORT_ID, NAME, TIME_ZONE};

}
