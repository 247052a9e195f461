/*
 * Keeps the app's saved cities and their weather in a SQLite database and mirrors them in memory
 * for fast reads. Writes go through write() with a DatabaseOperation. saveCityWeather stores a
 * city row plus its weather, and updateWeatherInfo stores weather alone; both then rebuild the
 * affected in-memory data and notify content observers. The in-memory state is a weather map keyed
 * by city id, an ordered list of city entries, and pointers to the current and located entries.
 * setContext creates and fills that state and must run before any other call. getWeatherInfo and
 * getCityList answer from memory, while the hot-city and missing-time-zone lookups query the
 * database on every call.
 */
package com.bravimex.weatherlive;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.model.City;
import com.bravimex.weatherlive.core.model.PageInfo;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.core.schema.CityColumns;
import com.bravimex.weatherlive.core.schema.CityFlagsUri;
import com.bravimex.weatherlive.core.schema.CityForecastColumns;
import com.bravimex.weatherlive.core.schema.CityListColumns;
import com.bravimex.weatherlive.core.schema.CityUri;
import com.bravimex.weatherlive.core.schema.CountryColumns;
import com.bravimex.weatherlive.core.schema.CurrentConditionSchema;
import com.bravimex.weatherlive.core.schema.DailyWeatherColumns;
import com.bravimex.weatherlive.core.schema.HourlyWeatherColumns;
import com.bravimex.weatherlive.core.schema.LifeIndexColumns;
import com.bravimex.weatherlive.core.schema.LocationColumns;
import com.bravimex.weatherlive.core.schema.WeatherUri;
import com.bravimex.weatherlive.database.DatabaseAccessor;
import com.bravimex.weatherlive.database.DatabaseOperation;
import com.bravimex.weatherlive.util.DateUtils;
import com.bravimex.weatherlive.provider.ForecastDatabaseHelper;
import com.bravimex.weatherlive.provider.WeatherProvider;
import com.bravimex.weatherlive.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A single process-wide instance comes from getInstance. read, write, contextRef and getContext
 * used throughout are inherited from DatabaseAccessor, since none is declared here.
 */
public class WeatherDatabase extends DatabaseAccessor{
    private static final String TAG = WeatherDatabase.class.getName();

    /**
     * Created lazily by getInstance; the private constructor leaves that as the only way to obtain
     * one.
     */
    private static WeatherDatabase instance = null;

    /**
     * Parsed weather per city id, filled by loadCities and reloadWeatherCache. An entry exists
     * only when weather_new has a row for the city and a city entry supplied its name and time
     * zone. The field is null until setContext builds a ConcurrentHashMap.
     */
    private Map<String, WeatherInfo> weatherCache;
    /**
     * City entries in the order queryCityList returns them: the located city first, then ascending
     * sort_id. It is a Vector, so each single call is synchronized, and it is null until
     * setContext runs.
     */
    private List<PageInfo> cityList;
    /**
     * Points at the entry in cityList whose current flag is set, or null when none is. It is
     * reassigned whenever the list is rebuilt and by updateCurrentCityCache.
     */
    private PageInfo currentCity = null;
    /**
     * Points at the entry flagged as located, or null. reloadWeatherCache and deleteCity recognise
     * the located city only through this field, because findCityById skips located entries.
     */
    private PageInfo locatedCity = null;

    /**
     * Rebuilds one city's cache entry from the database. The old entry is removed first, so if the
     * weather row is gone or no city entry matches, the city ends up with no cached weather rather
     * than stale data. The city entry is looked up in cityList, so the list must already hold the
     * latest rows; saveCityWeather calls reloadCities just before this for that reason.
     */
    private synchronized void reloadWeatherCache(SQLiteDatabase db, String cityId) {
        AppLog.info(TAG, "addWeatherMap");
        weatherCache.remove(cityId);
        WeatherInfo weatherInfo = loadWeatherInfo(db, cityId);

        PageInfo pageInfo = findCityById(cityId);
        // findCityById never returns the located entry, so a located city's weather is matched
        // here through locatedCity when the ids are equal.
        if (pageInfo == null && locatedCity != null && locatedCity.getCityId().equals(cityId)) {
            pageInfo = locatedCity;
        }

        if (weatherInfo != null && pageInfo != null) {
            // Name and time zone come from the city table, not from weather_new, so they are
            // copied onto the loaded weather before caching. getTodayAndTomorrowForecast later
            // reads this time zone.
            weatherInfo.getLocation().cityName = pageInfo.getCityName();
            weatherInfo.getLocation().timeZone = pageInfo.getTimeZone();
            weatherCache.put(cityId, weatherInfo);
        }
    }

    /**
     * Fields stay null here; setContext allocates the cache containers.
     */
    private WeatherDatabase() {
    }

