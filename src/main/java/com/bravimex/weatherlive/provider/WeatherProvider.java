/*
 * Serves the app's weather data over content URIs by mapping each path under one authority to a
 * SQLite table or view opened through dbHelper. A static UriMatcher turns a path into an int code;
 * most tables have a whole-table path and a "/#" path that names one row by _id. query, insert,
 * update and delete each switch on that code, and unmatched codes give a null cursor, a null Uri
 * or a count of 0. Writes that change rows notify observers of the given URI, and changes to
 * city_flags or to weather_new rows for the current city also notify CURRENT_WEATHER_URI.
 */
package com.bravimex.weatherlive.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import com.bravimex.weatherlive.WeatherDatabase;
import com.bravimex.weatherlive.core.model.PageInfo;

public class WeatherProvider extends ContentProvider {
    /**
     * Match codes returned by uriMatcher; each pairs with one addURI call below, and each _ID code
     * belongs to the path ending in a numeric row id.
     */
    private static final int CITY = 1001;
    private static final int CITY_ID = 1002;

    private static final int WEATHER = 1003;
    private static final int WEATHER_ID = 1004;

    private static final int FORECAST = 1005;
    private static final int FORECAST_ID = 1006;

    private static final int CITY_FLAGS = 1007;

    private static final int SUMMARY = 1008;
    private static final int SUMMARY_ID = 1009;

    private static final int HOURLY = 1010;
    private static final int HOURLY_ID = 1011;

    private static final int CITY_VIEW = 1012;
    private static final int CITY_VIEW_ID = 1013;

    private static final int WEATHER_NEW = 1014;
    private static final int WEATHER_NEW_ID = 1015;

    private static final int HOT_CITY = 1016;
    private static final int HOT_CITY_ID = 1017;

    private static final int HOT_CITY_UPDATE = 1018;
    private static final int HOT_CITY_UPDATE_ID = 1019;

    private static final int CURRENT_WEATHER = 1020;

    /**
     * Built with NO_MATCH, so match returns that value for any URI not registered below, and every
     * switch sends it to its empty default branch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.bravimex.weather3.provider",
                "city", CITY);

        uriMatcher.addURI("com.bravimex.weather3.provider",
                "city/#", CITY_ID);

        uriMatcher.addURI("com.bravimex.weather3.provider",
                "weather", WEATHER);

        uriMatcher.addURI("com.bravimex.weather3.provider",
                "weather/#", WEATHER_ID);

        uriMatcher.addURI("com.bravimex.weather3.provider",
                "forecast", FORECAST);

        uriMatcher.addURI("com.bravimex.weather3.provider",
                "forecast/#", FORECAST_ID);

        uriMatcher.addURI("com.bravimex.weather3.provider",
                "city_flags", CITY_FLAGS);

        uriMatcher.addURI("com.bravimex.weather3.provider",
                "summary", SUMMARY);

        uriMatcher.addURI("com.bravimex.weather3.provider",
                "summary/#", SUMMARY_ID);

        uriMatcher.addURI("com.bravimex.weather3.provider",
                "hourly", HOURLY);

        uriMatcher.addURI("com.bravimex.weather3.provider",
                "hourly/#", HOURLY_ID);

        uriMatcher.addURI("com.bravimex.weather3.provider",
                "city_view", CITY_VIEW);

        uriMatcher.addURI("com.bravimex.weather3.provider",
                "city_view/#", CITY_VIEW_ID);

        uriMatcher.addURI("com.bravimex.weather3.provider",
                "weather_new", WEATHER_NEW);

        uriMatcher.addURI("com.bravimex.weather3.provider",
                "weather_new/#", WEATHER_NEW_ID);

        uriMatcher.addURI("com.bravimex.weather3.provider",
                "hot_city", HOT_CITY);

        uriMatcher.addURI("com.bravimex.weather3.provider",
                "hot_city/#", HOT_CITY_ID);

        uriMatcher.addURI("com.bravimex.weather3.provider",
                "hot_city_update", HOT_CITY_UPDATE);

        uriMatcher.addURI("com.bravimex.weather3.provider",
                "hot_city_update/#", HOT_CITY_UPDATE_ID);

        // current_weather has no row form and is handled only by query, which reads the
        // current_view table.
        uriMatcher.addURI("com.bravimex.weather3.provider",
                "current_weather", CURRENT_WEATHER);
    }

    /**
     * Second notification target: insert and update notify it after the written URI when the
     * change touches city_flags or the current city's weather_new data.
     */
    public static final Uri CURRENT_WEATHER_URI = Uri.parse("content://com.bravimex.weather3.provider/current_weather");

