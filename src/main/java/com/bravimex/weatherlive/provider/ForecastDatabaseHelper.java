/*
 * Builds and maintains the SQLite schema in forecasts.db. It holds a city table, a city_flags
 * table that marks the current and located cities, four per-city tables (weather_new, forecast,
 * summary, hourly) keyed by city_id, two standalone hot-city tables, and three views over them.
 * SQLiteOpenHelper calls onCreate on a new file, which creates the tables first, then cleanup
 * triggers on city, then the views. Deleting a city row removes the matching per-city rows through
 * those triggers, but only once no city row keeps that city_id. A downgrade drops and rebuilds
 * everything and calls the saved-state clear helpers; an upgrade changes nothing.
 */
package com.bravimex.weatherlive.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.location.SavedLocation;
import com.bravimex.weatherlive.util.CommonUtils;

public class ForecastDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Full class name, used as the tag for the AppLog calls that print the generated SQL.
     */
    private static final String TAG = ForecastDatabaseHelper.class.getName();
    /**
     * Kept only so onDowngrade can hand it to the SavedLocation and CommonUtils clear helpers.
     */
    private Context context;

    public ForecastDatabaseHelper(Context context) {
        // SQLiteOpenHelper compares version 2000 with the version stored in the file. A new file
        // leads to onCreate, a lower stored version to onUpgrade and a higher one to onDowngrade.
        // The null factory selects the default cursor type.
        super(context, "forecasts.db", null, 2000);
        this.context = context;
    }

    // Removes a city's rows from the given table once the city itself is deleted
    private void createCityCleanupTrigger(SQLiteDatabase db, String table) {
        String sql;
        // Each table gets its own trigger on city. For example, table hourly gives the trigger
        // city_hourly_cleanup.
        String name = String.format("city_%s_cleanup", table);
        // CREATE TRIGGER below has no IF NOT EXISTS, so any earlier trigger of that name is
        // dropped first. Without this, a second call for the same table would fail because the
        // trigger already exists.
        db.execSQL("DROP TRIGGER IF EXISTS " + name);

        final StringBuilder builder = new StringBuilder();
        builder.append("CREATE TRIGGER ");
        builder.append(name);
        builder.append(" AFTER DELETE ON ");
        builder.append("city");
        // The WHEN test runs after the row is gone and checks the city rows that remain. Because
        // city_id is not unique in city, child rows survive while another city row still carries
        // that city_id. Example: with two rows of city_id 42, deleting one keeps the hourly rows
        // for 42, and deleting the second removes them.
        builder.append(" WHEN");
        builder.append(" OLD.");
        builder.append("city_id");
        builder.append(" NOT IN ");
        builder.append(" (SELECT ");
        builder.append("city_id");
        builder.append(" FROM ");
        builder.append("city");
        builder.append(")");
        builder.append("BEGIN");
        // OLD is the deleted city row, so only child rows with its city_id are removed.
        builder.append(" DELETE FROM ");
        builder.append(table);
        builder.append(" WHERE ");
        builder.append("city_id");
        builder.append("=");
        builder.append(" OLD.");
        builder.append("city_id");
        builder.append(";");
        builder.append("END;");
        sql = builder.toString();
        AppLog.info(TAG, "SQL: " + sql);
        db.execSQL(sql);
    }

    private void createCityFlagsTable(SQLiteDatabase db) {
        // Holds city._id values, not city_id, because every view compares these columns with
        // C._id. Any number of rows is allowed; the views only test whether some row points at a
        // given city.
        db.execSQL("CREATE TABLE IF NOT EXISTS city_flags " +
                "(current_city INTEGER," +
                "located_city INTEGER);");
    }

    private void createCityTable(SQLiteDatabase db) {
        // _id is the local row key that city_flags refers to. city_id is the key shared with the
        // per-city tables, used by the triggers and the view joins. city_id has no UNIQUE
        // constraint, so several rows may share it.
        db.execSQL("CREATE TABLE IF NOT EXISTS city (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "city_id INTEGER,sort_id INTEGER,name TEXT," +
                "weather_id INTEGER," +
                "forecast0 INTEGER," + "forecast1 INTEGER,forecast2 INTEGER," +
                "forecast3 INTEGER,forecast4 INTEGER," + "forecast5 INTEGER,forecast6 INTEGER," +
                "forecast7 INTEGER,forecast8 INTEGER,forecast9 INTEGER," +
                "timeZone TEXT" + ");");
    }

    private void createCleanupTriggers(SQLiteDatabase db) {
        // The city table must already exist, since every trigger is created ON city. Tables not
        // listed here, such as hot_city, keep their rows when a city is deleted.
        createCityCleanupTrigger(db, "weather_new");
        createCityCleanupTrigger(db, "forecast");
        createCityCleanupTrigger(db, "summary");
        createCityCleanupTrigger(db, "hourly");
    }

    private void createCityView(SQLiteDatabase db) {
        final StringBuilder builder = new StringBuilder();
        // Produces one row per city row with two 0/1 columns taken from city_flags. It joins no
        // other table, so cities are not repeated.
        builder.append("CREATE VIEW IF NOT EXISTS " + "city_view");
        builder.append(" AS ");
        builder.append("SELECT ");
        builder.append("C.");
        builder.append("_id");
        builder.append(", ");
        builder.append("C.");
        builder.append("city_id");
        builder.append(", ");
        builder.append("C.");
        builder.append("sort_id");
        builder.append(", ");
        builder.append("C.");
        builder.append("name");
        builder.append(", ");
        builder.append("C.");
        builder.append("timeZone");
        builder.append(", ");
        // The scalar subquery returns the matching flag value or NULL, and NOT NULL turns that
        // into 1 or 0. Example: with a flags row (current_city 3, located_city 5), the city with
        // _id 3 gets current_city 1 and located_city 0, while _id 5 gets 0 and 1.
        builder.append("(SELECT " + "current_city" + " FROM " + "city_flags")
                .append(" WHERE ")
                .append("current_city")
                .append("=").append("C.").append("_id")
                .append(")")
                .append(" NOT NULL")
                .append(" AS ")
                .append("current_city");
        builder.append(", ");
        // Same test for located_city. One city can show 1 in both columns when its _id is stored
        // in both flag columns.
        builder.append("(SELECT " + "located_city" + " FROM " + "city_flags")
                .append(" WHERE ")
                .append("located_city")
                .append("=").append("C.").append("_id")
                .append(")")
                .append(" NOT NULL")
                .append(" AS ")
                .append("located_city");
        builder.append(" FROM ");
        builder.append("city");
        builder.append(" C");
        AppLog.info(TAG, "sql:" + builder.toString());
        db.execSQL(builder.toString());
    }

    /**
     * Yields at most one row: a current city's name and weather_new values, joined with its
     * forecast row that has the smallest date.
     */
    private void createCurrentCityView(SQLiteDatabase db) {

        final StringBuilder builder = new StringBuilder();
        builder.append("CREATE VIEW IF NOT EXISTS ");
        builder.append("current_view");
        builder.append(" AS SELECT ");
        builder.append("C.");
        builder.append("_id");
        builder.append(", ");
        builder.append("C.");
        builder.append("city_id");
        builder.append(", ");
        builder.append("C.");
        builder.append("name");
        builder.append(", ");
        builder.append("W.");
        builder.append("condition");
        builder.append(", ");
        builder.append("W.");
        builder.append("temperature");
        builder.append(", ");
        builder.append("B.");
        builder.append("low");
        builder.append(", ");
        builder.append("B.");
        builder.append("high");
        builder.append(", ");
        builder.append("B.");
        builder.append("date");
        builder.append(" FROM ");
        builder.append("city");
        builder.append(" C ");
        // The LEFT JOINs keep the city even when it has no weather or forecast rows; those columns
        // are then NULL.
        builder.append(" LEFT JOIN ");
        builder.append("weather_new");
        builder.append(" W ");
        builder.append(" ON ");
        builder.append("C.");
        builder.append("city_id");
        builder.append("=");
        builder.append("W.");
        builder.append("city_id");
        builder.append(" LEFT JOIN ");
        builder.append("forecast");
        builder.append(" B ");
        builder.append(" ON ");
        builder.append("C.");
        builder.append("city_id");
        builder.append("=");
        builder.append("B.");
        builder.append("city_id");
        // Keeps only cities whose _id appears in some current_city value, so an empty city_flags
        // leaves the view empty.
        builder.append(" WHERE C.");
        builder.append("_id");
        builder.append(" IN ");
        builder.append(" (SELECT F.");
        builder.append("current_city");
        builder.append(" FROM ");
        builder.append("city_flags");
        builder.append(" F)");
        // Ordering by B.date and keeping one row picks the earliest forecast. Example: forecast
        // dates 100, 200 and 300 give low, high and date from the 100 row. NULL sorts first in
        // SQLite ascending order, so a flagged city with no forecast rows wins with NULL values.
        // If several cities are flagged current, the one row is the earliest across all of them.
        builder.append(" ORDER BY B.");
        builder.append("date");
        builder.append(" ASC LIMIT 1");

        AppLog.info(TAG, "[createCurrentCityView]create current city view, sql:" + builder.toString());
        db.execSQL(builder.toString());
    }

    private void createForecastTable(SQLiteDatabase db) {
        // _id INTEGER PRIMARY KEY aliases the rowid. date is INTEGER so current_view can order it
        // numerically. Apart from low, high, city_id and date, every value is stored as TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "forecast" + " (" +
                "_id" + " INTEGER PRIMARY KEY," +
                "low" + " INTEGER," +
                "high" + " INTEGER," +
                "condition" + " TEXT," +
                "dayofweek" + " TEXT," +
                "city_id" + " INTEGER," +
                "date" + " INTEGER," +
                "code_n" + " TEXT," +
                "acc_code" + " TEXT," +
                "code_phrase" + " TEXT," +
                "short_phrase" + " TEXT," +
                "long_phrase" + " TEXT," +
                "link" + " TEXT," +
                "sun_rise" + " TEXT," +
                "sun_set" + " TEXT," +
                "realfeel_minvalue" + " TEXT," +
                "realfeel_maxvalue" + " TEXT," +
                "d_rainpr" + " TEXT," +
                "d_snowpr" + " TEXT," +
                "d_windspdval" + " TEXT," +
                "d_winddirdeg" + " TEXT," +
                "d_winddirloc" + " TEXT," +
                "d_windgustspdval" + " TEXT," +
                "d_windgustdirdeg" + " TEXT," +
                "d_windgustdirloc" + " TEXT," +
                "d_rainvalue" + " TEXT," +
                "d_snowvalue" + " TEXT," +
                "d_hoursofrain" + " TEXT," +
                "d_hoursofsnow" + " TEXT," +
                "d_cloudcover" + " TEXT," +
                "n_rainpr" + " TEXT," +
                "n_snowpr" + " TEXT," +
                "n_windspdval" + " TEXT," +
                "n_winddirdeg" + " TEXT," +
                "n_winddirloc" + " TEXT," +
                "n_windgustspdval" + " TEXT," +
                "n_windgustdirdeg" + " TEXT," +
                "n_windgustdirloc" + " TEXT," +
                "n_rainvalue" + " TEXT," +
                "n_snowvalue" + " TEXT," +
                "n_hoursofrain" + " TEXT," +
                "n_hoursofsnow" + " TEXT," +
                "n_cloudcover" + " TEXT," +
                "n_iconphrase" + " TEXT," +
                "n_shortphrase" + " TEXT," +
                "n_longphrase" + " TEXT" +
                ");");
    }

    private void createHotCityTable(SQLiteDatabase db) {
        final StringBuilder builder = new StringBuilder();
        // Has a city_id column, but no cleanup trigger covers it and no view reads it, so its rows
        // outlive city deletions.
        builder.append("CREATE TABLE IF NOT EXISTS ").append("hot_city")
                .append(" (")
                .append("_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("city_id")
                .append(" INTEGER, ")
                .append("name").append(" TEXT, ")
                .append("country").append(" TEXT, ")
                .append("language").append(" TEXT, ")
                .append("type")
                .append(" INTEGER")
                .append(")");
        String sql = builder.toString();
        AppLog.info(TAG, "SQL:" + sql);
        db.execSQL(sql);
    }

    private void createHotCityUpdateTable(SQLiteDatabase db) {
        final StringBuilder builder = new StringBuilder();
        // Standalone table with no city_id; nothing else in this helper refers to it.
        builder.append("CREATE TABLE IF NOT EXISTS ").append("hot_city_update")
                .append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("country").append(" TEXT, ")
                .append("language").append(" TEXT, ")
                .append("update_time").append(" TEXT")
                .append(")");
        String sql = builder.toString();
        AppLog.info(TAG, "SQL:" + sql);
        db.execSQL(sql);
    }

    private void createHourlyTable(SQLiteDatabase db) {
        final StringBuilder builder = new StringBuilder();
        // No uniqueness is enforced, so a city_id may have many rows. The city_hourly_cleanup
        // trigger removes them once their city_id leaves the city table.
        builder.append("CREATE TABLE IF NOT EXISTS ").append("hourly").append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("city_id").append(" INTEGER,")
                .append("date").append(" INTEGER,")
                .append("tmp").append(" TEXT,")
                .append("pop").append(" TEXT,")
                .append("hum").append(" TEXT,")
                .append("pres").append(" TEXT,")
                .append("wind_spd").append(" TEXT,")
                .append("wind_sc").append(" TEXT,")
                .append("wind_deg").append(" TEXT,")
                .append("wind_dir").append(" TEXT,")
                .append("condition").append(" TEXT,")
                .append("acc_code").append(" TEXT,")
                .append("phrase").append(" TEXT,")
                .append("realfeel_value").append(" TEXT,")
                .append("visibility_value").append(" TEXT,")
                .append("uvindex").append(" TEXT,")
                .append("uvindex_text").append(" TEXT,")
                .append("rain_probability").append(" TEXT,")
                .append("snow_probability").append(" TEXT,")
                .append("rain_value").append(" TEXT,")
                .append("snow_value").append(" TEXT,")
                .append("dewpoint_value").append(" TEXT,")
                .append("windgustspeed_value").append(" TEXT,")
                .append("windgustdirection_degrees").append(" TEXT,")
                .append("windgustdirection_localized").append(" TEXT,")
                .append("ceiling_value").append(" TEXT,")
                .append("cloud_cover").append(" TEXT")
                .append(");");
        db.execSQL(builder.toString());
    }

    private void createSummaryTable(SQLiteDatabase db) {
        final StringBuilder builder = new StringBuilder();
        // Keyed by city_id like the other per-city tables and cleaned up by city_summary_cleanup.
        // aqi_exist and suggestion_exist are INTEGER, and all other values are TEXT.
        builder.append("CREATE TABLE IF NOT EXISTS ").append("summary").append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("city_id").append(" INTEGER,")
                .append("aqi_exist").append(" INTEGER,")
                .append("suggestion_exist").append(" INTEGER,")
                .append("pm25").append(" TEXT,")
                .append("pm10").append(" TEXT,")
                .append("SO2").append(" TEXT,")
                .append("NO2").append(" TEXT,")
                .append("CO").append(" TEXT,")
                .append("O3").append(" TEXT,")
                .append("qlty").append(" TEXT,")
                .append("comf_brf").append(" TEXT,")
                .append("comf_txt").append(" TEXT,")
                .append("drsg_brf").append(" TEXT,")
                .append("drsg_txt").append(" TEXT,")
                .append("uv_brf").append(" TEXT,")
                .append("uv_txt").append(" TEXT,")
                .append("cw_brf").append(" TEXT,")
                .append("cw_txt").append(" TEXT,")
                .append("trav_brf").append(" TEXT,")
                .append("trav_txt").append(" TEXT,")
                .append("flu_brf").append(" TEXT,")
                .append("flu_txt").append(" TEXT,")
                .append("sport_brf").append(" TEXT,")
                .append("sport_txt").append(" TEXT")
                .append(");");
        db.execSQL(builder.toString());
    }

    private void createWeatherNewTable(SQLiteDatabase db) {
        // Read by both the weather view and current_view. A city_id with more than one row here
        // appears more than once in those views, because the joins match on city_id alone.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "weather_new" + " (" +
                "_id" + " INTEGER PRIMARY KEY," +
                "city_id" + " INTEGER," +
                "update_millis" + " TEXT," +
                "forecast_date" + " TEXT," +
                "condition" + " TEXT," +
                "temperature" + " INTEGER," +
                "humidity" + " TEXT," +
                "wind_speed" + " TEXT," +
                "wind_direction" + " INTEGER," +
                "pressure" + " TEXT," +
                "sunrise" + " TEXT," +
                "sunset" + " TEXT," +
                "visibility" + " TEXT," +
                "pcpn" + " TEXT," +
                "fl" + " TEXT," +
                "acc_code" + " TEXT," +
                "phrase" + " TEXT," +
                "logo" + " TEXT," +
                "logo_text" + " TEXT," +
                "logo_image" + " TEXT," +
                "alert_text" + " TEXT," +
                "condition_link" + " TEXT," +
                "hourly_link" + " TEXT," +
                "suggestion_link" + " TEXT," +
                "realfeel_value" + " TEXT," +
                "uvindex" + " TEXT," +
                "uvindex_text" + " TEXT," +
                "pressurelocalized_text" + " TEXT," +
                "pressure_code" + " TEXT," +
                "dewpoint_value" + " TEXT," +
                "windgust_value" + " TEXT," +
                "windgust_unit" + " TEXT," +
                "cloud_cover" + " TEXT," +
                "ceiling_value" + " TEXT," +
                "ceiling_unit" + " TEXT," +
                "past24_value" + " TEXT," +
                "headline_text" + " TEXT" +
                ");");
    }

    /**
     * Exposes every weather_new column next to the city row's local _id, giving one row per city
     * and matching weather row.
     */
    private void createWeatherView(SQLiteDatabase db) {
        final StringBuilder builder = new StringBuilder();
        builder.append("CREATE VIEW IF NOT EXISTS ");
        builder.append("weather");
        builder.append(" AS SELECT ");
        // The view's _id comes from city, not weather_new, so it lines up with city._id and
        // city_flags. W.city_id is NULL for a city that has no weather row.
        builder.append("C.");
        builder.append("_id");
        builder.append(", ");
        builder.append("W.");
        builder.append("city_id");
        builder.append(", ");
        builder.append("W.");
        builder.append("update_millis");
        builder.append(", ");
        builder.append("W.");
        builder.append("forecast_date");
        builder.append(", ");
        builder.append("W.");
        builder.append("condition");
        builder.append(", ");
        builder.append("W.");
        builder.append("temperature");
        builder.append(", ");
        builder.append("W.");
        builder.append("humidity");
        builder.append(", ");
        builder.append("W.");
        builder.append("wind_speed");
        builder.append(", ");
        builder.append("W.");
        builder.append("wind_direction");
        builder.append(", ");
        builder.append("W.");
        builder.append("pressure");
        builder.append(", ");
        builder.append("W.");
        builder.append("sunrise");
        builder.append(", ");
        builder.append("W.");
        builder.append("sunset");
        builder.append(", ");
        builder.append("W.");
        builder.append("visibility");
        builder.append(", ");
        builder.append("W.");
        builder.append("pcpn");
        builder.append(", ");
        builder.append("W.");
        builder.append("fl");
        builder.append(", ");
        builder.append("W.");
        builder.append("acc_code");
        builder.append(", ");
        builder.append("W.");
        builder.append("phrase");
        builder.append(", ");
        builder.append("W.");
        builder.append("logo");
        builder.append(", ");
        builder.append("W.");
        builder.append("logo_text");
        builder.append(", ");
        builder.append("W.");
        builder.append("logo_image");
        builder.append(", ");
        builder.append("W.");
        builder.append("alert_text");
        builder.append(", ");
        builder.append("W.");
        builder.append("condition_link");
        builder.append(", ");
        builder.append("W.");
        builder.append("hourly_link");
        builder.append(", ");
        builder.append("W.");
        builder.append("suggestion_link");
        builder.append(", ");
        builder.append("W.");
        builder.append("realfeel_value");
        builder.append(", ");
        builder.append("W.");
        builder.append("uvindex");
        builder.append(", ");
        builder.append("W.");
        builder.append("uvindex_text");
        builder.append(", ");
        builder.append("W.");
        builder.append("pressurelocalized_text");
        builder.append(", ");
        builder.append("W.");
        builder.append("pressure_code");
        builder.append(", ");
        builder.append("W.");
        builder.append("dewpoint_value");
        builder.append(", ");
        builder.append("W.");
        builder.append("windgust_value");
        builder.append(", ");
        builder.append("W.");
        builder.append("windgust_unit");
        builder.append(", ");
        builder.append("W.");
        builder.append("cloud_cover");
        builder.append(", ");
        builder.append("W.");
        builder.append("ceiling_value");
        builder.append(", ");
        builder.append("W.");
        builder.append("ceiling_unit");
        builder.append(", ");
        builder.append("W.");
        builder.append("past24_value");
        builder.append(", ");
        builder.append("W.");
        builder.append("headline_text");
        builder.append(" FROM ");
        builder.append("city");
        builder.append(" C ");
        builder.append(" LEFT JOIN ");
        builder.append("weather_new");
        builder.append(" W ");
        builder.append(" ON ");
        builder.append("C.");
        builder.append("city_id");
        builder.append("=");
        builder.append("W.");
        builder.append("city_id");
        AppLog.info(TAG, "[createWeatherView]create weather view, sql:" + builder.toString());
        db.execSQL(builder.toString());
    }

    private void dropTable(SQLiteDatabase db, String table) {
        // IF EXISTS turns a missing table into a no-op, so resetDatabase also works on a partial
        // schema.
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }

    private void dropView(SQLiteDatabase db, String view) {
        // Same no-op behaviour for a missing view.
        db.execSQL("DROP VIEW IF EXISTS " + view);
    }

    private void resetDatabase(SQLiteDatabase db) {
        // Every CREATE TABLE and CREATE VIEW in onCreate uses IF NOT EXISTS. Any view or table not
        // dropped here would therefore survive with its old definition.
        dropView(db, "city_view");
        dropView(db, "weather");
        dropView(db, "current_view");
        // Every table is dropped, so the onCreate call below rebuilds all data from empty.
        dropTable(db, "city");
        dropTable(db, "city_flags");
        dropTable(db, "weather_new");
        dropTable(db, "forecast");
        dropTable(db, "summary");
        dropTable(db, "hourly");
        dropTable(db, "hot_city");
        dropTable(db, "hot_city_update");

        // Recreates tables, triggers and views in onCreate's usual order.
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Order matters here. city must exist before createCleanupTriggers attaches triggers to
        // it, and each view's tables (city, city_flags, weather_new, forecast) are created before
        // that view.
        createCityTable(db);
        createCityFlagsTable(db);

        createWeatherNewTable(db);
        createForecastTable(db);
        createSummaryTable(db);
        createHourlyTable(db);

        createCleanupTriggers(db);
        createCityView(db);
        createWeatherView(db);

        // The hot-city tables are not read by any trigger or view here.
        createHotCityTable(db);
        createHotCityUpdateTable(db);

        createCurrentCityView(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.info(TAG, "[db onDowngrade]oldVersiion:" + oldVersion + ";" + "newVersion:" + newVersion);
        // The default SQLiteOpenHelper.onDowngrade throws. This override instead discards every
        // table and view and rebuilds an empty schema, so all stored rows are lost.
        resetDatabase(db);
        // These helpers run with the constructor's context, after the database has already been
        // rebuilt empty.
        SavedLocation.clear(context);
        CommonUtils.clearLocationTime(context);
        CommonUtils.clearUpdateTime(context);
        CommonUtils.clearRefreshState(context);
        CommonUtils.clearCityInfo(context);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Only delegates to the base class; removing child rows relies on the triggers, not on any
        // setup done at open.
        super.onOpen(db);
    }

    /**
     * Empty: when the stored version is below 2000, SQLiteOpenHelper still records the new
     * version, but existing tables, triggers and views stay as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
