/*
 * Adds current_city and located_city to the five city column names; columns lists all seven in
 * declaration order, so these two take indices 5 and 6.
 */
package com.bravimex.weatherlive.core.schema;

public class CityListColumns {
    public static final String _ID = "_id";
    public static final String CITY_ID = "city_id";
    public static final String SORT_ID = "sort_id";
    public static final String NAME = "name";
    public static final String TIME_ZONE = "timeZone";
    public static final String CURRENT_CITY = "current_city";
    public static final String LOCATED_CITY = "located_city";

    public static final String[] columns = {_ID, CITY_ID, SORT_ID, NAME, TIME_ZONE, CURRENT_CITY, LOCATED_CITY};
}