    /**
     * Set in onCreate; query, insert, update and delete all reach the database through it, so they
     * rely on onCreate having run.
     */
    private ForecastDatabaseHelper dbHelper;

    /**
     * True only when values contain city_id and it equals the city id of the current city from
     * WeatherDatabase; otherwise false.
     */
    private boolean isCurrentCity(ContentValues values) {
        String cityId = values.getAsString("city_id");

        if(cityId != null) {
            // The current city is read on each call, so the answer follows whichever city is
            // current at the moment of the write.
            WeatherDatabase weatherDb = WeatherDatabase.getInstance();
            PageInfo currentCity = weatherDb.getCurrentCity();

            if(currentCity != null && cityId.equals(currentCity.getCityId())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;

        // Only the whole-table and row paths of city, forecast, summary, hourly, weather_new,
        // hot_city and hot_city_update delete anything; weather, city_view, city_flags and
        // current_weather reach default and leave count at 0.
        switch (uriMatcher.match(uri)) {
            case CITY:
                count = db.delete("city", selection,
                        selectionArgs);
                break;
            case CITY_ID:
                // Row paths ignore the caller's selection and bind the id as an argument: for
                // .../city/7 only the row with _id 7 is deleted, whatever selection was passed.
                String cityRowId = uri.getPathSegments().get(1);
                count = db.delete("city",
                        "_id=?", new String[] {cityRowId});
                break;
            case FORECAST:
                count = db
                        .delete("forecast", selection, selectionArgs);
                break;
            case FORECAST_ID:
                String forecastId = uri.getPathSegments().get(1);
                count = db.delete("forecast",
                        "_id=?", new String[] {forecastId});
                break;
            case SUMMARY :
                count = db.delete("summary", selection,
                        selectionArgs);
                break;
            case SUMMARY_ID :
                String summaryId = uri.getPathSegments().get(1);
                count = db.delete("summary",
                        "_id=?", new String[] {summaryId});
                break;
            case HOURLY :
                count = db.delete("hourly", selection,
                        selectionArgs);
                break;
            case HOURLY_ID :
                String hourlyId = uri.getPathSegments().get(1);
                count = db.delete("hourly",
                        "_id=?", new String[] {hourlyId});
                break;
            case WEATHER_NEW :
                count = db.delete("weather_new", selection,
                        selectionArgs);
                break;
            case WEATHER_NEW_ID :
                String weatherNewId = uri.getPathSegments().get(1);
                count = db.delete("weather_new",
                        "_id=?", new String[] {weatherNewId});
                break;
            case HOT_CITY:
                count = db.delete("hot_city", selection,
                        selectionArgs);
                break;
            case HOT_CITY_ID:
                String hotCityId = uri.getPathSegments().get(1);
                count = db.delete("hot_city",
                        "_id=?", new String[] {hotCityId});
                break;
            case HOT_CITY_UPDATE:
                count = db.delete("hot_city_update", selection,
                        selectionArgs);
                break;
            case HOT_CITY_UPDATE_ID:
                String hotCityUpdateId = uri.getPathSegments().get(1);
                count = db.delete("hot_city_update",
                        "_id=?", new String[] {hotCityUpdateId});
                break;
            default:
                break;
        }

        // Observers hear only about deletes that removed rows; a delete that matches nothing, or
        // an unmatched URI, returns 0 without notifying.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // rowId stays 0 when no branch inserts; SQLiteDatabase.insert returns -1 on failure, so
        // the rowId > 0 checks build insertUri only for a real new row.
        long rowId = 0;
        Uri insertUri = null;
        boolean notifyCurrent = false;

        // Only whole-table paths insert; row paths such as city/5, and the weather, city_view and
        // current_weather paths, fall to default and return null.
        switch (uriMatcher.match(uri)) {
            case CITY:
                rowId = db.insert("city", null, values);

                if(rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            case FORECAST:
                rowId = db.insert("forecast", null, values);

                if(rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            case CITY_FLAGS:
                // only a single row of flags is kept
                Cursor cursor = db.query("city_flags", null, null,
                        null, null, null, null);
                if (cursor != null) {
                    // A row is added only when the table is empty. If one already exists nothing
                    // is written and insertUri stays null, so notifyCurrent, though set below,
                    // sends nothing, because notifications require a non-null insertUri.
                    if(cursor.getCount() == 0) {
                        rowId = db.insert("city_flags", null, values);

                        if(rowId > 0) {
                            insertUri = ContentUris.withAppendedId(uri, rowId);
                        }
                    }
                    // The cursor is closed whether or not a row was inserted.
                    cursor.close();
                    notifyCurrent = true;
                }
                break;
            case SUMMARY :
                rowId = db.insert("summary", null, values);

                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            case HOURLY :
                rowId = db.insert("hourly", null, values);

                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            case WEATHER_NEW :
                rowId = db.insert("weather_new", null, values);

                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                    // Decided from the inserted values: the current-weather notification is sent
                    // only when city_id in values equals the current city's id.
                    notifyCurrent = isCurrentCity(values);
                }
                break;
            case HOT_CITY :
                rowId = db.insert("hot_city", null, values);

                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            case HOT_CITY_UPDATE :
                rowId = db.insert("hot_city_update", null, values);

                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            default:
                break;
        }

        // Notification depends on insertUri, so neither URI is notified unless a row was really
        // inserted; the table URI is notified as given, without the new id appended.
        if(insertUri != null) {
            getContext().getContentResolver().notifyChange(uri, null);
            if (notifyCurrent) {
                getContext().getContentResolver().notifyChange(CURRENT_WEATHER_URI, null);
            }
        }

        return insertUri;
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper and reports a successful start by returning true.
        dbHelper = new ForecastDatabaseHelper(getContext());

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // A readable database is enough because query only reads; the builder's tables stay unset
        // when no case matches.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case CITY:
                queryBuilder.setTables("city");
                break;
            case CITY_ID:
                queryBuilder.setTables("city");
                // The "#" pattern limits the concatenated id to digits, and the builder ANDs this
                // clause with the caller's selection: for .../city/3 with selection "name=?", only
                // row 3 is tested against name.
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case WEATHER:
                queryBuilder.setTables("weather");
                break;
            case WEATHER_ID:
                queryBuilder.setTables("weather");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case FORECAST:
                queryBuilder.setTables("forecast");
                break;
            case FORECAST_ID:
                queryBuilder.setTables("forecast");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case CITY_FLAGS:
                queryBuilder.setTables("city_flags");
                break;
            case SUMMARY :
                queryBuilder.setTables("summary");
                break;
            case SUMMARY_ID :
                queryBuilder.setTables("summary");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case HOURLY :
                queryBuilder.setTables("hourly");
                break;
            case HOURLY_ID :
                queryBuilder.setTables("hourly");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case CITY_VIEW :
                queryBuilder.setTables("city_view");
                break;
            case CITY_VIEW_ID :
                queryBuilder.setTables("city_view");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case WEATHER_NEW :
                queryBuilder.setTables("weather_new");
                break;
            case WEATHER_NEW_ID :
                queryBuilder.setTables("weather_new");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case HOT_CITY :
                queryBuilder.setTables("hot_city");
                break;
            case HOT_CITY_ID :
                queryBuilder.setTables("hot_city");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case HOT_CITY_UPDATE :
                queryBuilder.setTables("hot_city_update");
                break;
            case HOT_CITY_UPDATE_ID :
                queryBuilder.setTables("hot_city_update");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case CURRENT_WEATHER :
                // The current_weather path reads current_view, whose name differs from the path.
                queryBuilder.setTables("current_view");
                break;
            default:
                break;
        }

        Cursor cursor = null;
        // getTables is null when no case matched, so an unmatched URI returns a null cursor
        // instead of running a query with no table.
        if (!TextUtils.isEmpty(queryBuilder.getTables())) {
            cursor = queryBuilder.query(db, projection, selection, selectionArgs,
                    null, null, sortOrder);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        boolean notifyCurrent = false;

        // update accepts the same paths as delete, plus city_flags.
        switch (uriMatcher.match(uri)) {
            case CITY:
                count = db.update("city", values, selection,
                        selectionArgs);
                break;
            case CITY_ID:
                String cityRowId = uri.getPathSegments().get(1);
                count = db.update("city", values,
                        "_id=?", new String[] {cityRowId});
                break;
            case FORECAST:
                count = db.update("forecast", values, selection,
                        selectionArgs);
                break;
            case FORECAST_ID:
                String forecastId = uri.getPathSegments().get(1);
                count = db.update("forecast", values,
                        "_id=?", new String[] {forecastId});
                break;
            case CITY_FLAGS :
                // selection and selectionArgs are ignored here and every city_flags row is
                // updated, which fits the single row that insert allows.
                count = db.update("city_flags", values, null, null);
                notifyCurrent = true;
                break;
            case SUMMARY :
                count = db.update("summary", values, selection,
                        selectionArgs);
                break;
            case SUMMARY_ID :
                String summaryId = uri.getPathSegments().get(1);
                count = db.update("summary", values,
                        "_id=?", new String[] {summaryId});
                break;
            case HOURLY :
                count = db.update("hourly", values, selection,
                        selectionArgs);
                break;
            case HOURLY_ID :
                String hourlyId = uri.getPathSegments().get(1);
                count = db.update("hourly", values,
                        "_id=?", new String[] {hourlyId});
                break;
            case WEATHER_NEW :
                count = db.update("weather_new", values, selection,
                        selectionArgs);
                // Whether the current-weather notification is sent depends on city_id in values,
                // not on which rows the selection matched; values without city_id give false.
                notifyCurrent = isCurrentCity(values);
                break;
            case WEATHER_NEW_ID :
                String weatherNewId = uri.getPathSegments().get(1);
                // The row form leaves notifyCurrent false, so only the given row URI is notified.
                count = db.update("weather_new", values,
                        "_id=?", new String[] {weatherNewId});
                break;
            case HOT_CITY :
                count = db.update("hot_city", values, selection,
                        selectionArgs);
                break;
            case HOT_CITY_ID :
                String hotCityId = uri.getPathSegments().get(1);
                count = db.update("hot_city", values,
                        "_id=?", new String[] {hotCityId});
                break;
            case HOT_CITY_UPDATE :
                count = db.update("hot_city_update", values, selection,
                        selectionArgs);
                break;
            case HOT_CITY_UPDATE_ID :
                String hotCityUpdateId = uri.getPathSegments().get(1);
                count = db.update("hot_city_update", values,
                        "_id=?", new String[] {hotCityUpdateId});
                break;
            default:
                break;
        }

        // As in delete, nothing is notified when count is 0, even if notifyCurrent was set.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            if (notifyCurrent) {
                getContext().getContentResolver().notifyChange(CURRENT_WEATHER_URI, null);
            }
        }

        return count;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for any URI, so getType always returns null.
        return null;
    }

}
