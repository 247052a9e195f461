/*
 * Keeps a local table of hot cities up to date for the country code saved in preferences and the
 * app language. Each start command checks when that pair was last refreshed. If that was more than
 * a day ago, it asks the city request manager for the list, with this service as the callback;
 * otherwise it stops at once. When the callback reports success with cities, writeCitiesToDb
 * replaces the stored rows for the pair, records the refresh time and sends a broadcast, and the
 * service then stops. country and language are set in onStartCommand, cityList in onInfoList, and
 * the database write reads all three.
 */
package com.bravimex.weatherlive.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bravimex.weatherlive.WeatherDatabase;
import com.bravimex.weatherlive.core.CityRequestManager;
import com.bravimex.weatherlive.core.task.listener.InfoListListener;
import com.bravimex.weatherlive.core.location.ErrorCodes;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.location.util.executor.CancelableRequest;
import com.bravimex.weatherlive.core.model.City;
import com.bravimex.weatherlive.provider.ForecastDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Refreshes the cached hot city list of the located country and current language.
 *
 */
public class HotCityUpdateService extends Service implements InfoListListener {
	private static final String LOG_TAG = HotCityUpdateService.class.getName();
	private Context context;
	private WeatherDatabase weatherDatabase;
	private CityRequestManager cityManager;

	/**
	 * Handle of the network fetch started in onStartCommand; onDestroy cancels it if one was
	 * started.
	 */
	private CancelableRequest pendingTask;
	private String country;
	private String language;
	/**
	 * Holds the last non-empty list from a successful callback, and is kept when a later
	 * successful callback brings no cities.
	 */
	private List<City> cityList;

	/**
	 * Runs the delete, the inserts and the time stamp upsert in one transaction, so readers see
	 * either the old rows or the full new set for the pair. If any step throws,
	 * setTransactionSuccessful is skipped, endTransaction rolls back, and the exception leaves the
	 * method before the broadcast.
	 */
	private void writeCitiesToDb() {
		AppLog.info(LOG_TAG, "begin write city to DB~~");
		ForecastDatabaseHelper dbHelper = new ForecastDatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {
			db.beginTransaction();

			int row =
					db.delete("hot_city", "country=? AND language=?",
							new String[]{country, language});
			AppLog.infoFormat(LOG_TAG,
					"delete old data from hot_city table where country=%s and language=%s, row=%d",
					country, language,
					row);

			// One ContentValues object is reused for every row; clear() before each fill keeps
			// columns of the previous row out of the next insert.
			ContentValues values = new ContentValues();
			long _id = 0;

			AppLog.info(LOG_TAG, "insert HOT CITY to table");

			for (int i = 0; i < cityList.size(); i++) {
				City city = cityList.get(i);
				values.clear();
				values.put("city_id", city.getCityId());
				values.put("name", city.getName());
				values.put("country", city.getCountryCode());
				values.put("language", language);
				values.put("type", city.getCityType());
				_id = db.insert("hot_city", null, values);
				AppLog.infoFormat(LOG_TAG,
						"insert into hot_city table, _id:%d, cityId:%s, name:%s, country:%s, "
								+ "language:%s, type:%s",
						_id, city.getCityId(), city.getName(),
						city.getCountryCode(), language, city.getCityType());
			}

			long updateTime = System.currentTimeMillis();
			values.clear();
			values.put("update_time", updateTime);
			values.put("country", country);
			values.put("language", language);

			// The row is updated first and inserted only when no row matched, which keeps one time
			// stamp row per country and language pair; e.g. the first refresh for a pair updates 0
			// rows and then inserts one.
			row = db.update("hot_city_update", values,
					"country=? AND language=?", new String[]{country, language});
			AppLog.infoFormat(LOG_TAG, "update update_time to hot_city_update table, row:%d", row);

			if (row == 0) {
				_id = db.insert("hot_city_update", null, values);
				AppLog.infoFormat(LOG_TAG, "insert update_time to hot_city_update table, _id:%d", _id);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}

		// The broadcast is sent after endTransaction commits, so a receiver that reads at once
		// sees the new rows.
		Intent intent = new Intent("com.bravimex.weather.HOT_CITY_UPDATE_BROADCAST");
		context.sendBroadcast(intent);
	}

	@Override
	public void onInfoList(int requestId, int result, String message, List<City> cityList) {
		AppLog.infoFormat(LOG_TAG, "onCityResult, request:%d, result:%d, message:%s, "
						+ "list size:%d(-1 is null)", requestId, result, message,
				cityList == null ? -1 : cityList.size());

		// Only result OK leads to a write; any other result just stops the service.
		if (result == ErrorCodes.OK) {
			// Created lazily on the first successful callback.
			if (this.cityList == null) {
				this.cityList = new ArrayList<City>();
			}

			// A null or empty list leaves the previous cities in place, and those are written
			// again if there are any.
			if (cityList != null && cityList.size() > 0) {
				this.cityList.clear();
				this.cityList.addAll(cityList);
				AppLog.infoFormat(LOG_TAG,
						"onCityResult, copy lists to mCityLists, size:%d", this.cityList.size());
			}

			if (this.cityList.size() > 0) {
				writeCitiesToDb();
			}
		}

		// Reached on success and failure alike, so the service ends after this callback.
		stopSelf();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppLog.info(LOG_TAG, "create hot city update service~");

		context = getApplicationContext();
		weatherDatabase = WeatherDatabase.getInstance();
		cityManager = CityRequestManager.getInstance();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.info(LOG_TAG, "destroy hot city update services~");
		if (pendingTask != null) {
			pendingTask.cancel();
			pendingTask = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Both values must be non-empty; they pick the rows to check, delete and rewrite.
		language = cityManager.getLanguage();
		country = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("cityinfo_countryCode", null);

		AppLog.infoFormat(LOG_TAG, "onStartCommand, mLocatedCountry:%s, mLanguage:%s", country,
				language);

		if (TextUtils.isEmpty(country) || TextUtils.isEmpty(language)) {
			AppLog.infoFormat(LOG_TAG,
					"onStartCommand, located country or language is empty, stop self, "
							+ "country:%s, language:%s", country, language);
			stopSelf();
			return START_NOT_STICKY;
		}

		// Because the check below uses Math.abs, a stored time more than 86400000 ms (one day)
		// away in either direction counts as expired, so a clock set back by over a day also
		// triggers a fetch.
		long time = weatherDatabase.getHotCityUpdateTime(country, language);

		// Cached data stays valid for one day
		if (Math.abs(System.currentTimeMillis() - time) > 86400000L) {
			//Cached data has expired
			AppLog.info(LOG_TAG, "onStartCommand, Cached data has expired, retrieve data from the "
					+ "network");

			// The result arrives in onInfoList on this object; the returned handle is kept so
			// onDestroy can cancel it.
			pendingTask = cityManager.fetchHotCitiesQuick("0", country, this);
		} else {
			//The cache has not expired
			AppLog.info(LOG_TAG, "onStartCommand, The cache has not expired, stop self");
			stopSelf();
			return START_NOT_STICKY;
		}

		return super.onStartCommand(intent, flags, startId);
	}


}