    /**
     * Double-checked lazy creation. The unlocked null test skips locking once the instance exists.
     * The second test, inside the class lock, stops two threads that both saw null from each
     * creating an instance.
     */
    public static WeatherDatabase getInstance() {
        if (instance == null) {
            synchronized (WeatherDatabase.class) {
                if (instance == null) {
                    instance = new WeatherDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * Writes no row itself. It only hands the id to CommonUtils: scheduleAutoUpdateWithId when
     * wifiEnabled is true, startAutoUpdateForCity otherwise. It does nothing when the held context
     * has been cleared.
     */
    private void addDefaultCity(String cityId, boolean wifiEnabled) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        if (wifiEnabled) {
            CommonUtils.scheduleAutoUpdateWithId(context, cityId);
        } else {
            CommonUtils.startAutoUpdateForCity(context, cityId);
        }
    }

    /**
     * Replaces the located city row. It returns true only when a row was written and the
     * located_city flag points at it. A null city, a city not marked located, or an unchanged id
     * and name all return false without touching the database.
     */
    private boolean updateLocatedCity(SQLiteDatabase db, City city) {
        // Any early return here makes saveCityWeather treat the save as failed, so no weather is
        // stored for the city.
        if (city == null) {
            AppLog.info(TAG, "update located city, cityInfo is null!");
            return false;
        }

        if (!city.isLocated()) {
            AppLog.info(TAG, "update located city, not located city!");
            return false;
        }

        String cityId = city.getCityId();
        // The field is read once into a local, and that local shadows the field for the rest of
        // the method.
        PageInfo locatedCity = this.locatedCity;

        // The method skips only when both the id and the name match the cached located entry.
        // Example: a cached located entry with id A named X and an incoming city with id A named Y
        // falls through, and the row is rewritten so the new name is stored.
        if (locatedCity != null && locatedCity.getCityId().equals(cityId)) {
            if (locatedCity.getCityName() != null && locatedCity.getCityName().equals(city.getName())) {
                AppLog.info(TAG, "update located city, the located city not change!");
                return false;
            }
        }

        // The old located row is removed by its primary key, the _id held as the page index, not
        // by city_id. A saved non-located row with the same city id therefore survives. This
        // method issues no delete on the weather tables.
        if (locatedCity != null) {
            //delete cached Current location
            int row = db.delete("city", "_id=?", new String[]{String.valueOf(locatedCity.getPageIndex())});
            AppLog.infoFormat(TAG, "delete located city from [city] table, count:%d, city id:%s", row, cityId);
        } else {
            AppLog.info(TAG, "located city not exist!");
        }

        //insert or update located city
        long id = insertOrUpdateCity(db, city);

        if (id > 0) {
            //update located city flag
            ContentValues values = new ContentValues();
            // city_flags is handled as a single-row table. The update has no where clause, so it
            // rewrites every row, and a row is inserted only when there are none. Example: an
            // empty table gives rows 0, and the insert then creates the row.
            values.put("located_city", id);
            int rows = db.update("city_flags", values, null, null);

            AppLog.infoFormat(TAG, "update located city into [flags] table, city id:%s, row:%d", cityId, rows);

            if (rows == 0) {
                //insert city flags
                id = db.insert("city_flags", null, values);
                AppLog.infoFormat(TAG, "insert located city into [flags] table, city id:%s, id:%d", cityId, id);
            }
        } else {
            AppLog.info(TAG, "added city FAILED!");
        }

        return id > 0;
    }

    /**
     * Formats with Locale.ENGLISH so log text keeps Latin digits whatever the device locale is.
     */
    private String formatMessage(String format, Object... args) {
        return String.format(Locale.ENGLISH, format, args);
    }

    /**
     * @param db         the operation object
     * @param city       the new city object
     */
    private long insertOrUpdateCity(SQLiteDatabase db, City city) {
        // Only located cities may be inserted again. A non-located id already in cityList returns
        // 0 without writing, and saveCityWeather treats that as a failure. The check runs against
        // the in-memory list, not the database.
        String cityId = city.getCityId();

        if (!city.isLocated() && isCityExists(cityId)) {
            AppLog.infoFormat(TAG, "the city is not located and exists, cityId:%s", cityId);
            return 0;
        }

        ContentValues values = new ContentValues();
        //get old record city_forecast_id
        Cursor cursor = db.query(
                "city",
                CityForecastColumns.columns,
                "city_id=?",
                new String[]{cityId},
                null, null, null, null
        );

        // Only the first matching row is copied. Column 4 is read as weather_id and columns 5 to
        // 14 as forecast0 to forecast9, so CityForecastColumns.columns must keep that order. The
        // carried ids keep the new row linked to weather already stored under this city id.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                //get old forecast id
                values.put("weather_id", cursor.getString(4));
                values.put("forecast0", cursor.getString(5));
                values.put("forecast1", cursor.getString(6));
                values.put("forecast2", cursor.getString(7));
                values.put("forecast3", cursor.getString(8));
                values.put("forecast4", cursor.getString(9));
                values.put("forecast5", cursor.getString(10));
                values.put("forecast6", cursor.getString(11));
                values.put("forecast7", cursor.getString(12));
                values.put("forecast8", cursor.getString(13));
                values.put("forecast9", cursor.getString(14));
            }

            cursor.close();
        }

        // city_id, name and time zone are added after the copied columns, so one insert writes
        // both groups.
        values.put("city_id", cityId);
        values.put("name", city.getName());
        values.put("timeZone", city.getTimezone());

        //insert into city table, and retrieve _id for updating city sort ID
        long id = db.insert("city", null, values);
        if (id > 0) {
            AppLog.infoFormat(TAG, "insert located city into [city] table, id:%d, cityId:%s, cityName:%s", id, cityId, city.getName());
        } else {
            AppLog.errorFormat(TAG, "insert located city into [city] table, FAILED, cityId:%s, cityName:%s", cityId, city.getName());
        }

        if (id > 0) {
            //update city sort id
            values.clear();
            // sort_id is set equal to the new _id, so the newest city sorts last among non-located
            // cities in queryCityList. Example: an insert returning 7 gives the row sort_id 7,
            // placing it after rows with sort_id 3 and 5.
            values.put("sort_id", id);
            int rows = db.update("city", values, "_id=?", new String[]{String.valueOf(id)});
            AppLog.infoFormat(TAG, "update sort id into [city] table, count:%d, cityId:%s, cityName:%s", rows, cityId, city.getName());
        } else {
            AppLog.infoFormat(TAG, "update sort id into [city] table, FAILED, cityId:%s, cityName:%s", cityId, city.getName());
        }

        // Returns the row id, or -1 when the insert failed; callers test for a value above 0.
        return id;

    }

    /**
     * @param db         the operation object
     * @param weatherInfo the weather information object
     */
    private String saveWeatherInfo(SQLiteDatabase db, WeatherInfo weatherInfo) {
        // A null weatherInfo is the only case that returns null. Past this check the city id is
        // returned even when some of the inserts below fail, because those failures are only
        // logged.
        if (weatherInfo == null) {
            AppLog.info(TAG, "the weatherInfo is null");
            return null;
        }

        String cityId = weatherInfo.getCityId();

        AppLog.infoFormat(TAG, "update weather information into database, cityId:%s", cityId);

        ContentValues values = new ContentValues();

        values.put("city_id", cityId);
        // weather_new holds one row of current conditions per city. The columns written here must
        // line up with the fixed indices loadWeatherInfo reads through CurrentConditionSchema.
        values.put("update_millis", weatherInfo.getCondition().updateMillis);
        values.put("forecast_date", weatherInfo.getCondition().forecastDate);
        values.put("condition", weatherInfo.getCondition().type);
        values.put("temperature", weatherInfo.getCondition().temperature);
        values.put("wind_speed", weatherInfo.getAtmosphere().windSpeed);
        values.put("wind_direction", weatherInfo.getAtmosphere().windDirection);
        values.put("sunrise", weatherInfo.getAstronomy().sunrise);
        values.put("sunset", weatherInfo.getAstronomy().sunset);
        values.put("humidity", weatherInfo.getAtmosphere().humidity);
        values.put("pressure", weatherInfo.getAtmosphere().pressure);
        values.put("visibility", weatherInfo.getAtmosphere().visibility);
        values.put("pcpn", weatherInfo.getAtmosphere().precipitation);
        values.put("fl", weatherInfo.getAtmosphere().feelsLike);
        values.put("acc_code", weatherInfo.getCondition().accCode);
        values.put("phrase", weatherInfo.getCondition().phrase);
        values.put("logo", weatherInfo.getCondition().logo);
        values.put("logo_text", weatherInfo.getCondition().logoText);
        values.put("logo_image", weatherInfo.getCondition().logoImage);
        values.put("alert_text", weatherInfo.getCondition().alertText);
        values.put("condition_link", weatherInfo.getLink().condition);
        values.put("hourly_link", weatherInfo.getLink().hourly);
        values.put("suggestion_link", weatherInfo.getLink().suggestion);
        values.put("realfeel_value", weatherInfo.getCondition().realFeelValue);
        values.put("uvindex", weatherInfo.getCondition().uvIndex);
        values.put("uvindex_text", weatherInfo.getCondition().uvIndexText);
        values.put("pressurelocalized_text", weatherInfo.getCondition().pressureLocalizedText);
        values.put("pressure_code", weatherInfo.getCondition().pressureCode);
        values.put("dewpoint_value", weatherInfo.getCondition().dewPointValue);
        values.put("windgust_value", weatherInfo.getCondition().windGustValue);
        values.put("windgust_unit", weatherInfo.getCondition().windGustUnit);
        values.put("cloud_cover", weatherInfo.getCondition().cloudCover);
        values.put("ceiling_value", weatherInfo.getCondition().ceilingValue);
        values.put("ceiling_unit", weatherInfo.getCondition().ceilingUnit);
        values.put("past24_value", weatherInfo.getCondition().past24Value);
        values.put("headline_text", weatherInfo.getCondition().headlineText);

        // The row is updated first and inserted only when nothing matched, so repeated saves for a
        // city keep a single weather_new row.
        int rows = db.update("weather_new", values, "city_id=?", new String[]{cityId});

        AppLog.infoFormat(TAG, "update WeatherNew information by city_id, row:%d, city_id:%s", rows, cityId);

        if (rows == 0) {
            //not found the corresponding data exist
            long id = db.insert("weather_new", null, values);

            // Only a freshly inserted weather row is linked from the city table through
            // weather_id. An updated row keeps the link it already had.
            if (id > 0) {
                //insert city weatherInfo, update city weatherInfo id
                values.clear();
                values.put("weather_id", id);
                db.update("city", values, "city_id=?", new String[]{cityId});
            }

            AppLog.infoFormat(TAG, "insert WeatherNew information into [weather_new] table, id:%d, city_id:%s", id, cityId);
        }

        values.clear();

        //update summary information
        values.put("city_id", cityId);
        // Air quality and the life-index suggestions share one summary row per city, again written
        // update-then-insert. The two exists values are read back with getInt by loadWeatherInfo.
        values.put("aqi_exist", weatherInfo.getAirQuality().exists);
        values.put("pm25", weatherInfo.getAirQuality().pm25);
        values.put("pm10", weatherInfo.getAirQuality().pm10);
        values.put("SO2", weatherInfo.getAirQuality().so2);
        values.put("NO2", weatherInfo.getAirQuality().no2);
        values.put("CO", weatherInfo.getAirQuality().co);
        values.put("O3", weatherInfo.getAirQuality().o3);
        values.put("qlty", weatherInfo.getAirQuality().quality);
        values.put("suggestion_exist", weatherInfo.getSuggestion().exists);
        values.put("comf_brf", weatherInfo.getSuggestion().comfortBrief);
        values.put("comf_txt", weatherInfo.getSuggestion().comfortText);
        values.put("drsg_brf", weatherInfo.getSuggestion().dressBrief);
        values.put("drsg_txt", weatherInfo.getSuggestion().dressText);
        values.put("uv_brf", weatherInfo.getSuggestion().uvBrief);
        values.put("uv_txt", weatherInfo.getSuggestion().uvText);
        values.put("cw_brf", weatherInfo.getSuggestion().carWashBrief);
        values.put("cw_txt", weatherInfo.getSuggestion().carWashText);
        values.put("trav_brf", weatherInfo.getSuggestion().travelBrief);
        values.put("trav_txt", weatherInfo.getSuggestion().travelText);
        values.put("flu_brf", weatherInfo.getSuggestion().fluBrief);
        values.put("flu_txt", weatherInfo.getSuggestion().fluText);
        values.put("sport_brf", weatherInfo.getSuggestion().sportBrief);
        values.put("sport_txt", weatherInfo.getSuggestion().sportText);


        rows = db.update("summary", values, "city_id=?", new String[]{cityId});

        AppLog.infoFormat(TAG, "update summary information by city id, row:%d, city_id:%s", rows, cityId);

        if (rows == 0) {
            //not found the corresponding data, insert it
            long id = db.insert("summary", null, values);

            if (id > 0) {
                AppLog.infoFormat(TAG, "insert summary information by city id, id:%d, city_id:%s", id, cityId);
            } else {
                AppLog.infoFormat(TAG, "insert summary information by city id, FAILED, city_id:%s", cityId);
            }
        }

        //update daily weather forecast
        rows = db.delete("forecast", "city_id=?", new String[]{cityId});

        AppLog.infoFormat(TAG, "first delete forecast from table where city_id=%s, row:%d", cityId, rows);

        // Daily rows are replaced wholesale. All of the city's forecast rows were deleted just
        // above and each forecast is then inserted fresh, so the row ids change on every save.
        List<WeatherInfo.DailyForecast> dailyForecasts = weatherInfo.getDailyForecasts();

        if (dailyForecasts != null && dailyForecasts.size() > 0) {
            // Collects the new row ids in insert order. Failed inserts are left out, so the ids
            // after a failure shift forward into earlier slots.
            List<Long> ids = new ArrayList<>();

            for (int i = 0; i < dailyForecasts.size(); i++) {
                WeatherInfo.DailyForecast forecast = dailyForecasts.get(i);
                // values is cleared for each forecast so day and night columns from a previous
                // item never carry over into one that lacks details.
                values.clear();
                values.put("city_id", cityId);
                values.put("date", forecast.date);
                values.put("low", forecast.lowTemperature);
                values.put("high", forecast.highTemperature);
                values.put("condition", forecast.type);
                values.put("code_n", forecast.codeNight);
                values.put("acc_code", forecast.accCode);
                values.put("code_phrase", forecast.codePhrase);
                values.put("short_phrase", forecast.shortPhrase);
                values.put("long_phrase", forecast.longPhrase);
                values.put("link", forecast.link);
                values.put("sun_rise", forecast.sunrise);
                values.put("sun_set", forecast.sunset);
                values.put("realfeel_minvalue", forecast.realFeelMin);
                values.put("realfeel_maxvalue", forecast.realFeelMax);

                // Without day or night details, the matching columns are left out of the insert.
                if (forecast.dayDetails != null) {
                    values.put("d_rainpr", forecast.dayDetails.rainProbability);
                    values.put("d_snowpr", forecast.dayDetails.snowProbability);
                    values.put("d_windspdval", forecast.dayDetails.windSpeedValue);
                    values.put("d_winddirdeg", forecast.dayDetails.windDirectionDegrees);
                    values.put("d_winddirloc", forecast.dayDetails.windDirectionText);
                    values.put("d_windgustspdval", forecast.dayDetails.windGustSpeedValue);
                    values.put("d_windgustdirdeg", forecast.dayDetails.windGustDegrees);
                    values.put("d_windgustdirloc", forecast.dayDetails.windGustDirectionText);
                    values.put("d_rainvalue", forecast.dayDetails.rainValue);
                    values.put("d_snowvalue", forecast.dayDetails.snowValue);
                    values.put("d_hoursofrain", forecast.dayDetails.rainHours);
                    values.put("d_hoursofsnow", forecast.dayDetails.snowHours);
                    values.put("d_cloudcover", forecast.dayDetails.cloudCover);
                }

                if (forecast.nightDetails != null) {
                    values.put("n_rainpr", forecast.nightDetails.rainProbability);
                    values.put("n_snowpr", forecast.nightDetails.snowProbability);
                    values.put("n_windspdval", forecast.nightDetails.windSpeedValue);
                    values.put("n_winddirdeg", forecast.nightDetails.windDirectionDegrees);
                    values.put("n_winddirloc", forecast.nightDetails.windDirectionText);
                    values.put("n_windgustspdval", forecast.nightDetails.windGustSpeedValue);
                    values.put("n_windgustdirdeg", forecast.nightDetails.windGustDegrees);
                    values.put("n_windgustdirloc", forecast.nightDetails.windGustDirectionText);
                    values.put("n_rainvalue", forecast.nightDetails.rainValue);
                    values.put("n_snowvalue", forecast.nightDetails.snowValue);
                    values.put("n_hoursofrain", forecast.nightDetails.rainHours);
                    values.put("n_hoursofsnow", forecast.nightDetails.snowHours);
                    values.put("n_cloudcover", forecast.nightDetails.cloudCover);
                    values.put("n_iconphrase", forecast.nightDetails.codePhrase);
                    values.put("n_shortphrase", forecast.nightDetails.shortPhrase);
                    values.put("n_longphrase", forecast.nightDetails.longPhrase);
                }

                long id = db.insert("forecast", null, values);

                if (id > 0) {
                    AppLog.infoFormat(TAG, "insert forecast information into [forecast] table, id:%d, city_id:%s", id, cityId);
                    ids.add(id);
                } else {
                    AppLog.info(TAG, "insert forecast information into [forecast] table, FAILED, city_id:%s");
                }
            }

            values.clear();

            // Only the first ten inserted ids are linked into forecast0 to forecast9 of the city
            // row. Slots past count are not written and keep whatever the row held. Example: with
            // 12 successful inserts, the first ten ids fill the slots and the last two rows exist
            // only in the forecast table.
            int count = ids.size();

            if (count > 0) values.put("forecast0", ids.get(0));
            if (count > 1) values.put("forecast1", ids.get(1));
            if (count > 2) values.put("forecast2", ids.get(2));
            if (count > 3) values.put("forecast3", ids.get(3));
            if (count > 4) values.put("forecast4", ids.get(4));
            if (count > 5) values.put("forecast5", ids.get(5));
            if (count > 6) values.put("forecast6", ids.get(6));
            if (count > 7) values.put("forecast7", ids.get(7));
            if (count > 8) values.put("forecast8", ids.get(8));
            if (count > 9) values.put("forecast9", ids.get(9));

            rows = db.update("city", values, "city_id=?", new String[]{ cityId});
            AppLog.infoFormat(TAG, "update city forecast information into [city] table, row:%d, city_id:%s", rows, cityId);
        }

        //update hourly weather forecast
        rows = db.delete("hourly", "city_id=?", new String[]{ cityId });
        AppLog.infoFormat(TAG, "first delete hourly from table where city_id=%s, row:%d", cityId, rows);

        // Hourly rows use the same delete-then-insert replacement (the delete is just above), but
        // no ids are linked back to the city row.
        List<WeatherInfo.HourlyForecast> hourlyForecasts = weatherInfo.getHourlyForecasts();

        if (hourlyForecasts != null && hourlyForecasts.size() > 0) {
            for (int i = 0; i < hourlyForecasts.size(); i++) {
                WeatherInfo.HourlyForecast forecast = hourlyForecasts.get(i);
                values.clear();
                values.put("city_id", cityId);
                values.put("date", forecast.timestamp);
                values.put("tmp", forecast.temperature);
                values.put("pop", forecast.precipitationChance);
                values.put("hum", forecast.humidity);
                values.put("pres", forecast.pressure);
                values.put("wind_spd", forecast.windSpeed);
                values.put("wind_sc", forecast.windScale);
                values.put("wind_deg", forecast.windDegree);
                values.put("wind_dir", forecast.windDirection);
                values.put("condition", forecast.code);
                values.put("acc_code", forecast.accCode);
                values.put("phrase", forecast.phrase);
                values.put("realfeel_value", forecast.realFeelValue);
                values.put("visibility_value", forecast.visibilityValue);
                values.put("uvindex", forecast.uvIndex);
                values.put("uvindex_text", forecast.uvIndexText);
                values.put("rain_probability", forecast.rainProbability);
                values.put("snow_probability", forecast.snowProbability);
                values.put("rain_value", forecast.rainValue);
                values.put("snow_value", forecast.snowValue);
                values.put("dewpoint_value", forecast.dewPointValue);
                values.put("windgustspeed_value", forecast.windGustSpeedValue);
                values.put("windgustdirection_degrees", forecast.windGustDegrees);
                values.put("windgustdirection_localized", forecast.windGustDirectionText);
                values.put("ceiling_value", forecast.ceilingValue);
                values.put("cloud_cover", forecast.cloudCover);

                long id = db.insert("hourly", null, values);

                if (id > 0) {
                    AppLog.infoFormat(TAG, "insert hourly information into [hourly] table, id:%d, city_id:%s", id, cityId);
                } else {
                    AppLog.infoFormat(TAG, "insert hourly information into [hourly] table, FAILED, city_id:%s", cityId);
                }
            }
        }

        return cityId;

    }

    /**
     * Check if a city exist or not
     *
     * @param cityId city id that need to locate city id
     * @return True (exist) or not (not exist)
     */
    private boolean hasCity(String cityId) {
        // Unlike findCityById, this also matches the located entry. checkDefaultCity therefore
        // skips a default id that is already present as the located city.
        if (cityList != null && cityList.size() > 0) {
            for (PageInfo info : cityList) {
                if (cityId.equals(info.getCityId())) return true;
            }
        }

        return false;
    }

    /**
     * Tells observers of the city, flag, weather and current-weather URIs that data changed, and
     * broadcasts the current-changed action to this package only. Nothing is sent when getContext
     * returns null. Every caller invokes this only after its write reported success.
     */
    private void notifyWeatherChanged() {
        AppLog.info(TAG, "notifyChange!!!!");

        Context context = getContext();

        if (context != null) {
            context.getContentResolver().notifyChange(CityUri.uri, null);
            context.getContentResolver().notifyChange(CityFlagsUri.uri, null);
            context.getContentResolver().notifyChange(WeatherUri.uri, null);
            context.getContentResolver().notifyChange(WeatherProvider.CURRENT_WEATHER_URI, null);
            // The home-screen widgets redraw the current city's weather on this.
            context.sendBroadcast(new Intent("com.bravimex.weather.current.changed").setPackage(context.getPackageName()));
        }
    }

    /**
     * Rebuilds a WeatherInfo for one city from four tables: weather_new, forecast, summary and
     * hourly. Only current conditions are required. The other three sections each run in their own
     * try block, so a failure in one leaves that part empty or partly filled while the rest still
     * loads. Columns are read by fixed index, so each schema's column array order must match the
     * indices used here.
     */
    private WeatherInfo loadWeatherInfo(final SQLiteDatabase db, String cityId) {
        // A null or empty id returns null before any query runs.
        if (TextUtils.isEmpty(cityId)) {
            return null;
        }

        WeatherInfo weatherInfo = null;
        Cursor cursor = null;

        //select cached current weather information by city id
        try {
            cursor = db.query(
                    "weather_new",
                    CurrentConditionSchema.columns,
                    "city_id=?",
                    new String[]{cityId},
                    null, null, null, null
            );

            // When several rows share the city id, only the first is used.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                weatherInfo = new WeatherInfo();

                String storedCityId = cursor.getString(1);
                String forecastDate = cursor.getString(3);
                String updateMillis = cursor.getString(2);
                String conditionCode = cursor.getString(4);
                int temperature = cursor.getInt(5);
                String humidity = cursor.getString(6);
                String pressure = cursor.getString(9);
                String sunset = cursor.getString(11);
                String sunrise = cursor.getString(10);
                String windDirection = cursor.getString(8);
                String visibility = cursor.getString(12);
                String pcpn = cursor.getString(13);
                String feelsLike = cursor.getString(14);
                String windSpeed = cursor.getString(7);
                String iconCode = cursor.getString(15);
                String alertText = cursor.getString(20);
                String realfeelValue = cursor.getString(24);
                String uvindex = cursor.getString(25);
                String uvindexText = cursor.getString(26);
                String pressurelocalizedText = cursor.getString(27);
                String conditionLink = cursor.getString(21);
                String suggestionLink = cursor.getString(23);
                String hourlyLink = cursor.getString(22);
                String dewpointValue = cursor.getString(29);
                String windgustValue = cursor.getString(30);
                String windgustUnit = cursor.getString(31);
                String cloudCover = cursor.getString(32);
                String ceilingValue = cursor.getString(33);
                String past24Value = cursor.getString(35);
                String headlineText = cursor.getString(36);
                String pressureCode = cursor.getString(28);
                String logoText = cursor.getString(18);
                String logo = cursor.getString(17);
                String logoImage = cursor.getString(19);
                String phrase = cursor.getString(16);
                String ceilingUnit = cursor.getString(34);

                // derive the icon code from the condition code when none is stored
                if (TextUtils.isEmpty(iconCode) && !TextUtils.isEmpty(conditionCode)) {
                    // A condition code that does not parse as an integer falls back to 0, so
                    // toIconCode still receives a value. For example, "12a" leads to
                    // toIconCode(0).
                    int code = 0;

                    try {
                        code = Integer.parseInt(conditionCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    iconCode = WeatherInfo.toIconCode(code);
                }

                weatherInfo.getCondition().setAccCode(iconCode);
                weatherInfo.getCondition().setAlertText(alertText);
                weatherInfo.getCondition().setRealFeelValue(realfeelValue);
                weatherInfo.getCondition().setUvIndex(uvindex);
                weatherInfo.getCondition().setUvIndexText(uvindexText);
                weatherInfo.getCondition().setPressureLocalizedText(pressurelocalizedText);
                weatherInfo.getLink().setCondition(conditionLink);
                weatherInfo.getLink().setSuggestion(suggestionLink);
                weatherInfo.getLink().setHourly(hourlyLink);
                weatherInfo.getCondition().setDewPointValue(dewpointValue);
                weatherInfo.getCondition().setWindGustValue(windgustValue);
                weatherInfo.getCondition().setWindGustUnit(windgustUnit);
                weatherInfo.getCondition().setCloudCover(cloudCover);
                weatherInfo.getCondition().setCeilingValue(ceilingValue);
                weatherInfo.getCondition().setPast24Value(past24Value);
                weatherInfo.getCondition().setHeadlineText(headlineText);
                weatherInfo.getCondition().setPressureCode(pressureCode);
                weatherInfo.getCondition().setLogoText(logoText);
                weatherInfo.getCondition().setLogo(logo);
                weatherInfo.getCondition().setLogoImage(logoImage);
                weatherInfo.getCondition().setPhrase(phrase);
                weatherInfo.getCondition().setCeilingUnit(ceilingUnit);

                weatherInfo.setCityId(storedCityId);

                weatherInfo.getCondition().setForecastDate(forecastDate);
                weatherInfo.getCondition().setUpdateMillis(updateMillis);
                weatherInfo.getCondition().setType(conditionCode);
                // Temperature is read as an int and stored back as a string.
                weatherInfo.getCondition().setTemperature(String.valueOf(temperature));
                weatherInfo.getAtmosphere().setHumidity(humidity);
                weatherInfo.getAtmosphere().setPressure(pressure);
                weatherInfo.getAstronomy().setSunset(sunset);
                weatherInfo.getAstronomy().setSunrise(sunrise);
                weatherInfo.getAtmosphere().setWindDirection(windDirection);
                weatherInfo.getAtmosphere().setVisibility(visibility);
                weatherInfo.getAtmosphere().setPrecipitation(pcpn);
                weatherInfo.getAtmosphere().setFeelsLike(feelsLike);
                weatherInfo.getAtmosphere().setWindSpeed(windSpeed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Without a weather_new row the city has no weather at all; forecast, summary and hourly
        // rows alone are not returned. This includes the case where that query itself threw.
        if (weatherInfo == null) {
            return null;
        }

        cursor = null;

        //select corresponding daily forecast information
        try {
            // Rows are sorted by date ascending, so dailyForecasts ends up in chronological order,
            // which getTodayAndTomorrowForecast scans in sequence.
            cursor = db.query(
                    "forecast",
                    DailyWeatherColumns.columns,
                    "city_id=?",
                    new String[]{cityId},
                    null, null, "date ASC "
            );

            if (cursor != null && cursor.getCount() > 0) {
                // The default list is cleared only when rows exist. With no rows it stays as the
                // new WeatherInfo created it.
                weatherInfo.getDailyForecasts().clear();

                WeatherInfo.DailyForecast forecast;

                while (cursor.moveToNext()) {
                    forecast = new WeatherInfo.DailyForecast();

                    long date = cursor.getLong(6);
                    String low = cursor.getString(1);
                    String high = cursor.getString(2);
                    String condition = cursor.getString(3);
                    String codeN = cursor.getString(7);
                    String accCode = cursor.getString(8);
                    String codePhrase = cursor.getString(9);
                    String shortPhrase = cursor.getString(10);
                    String longPhrase = cursor.getString(11);
                    String link = cursor.getString(12);
                    String sunrise = cursor.getString(13);
                    String sunset = cursor.getString(14);
                    String realfeelMinvalue = cursor.getString(15);
                    String realfeelMaxvalue = cursor.getString(16);

                    forecast.date = date;
                    forecast.lowTemperature = low;
                    forecast.highTemperature = high;
                    forecast.type = condition;
                    forecast.codeNight = codeN;
                    forecast.accCode = accCode;
                    forecast.codePhrase = codePhrase;
                    forecast.shortPhrase = shortPhrase;
                    forecast.longPhrase = longPhrase;
                    forecast.link = link;
                    forecast.sunrise = sunrise;
                    forecast.sunset = sunset;
                    forecast.realFeelMin = realfeelMinvalue;
                    forecast.realFeelMax = realfeelMaxvalue;
                    // Day and night detail objects are created on every load, even when the row
                    // was saved without details and those columns are null.
                    forecast.dayDetails = new WeatherInfo.DayDetails();
                    forecast.dayDetails.rainProbability = cursor.getString(17);
                    forecast.dayDetails.snowProbability = cursor.getString(18);
                    forecast.dayDetails.windSpeedValue = cursor.getString(19);
                    forecast.dayDetails.windDirectionDegrees = cursor.getString(20);
                    forecast.dayDetails.windDirectionText = cursor.getString(21);
                    forecast.dayDetails.windGustSpeedValue = cursor.getString(22);
                    forecast.dayDetails.windGustDegrees = cursor.getString(23);
                    forecast.dayDetails.windGustDirectionText = cursor.getString(24);
                    forecast.dayDetails.rainValue = cursor.getString(25);
                    forecast.dayDetails.snowValue = cursor.getString(26);
                    forecast.dayDetails.rainHours = cursor.getString(27);
                    forecast.dayDetails.snowHours = cursor.getString(28);
                    forecast.dayDetails.cloudCover = cursor.getString(29);

                    forecast.nightDetails = new WeatherInfo.NightDetails();
                    forecast.nightDetails.rainProbability = cursor.getString(30);
                    forecast.nightDetails.snowProbability = cursor.getString(31);
                    forecast.nightDetails.windSpeedValue = cursor.getString(32);
                    forecast.nightDetails.windDirectionDegrees = cursor.getString(33);
                    forecast.nightDetails.windDirectionText = cursor.getString(34);
                    forecast.nightDetails.windGustSpeedValue = cursor.getString(35);
                    forecast.nightDetails.windGustDegrees = cursor.getString(36);
                    forecast.nightDetails.windGustDirectionText = cursor.getString(37);
                    forecast.nightDetails.rainValue = cursor.getString(38);
                    forecast.nightDetails.snowValue = cursor.getString(39);
                    forecast.nightDetails.rainHours = cursor.getString(40);
                    forecast.nightDetails.snowHours = cursor.getString(41);
                    forecast.nightDetails.cloudCover = cursor.getString(42);
                    forecast.nightDetails.codePhrase = cursor.getString(43);
                    forecast.nightDetails.shortPhrase = cursor.getString(44);
                    forecast.nightDetails.longPhrase = cursor.getString(45);

                    // Same fallback as for current conditions: an empty icon code with a non-empty
                    // type is derived from that type, and an unparsable type gives toIconCode(0).
                    if (TextUtils.isEmpty(forecast.accCode) && !TextUtils.isEmpty(forecast.type)) {
                        int type = 0;

                        try {
                            type = Integer.parseInt(forecast.type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        forecast.accCode = WeatherInfo.toIconCode(type);
                    }

                    weatherInfo.addDailyForecast(forecast);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        cursor = null;

        //select corresponding air quality and suggestion information
        try {
            cursor = db.query(
                    "summary",
                    LifeIndexColumns.columns,
                    "city_id=?",
                    new String[]{cityId},
                    null, null, null, null
            );

            // The summary row is optional. With no row, airQuality and suggestion keep the values
            // the new WeatherInfo gave them.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                WeatherInfo.AirQuality airQuality = weatherInfo.getAirQuality();

                // Columns 2 and 3 are the two exists values, read as ints; the air-quality data
                // starts at index 4 and the suggestions at index 11.
                airQuality.exists = cursor.getInt(2);
                airQuality.pm25 = cursor.getString(4);
                airQuality.pm10 = cursor.getString(5);
                airQuality.so2 = cursor.getString(6);
                airQuality.no2 = cursor.getString(7);
                airQuality.co = cursor.getString(8);
                airQuality.o3 = cursor.getString(9);
                airQuality.quality = cursor.getString(10);

                WeatherInfo.SuggestionInfo suggestionInfo = weatherInfo.getSuggestion();

                suggestionInfo.exists = cursor.getInt(3);
                suggestionInfo.comfortBrief = cursor.getString(11);
                suggestionInfo.comfortText = cursor.getString(12);
                suggestionInfo.dressBrief = cursor.getString(13);
                suggestionInfo.dressText = cursor.getString(14);
                suggestionInfo.uvBrief = cursor.getString(15);
                suggestionInfo.uvText = cursor.getString(16);
                suggestionInfo.carWashBrief = cursor.getString(17);
                suggestionInfo.carWashText = cursor.getString(18);
                suggestionInfo.travelBrief = cursor.getString(19);
                suggestionInfo.travelText = cursor.getString(20);
                suggestionInfo.fluBrief = cursor.getString(21);
                suggestionInfo.fluText = cursor.getString(22);
                suggestionInfo.sportBrief = cursor.getString(23);
                suggestionInfo.sportText = cursor.getString(24);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        cursor = null;

        //select hourly forecast by city id
        try {
            cursor = db.query(
                    "hourly",
                    HourlyWeatherColumns.columns,
                    "city_id=?",
                    new String[]{cityId},
                    null, null, "date ASC"
            );

            // Rows come back ordered by the stored timestamp, whatever order saveWeatherInfo
            // inserted them in.
            if (cursor != null && cursor.getCount() > 0) {
                weatherInfo.getHourlyForecasts().clear();

                while (cursor.moveToNext()) {
                    WeatherInfo.HourlyForecast forecast = new WeatherInfo.HourlyForecast();

                    long date = cursor.getLong(2);
                    String tmp = cursor.getString(3);
                    String pop = cursor.getString(4);
                    String hum = cursor.getString(5);
                    String pres = cursor.getString(6);
                    String windSpd = cursor.getString(7);
                    String windSc = cursor.getString(8);
                    String windDeg = cursor.getString(9);
                    String windDir = cursor.getString(10);
                    String condition = cursor.getString(11);
                    String accCode = cursor.getString(12);
                    String phrase = cursor.getString(13);
                    String realfeelValue = cursor.getString(14);
                    String visibilityValue = cursor.getString(15);
                    String uvindex = cursor.getString(16);
                    String uvindexText = cursor.getString(17);
                    String rainProbability = cursor.getString(18);
                    String snowProbability = cursor.getString(19);
                    String rainValue = cursor.getString(20);
                    String snowValue = cursor.getString(21);
                    String dewpointValue = cursor.getString(22);
                    String windgustspeedValue = cursor.getString(23);
                    String windgustdirectionDegrees = cursor.getString(24);
                    String windgustdirectionLocalized = cursor.getString(25);
                    String ceilingValue = cursor.getString(26);
                    String cloudCover = cursor.getString(27);

                    forecast.timestamp = date;
                    forecast.temperature = tmp;
                    forecast.precipitationChance = pop;
                    forecast.humidity = hum;
                    forecast.pressure = pres;
                    forecast.windSpeed = windSpd;
                    forecast.windScale = windSc;
                    forecast.windDegree = windDeg;
                    forecast.windDirection = windDir;
                    forecast.code = condition;
                    forecast.accCode = accCode;
                    forecast.phrase = phrase;
                    forecast.realFeelValue = realfeelValue;
                    forecast.visibilityValue = visibilityValue;
                    forecast.uvIndex = uvindex;
                    forecast.uvIndexText = uvindexText;
                    forecast.rainProbability = rainProbability;
                    forecast.snowProbability = snowProbability;
                    forecast.rainValue = rainValue;
                    forecast.snowValue = snowValue;
                    forecast.dewPointValue = dewpointValue;
                    forecast.windGustSpeedValue = windgustspeedValue;
                    forecast.windGustDegrees = windgustdirectionDegrees;
                    forecast.windGustDirectionText = windgustdirectionLocalized;
                    forecast.ceilingValue = ceilingValue;
                    forecast.cloudCover = cloudCover;

                    // With no stored value, the icon code is derived from the numeric code, with 0
                    // when parsing fails.
                    if (TextUtils.isEmpty(forecast.accCode) && !TextUtils.isEmpty(forecast.code)) {
                        int code = 0;

                        try {
                            code = Integer.parseInt(forecast.code);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        forecast.accCode = WeatherInfo.toIconCode(code);
                    }

                    weatherInfo.addHourlyForecast(forecast);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return weatherInfo;

    }

    /**
     * Runs loadCities through read(). It is called from setContext once both cache containers
     * exist.
     */
    private void loadCityCache() {
        read(new DatabaseOperation<Object, Object>() {
            @Override
            public Object executeSingle(SQLiteDatabase db, Object params) {
                loadCities(db);
                return null;
            }
        });
    }

    /**
     * Full rebuild. It clears both caches and the current and located pointers, then refills them
     * from city_view and the weather tables. Unlike reloadCities, it also reloads weather for
     * every city, costing one loadWeatherInfo call, of up to four queries, per city.
     */
    private void loadCities(SQLiteDatabase db) {
        weatherCache.clear();
        cityList.clear();
        currentCity = null;
        locatedCity = null;

        // This local list shadows the field; the field is refilled one entry at a time below.
        List<PageInfo> cityList = queryCityList(db);

        if (cityList != null && cityList.size() > 0) {
            for (PageInfo info : cityList) {
                // isCurrent and isLocated are the city_view flags read in queryCityList. With
                // several flagged rows, the last one wins.
                if (info.isCurrent()) {
                    currentCity = info;
                }

                if (info.isLocated()) {
                    locatedCity = info;
                }

                this.cityList.add(info);

                //load weather information from database
                String cityId = info.getCityId();
                WeatherInfo weatherInfo = loadWeatherInfo(db, cityId);

                if (weatherInfo != null) {
                    weatherInfo.getLocation().cityName = info.getCityName();
                    weatherInfo.getLocation().timeZone = info.getTimeZone();

                    weatherCache.put(cityId, weatherInfo);
                }
            }
        }
    }

    /**
     * Rebuilds only the city list and the current and located pointers, leaving weatherCache as it
     * is. saveCityWeather refreshes the affected weather afterwards and deleteCity drops it. The
     * query runs before the class lock is taken, so the lock is held only while the list is
     * cleared and refilled.
     */
    private void reloadCities(SQLiteDatabase db) {
        AppLog.info(TAG, "refresh city cache");

        List<PageInfo> cities = queryCityList(db);

        synchronized (WeatherDatabase.class) {
            cityList.clear();
            currentCity = null;
            locatedCity = null;

            if (cities != null && cities.size() > 0) {
                for (PageInfo info : cities) {
                    // The located check comes before the current check here, the reverse of
                    // loadCities. Both keep the last flagged entry when several rows are flagged.
                    if (info.isLocated()) {
                        locatedCity = info;
                    }

                    if (info.isCurrent()) {
                        currentCity = info;
                    }

                    cityList.add(info);
                    AppLog.infoFormat(TAG, "_id:%d, cityId:%s, cityName:%s", info.getPageIndex(), info.getCityId(), info.getCityName());
                }

                AppLog.infoFormat(TAG, "locatedCity:%s",
                        locatedCity == null ? "null" : String.format(Locale.ENGLISH, "[cityId:%s, cityName:%s]", locatedCity.getCityId(), locatedCity.getCityName())
                );

                AppLog.infoFormat(TAG, "currentCity:%s",
                        currentCity == null ? "null" : String.format(Locale.ENGLISH, "[cityId:%s, cityName:%s]", currentCity.getCityId(), currentCity.getCityName())
                );
            }
        }
    }

    private void updateCurrentCityCache(int _id) {
        AppLog.info(TAG, "refreshCurrentCache");
        for (PageInfo info : cityList) {
            if (info.getPageIndex() == _id) {
                info.setCurrent(true);
                currentCity = info;
            } else {
                info.setCurrent(false);
            }
        }
    }

    /**
     * Reads every city from city_view: the located city first (located_city DESC), then ascending
     * sort_id. insertOrUpdateCity sets sort_id to the row id, so older cities come first. The
     * result is never null: it is empty when there are no rows or the query throws, and a throw
     * mid-loop returns the entries read so far.
     */
    private List<PageInfo> queryCityList(SQLiteDatabase db) {
        List<PageInfo> cityList = new ArrayList<>();

        StringBuilder orderBy = new StringBuilder();
        orderBy.append("located_city")
                .append(" DESC, ")
                .append("sort_id")
                .append(" ASC ");

        Cursor cursor = null;

        try {
            cursor = db.query(
                    "city_view",
                    CityListColumns.columns,
                    null, null, null, null,
                    orderBy.toString()
            );

            if (cursor == null || cursor.getCount() <= 0) {
                return cityList;
            }

            while (cursor.moveToNext()) {
                PageInfo info = new PageInfo();

                // Column order: 0 _id, 1 city id, 2 sort id, 3 name, 4 time zone, 5 current flag,
                // 6 located flag. A flag counts as set when its value is greater than 0.
                int _id = cursor.getInt(0);
                int sortId = cursor.getInt(2);
                String cityId = cursor.getString(1);
                String cityName = cursor.getString(3);
                String timeZone = cursor.getString(4);
                int isCurrent = cursor.getInt(5);
                int isLocated = cursor.getInt(6);

                // The row _id becomes the page index. deleteCity and updateLocatedCity use it as
                // the primary key, and updateCurrentCityCache compares the id given to
                // setCurrentCity against it.
                info.setPageIndex(_id);
                info.setSortId(sortId);
                info.setCityId(cityId);
                info.setCityName(cityName);
                info.setTimeZone(timeZone);
                info.setCurrent(isCurrent > 0);
                info.setLocated(isLocated > 0);

                cityList.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cityList;
    }

    /**
     * Looks up the stored update time for one country and language pair in hot_city_update,
     * reading column 3 as a long. No row, a query error, or a null result from read() all give 0.
     */
    public long getHotCityUpdateTime(final String country, final String language) {
        Long updateTime = read(new DatabaseOperation<Long, String>(country, language) {
            @Override
            public Long executeArray(SQLiteDatabase db, String[] params) {
                // The strings arrive in the order they were passed to the DatabaseOperation
                // constructor: country first, then language.
                String country = params[0];
                String lang = params[1];

                long updateTime = 0;
                Cursor cursor = null;

                try {
                    cursor = db.query(
                            "hot_city_update",
                            CountryColumns.columns,
                            "country=? AND language=?",
                            new String[]{country, lang},
                            null, null, null, null
                    );

                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        updateTime = cursor.getLong(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return updateTime;
            }
        });

        return updateTime == null ? 0 : updateTime;
    }

    /**
     * Returns the cached pointer without locking. It is replaced whenever loadCities or
     * reloadCities runs.
     */
    public PageInfo getLocatedCity() {
        return locatedCity;
    }

    /**
     * Picks the forecasts for today and tomorrow in the city's time zone and returns them in that
     * order, using an empty DailyForecast as a placeholder for a missing day. A null weatherInfo
     * yields exactly two placeholders. A non-null weatherInfo with no daily forecasts, however,
     * yields an empty list.
     */
    public ArrayList<WeatherInfo.DailyForecast> getTodayAndTomorrowForecast(WeatherInfo weatherInfo) {
        ArrayList<WeatherInfo.DailyForecast> dailyForecasts = new ArrayList<>();

        if (weatherInfo != null) {
            long currentMillis = System.currentTimeMillis();
            String today = DateUtils.formatDateInZone(weatherInfo.getLocation().timeZone, currentMillis);
            // Tomorrow is the current time plus 86,400,000 ms, formatted in the same zone.
            // Example: at 23:30 local time, today is that date and tomorrow is the next calendar
            // date.
            String tomorrow = DateUtils.formatDateInZone(weatherInfo.getLocation().timeZone, currentMillis + 1000L * 3600 * 24);
            ArrayList<WeatherInfo.DailyForecast> forecasts = weatherInfo.getDailyForecasts();

            if (forecasts != null && forecasts.size() > 0) {
                int todayIndex = -1;
                int tomorrowIndex = -1;
                int size = forecasts.size();
                WeatherInfo.DailyForecast forecast;
                String date;

                for (int i = 0; i < size; i++) {
                    forecast = forecasts.get(i);
                    // Forecast dates go through formatDate with no zone argument, while today and
                    // tomorrow were formatted in the city's zone. A forecast matches only when the
                    // two strings are equal.
                    date = DateUtils.formatDate(forecast.date);

                    // The scan stops at the first tomorrow match, and a later entry for today
                    // before that point overwrites todayIndex. Example: dates [yesterday, today,
                    // tomorrow, …] give todayIndex 1 and tomorrowIndex 2.
                    if (today.equals(date)) {
                        todayIndex = i;
                    } else if (tomorrow.equals(date)) {
                        tomorrowIndex = i;
                        break;
                    }
                }

                if (todayIndex != -1){
                    dailyForecasts.add(forecasts.get(todayIndex));
                } else {
                    dailyForecasts.add(new WeatherInfo.DailyForecast());
                }

                if (tomorrowIndex != -1){
                    dailyForecasts.add(forecasts.get(tomorrowIndex));
                } else {
                    dailyForecasts.add(new WeatherInfo.DailyForecast());
                }
            }
        } else {
            dailyForecasts.add(new WeatherInfo.DailyForecast());
            dailyForecasts.add(new WeatherInfo.DailyForecast());
        }

        return dailyForecasts;
    }

    /**
     * @param cityId city id that need to locate city information
     * @return the non-located city entry with this id, or null if not found
     */
    public PageInfo findCityById(String cityId) {
        // A linear scan of cityList, and cityId must not be null because equals is called on it.
        // isCityExists, reloadWeatherCache and deleteCity all use this lookup, so none of them
        // reaches the located entry through it.
        PageInfo info = null;

        for (PageInfo pageInfo : cityList) {
            if (!pageInfo.isLocated()) {
                if (cityId.equals(pageInfo.getCityId())) {
                    info = pageInfo;
                    break;
                }
            }
        }

        return info;
    }

    /**
     * Returns the live Vector, which is cleared and refilled in place on every reload.
     */
    public List<PageInfo> getCityList(){
        return cityList;
    }

    /**
     * A cache lookup only. It returns null for an unknown city or for one whose weather_new row
     * was missing when the cache was filled.
     */
    public synchronized  WeatherInfo getWeatherInfo(String cityId) {
        return weatherCache.get(cityId);
    }

    /**
     * Checks only non-located entries in memory, not the database.
     */
    public boolean isCityExists(String cityId) {
        return findCityById(cityId) != null;
    }

    /**
     * Does nothing once CommonUtils reports the default city as added. Otherwise the id comes from
     * the default_city_id config value, with a fixed fallback on one device brand. Nothing happens
     * when no id results or the id is already in cityList.
     */
    public void checkDefaultCity(boolean wifiEnabled) {
        Context context = contextRef.get();

        if (context == null) return;

        if (CommonUtils.isDefaultCityAdded(context)) {
            return;
        }

        String cityId = CommonUtils.getConfigValue(context, null, "default_city_id");
        AppLog.debug(TAG, "defaultCityId = " + cityId);
        AppLog.debug(TAG, "Build.BRAND = " + Build.BRAND);
        // The brand fallback applies only when the config value is null or empty.
        if ((cityId == null || cityId.isEmpty()) && "QMobile".equals(Build.BRAND)) {
            cityId = "20070149";
        }

        if (cityId != null && !cityId.isEmpty() && !hasCity(cityId)) {
            addDefaultCity(cityId, wifiEnabled);
        }
    }

    /**
     * Stores a city and its weather in one write() operation, then refreshes memory and notifies
     * observers. Both arguments must be non-null, or the result is null. Located cities go through
     * updateLocatedCity and other cities through insertOrUpdateCity. That method refuses a
     * non-located id already in cityList, so saving weather here for a listed city returns null,
     * while updateWeatherInfo writes weather without the city step.
     */
    public synchronized String saveCityWeather(final City cityInfo, final WeatherInfo weatherInfo) {
        String cityId = write(new DatabaseOperation<String, Object>(cityInfo, weatherInfo) {
            @Override
            public String executeArray(SQLiteDatabase db, Object[] params) {
                // The arguments travel through the operation's params array and are cast back in
                // the order they were passed.
                City cityInfo = (City) params[0];
                WeatherInfo weatherInfo = (WeatherInfo) params[1];

                AppLog.infoFormat(TAG, "process city weather, cityInfo=%s, weatherInfo=%s",
                        cityInfo == null ? "null" : formatMessage("[cityId:%s, cityName:%s]", cityInfo.getCityId(), cityInfo.getName()),
                        weatherInfo == null ? "null" : formatMessage("[cityId:%s, cityName:%s]", weatherInfo.getCityId(), weatherInfo.getCityName())
                );

                if (cityInfo != null && weatherInfo != null) {
                    AppLog.infoFormat(TAG, "process city weather, the city is located:%s", cityInfo.isLocated());

                    //insert or update city information
                    boolean success = cityInfo.isLocated() ?
                            updateLocatedCity(db, cityInfo) : insertOrUpdateCity(db, cityInfo) > 0;

                    if (!success) {
                        AppLog.infoFormat(TAG, "add city into DB failed! cityId:%s", cityInfo.getCityId());
                        return null;
                    }

                    // Weather is saved only after the city row exists, so the weather_id and
                    // forecast-slot updates in saveWeatherInfo have a row to update.
                    String cityId = saveWeatherInfo(db, weatherInfo);

                    if (cityId == null) {
                        AppLog.errorFormat(TAG, "update city weather into DB failed! cityId:%s", cityInfo.getCityId());
                        return null;
                    }

                    AppLog.infoFormat(TAG, "update city weather into DB success! cityId:%s", cityId);

                    // Order matters here. reloadWeatherCache finds the city's name and time zone
                    // in cityList, so the list must include the new row first; otherwise the
                    // weather would not be cached.
                    reloadCities(db);
                    reloadWeatherCache(db, cityId);

                    return cityId;
                } else {
                    return null;
                }
            }
        });

        // Observers are notified only when the write returned a city id.
        if (cityId != null) {
            notifyWeatherChanged();
        }

        return cityId;
    }

    // delete city by id
    public boolean deleteCity(String cityId) {
        Boolean result = write(new DatabaseOperation<Boolean, String>(cityId) {
            @Override
            public Boolean executeSingle(SQLiteDatabase db, String cityId) {
                // row stays -1 when the id is not a non-located city in memory, which gives false.
                int row = -1;

                final PageInfo info = findCityById(cityId);

                if (info != null) {
                    if (info.isLocated()) {
                        return false;
                    }

                    // Deletes by the entry's primary key. This method issues no delete on the
                    // weather_new, forecast, summary or hourly rows for the city.
                    row = db.delete("city", "_id=?", new String[]{String.valueOf(info.getPageIndex())});

                    AppLog.info(TAG, "delete city from [city] table, count:" + row + ", cityId:" + cityId);

                    if (row > 0) {
                        // Reloading before the check below makes locatedCity reflect the table
                        // after the delete.
                        reloadCities(db);

                        // keep the cached weather when the located city shares this id
                        if (locatedCity == null || !locatedCity.getCityId().equals(cityId)) {
                            weatherCache.remove(cityId);
                        }
                    }
                }

                return row > 0;
            }
        });

        if (result != null && result) {
            notifyWeatherChanged();
        }

        // A null result from write() counts as failure.
        return result == null ? false : result;
    }

    /**
     * Counts every entry in memory, the located city included.
     */
    public int getCityCount() {
        return cityList.size();
    }

    /**
     * May return null when no city_view row is flagged current.
     */
    public synchronized PageInfo getCurrentCity() {
        return currentCity;
    }

    // update the time zone of a city
    public void updateCityTimeZone(final String cityId, final String newTimeZone) {
        // Updates every city row with this city_id, every matching in-memory entry (the located
        // one included), and the cached weather's zone. No change notification is sent.
        write(new DatabaseOperation<Void, String>(cityId, newTimeZone) {
            @Override
            public Void executeArray(SQLiteDatabase db, String[] params) {
                String cityId = params[0];
                String newTimeZone = params[1];

                ContentValues values = new ContentValues();
                values.put("timeZone", newTimeZone);
                db.update("city", values, "city_id=?", new String[]{cityId});

                if (cityList != null && cityList.size() > 0) {
                    for (PageInfo info : cityList) {
                        // Each matching entry is updated, not just the first; getCityId() must not
                        // return null here.
                        if (info.getCityId().equals(cityId)) {
                            info.setTimeZone(newTimeZone);
                        }
                    }
                }

                // The cached weather carries the zone too; forecast day selection reads it there.
                WeatherInfo weatherInfo = weatherCache.get(cityId);
                if (weatherInfo != null) {
                    weatherInfo.getLocation().timeZone = newTimeZone;
                }

                return null;
            }
        });
    }

    /**
     * Set current city flag, only one city can be set
     *
     * @param _id     index of city
     */
    public boolean setCurrentCity(final int _id) {
        // Writes the chosen row id into the single city_flags row, updating every row or inserting
        // one when there are none, then mirrors it in memory. The id is not checked against the
        // city table. On success it notifies the flag and current-weather URIs and broadcasts the
        // current-changed action, but does not notify the city or weather URIs.
        Boolean result = write(new DatabaseOperation<Boolean, Integer>(_id) {
            @Override
            public Boolean executeSingle(SQLiteDatabase db, Integer rowId) {
                //update
                ContentValues values = new ContentValues();
                values.put("current_city", rowId);

                int rows;
                rows = db.update("city_flags", values, null, null);

                AppLog.infoFormat(TAG, "update current city into [flags] table, city id:%d, row:%d", rowId, rows);

                if (rows == 0) {
                    long id = db.insert("city_flags", null, values);
                    // insert returns -1 on failure; any other id counts as one row written.
                    rows = id != -1 ? 1 : 0;

                    AppLog.infoFormat(TAG, "insert current city into [flags] table, city id:%d, id:%d", rowId, id);
                } else {
                    AppLog.infoFormat(TAG, "update current city into [flags] table success!, city id:%d", rowId);
                }

                // Memory is updated only after the database write succeeds, so a failed write
                // leaves the in-memory flags and currentCity untouched.
                if (rows > 0) {
                    updateCurrentCityCache(rowId);
                }

                return rows > 0;
            }
        });

        if (result != null && result) {
            Context context = getContext();

            if (context != null) {
                context.getContentResolver().notifyChange(CityFlagsUri.uri, null);
                context.getContentResolver().notifyChange(WeatherProvider.CURRENT_WEATHER_URI, null);
                context.sendBroadcast(new Intent("com.bravimex.weather.current.changed").setPackage(context.getPackageName()));
            }
        }

        return result == null ? false : result;
    }

    /**
     * Returns the city ids (column 1) of rows whose timeZone is NULL or empty. When there are none
     * or the query fails it returns null, not an empty list. Such ids can then be given to
     * updateCityTimeZone.
     */
    public List<String> getCitiesWithoutTimeZone() {
        return read(new DatabaseOperation<List<String>, Void> (){
            @Override
            public List<String> executeSingle(SQLiteDatabase db, Void params) {
                List<String> cities = null;
                Cursor cursor = null;

                try {
                    cursor = db.query(
                            "city",
                            CityColumns.columns,
                            "timeZone IS NULL OR timeZone = ''",
                            null, null, null, null
                    );

                    if (cursor != null && cursor.getCount() > 0) {
                        cities = new ArrayList<>();

                        while (cursor.moveToNext()) {
                            cities.add(cursor.getString(1));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return cities;
            }
        });
    }

    /**
     * Saves weather for a city without touching the city row, then refreshes only that city's
     * cache entry. cityList is not reloaded, so the city must already be listed for its weather to
     * be cached. Observers are notified only when a city id comes back.
     */
    public String updateWeatherInfo(final WeatherInfo weatherInfo) {
        String cityId = write(new DatabaseOperation<String, WeatherInfo>(weatherInfo) {
            @Override
            public String executeSingle(SQLiteDatabase db, WeatherInfo weatherInfo) {
                AppLog.info(TAG, "[updateWeatherInfo]");

                String cityId = saveWeatherInfo(db, weatherInfo);

                if (cityId != null) {
                    reloadWeatherCache(db, cityId);
                }

                return cityId;
            }
        });

        if (cityId != null) {
            notifyWeatherChanged();
        }

        return cityId;
    }

    /**
     * Each result carries only a city id (column 1) and a name (column 2); the other PageInfo
     * fields keep their defaults. Inside the operation, no match or a query error gives an empty
     * list.
     */
    public List<PageInfo> getHotCities(String country, String language) {
        return read(new DatabaseOperation<List<PageInfo>, String>(country, language) {
            @Override
            public List<PageInfo> executeArray(SQLiteDatabase db, String[] params) {
                List<PageInfo> cityList = new ArrayList<>();
                String country = params[0];
                String language = params[1];
                Cursor cursor = null;

                try {
                    cursor = db.query(
                            "hot_city",
                            LocationColumns.columns,
                            "country=? AND language=?",
                            new String[]{country, language},
                            null, null, null, null
                    );

                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            PageInfo info = new PageInfo();
                            String cityId = cursor.getString(1);
                            String cityName = cursor.getString(2);
                            info.setCityId(cityId);
                            info.setCityName(cityName);
                            cityList.add(info);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return cityList;
            }
        });
    }

    /**
     * Supplies the open helper for this database, building a new ForecastDatabaseHelper on each
     * call.
     */
    @Override
    public SQLiteOpenHelper getHelper(Context context) {
        return new ForecastDatabaseHelper(context);
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        weatherCache = new ConcurrentHashMap<>();
        cityList = new Vector<>();
        loadCityCache();
    }
}
