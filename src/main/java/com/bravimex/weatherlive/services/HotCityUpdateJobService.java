/*
 * Refreshes the cached list of popular cities for a country and language at most once per 24
 * hours, running either as a scheduled job or as a started service. onStartJob and onStartCommand
 * set isJobMode and call startCityRequestIfNeeded. That method checks the stored update time and
 * either starts an asynchronous request with this object as listener or finishes at once.
 * onInfoList takes the result, stores it through saveHotCitiesToDb and finishes. finishService
 * ends the job or stops the service according to isJobMode, and onDestroy cancels any request
 * still pending.
 */
package com.bravimex.weatherlive.services;

import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bravimex.weatherlive.WeatherDatabase;
import com.bravimex.weatherlive.core.CityRequestManager;
import com.bravimex.weatherlive.core.task.listener.InfoListListener;
import com.bravimex.weatherlive.core.location.ErrorCodes;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.location.util.executor.CancelableRequest;
import com.bravimex.weatherlive.core.location.util.executor.TaskExecutor;
import com.bravimex.weatherlive.core.model.City;
import com.bravimex.weatherlive.provider.ForecastDatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HotCityUpdateJobService extends JobService implements InfoListListener {
	private static final String TAG = HotCityUpdateJobService.class.getName();

	private Context context;
	private WeatherDatabase weatherDatabase;
	private CityRequestManager cityManager;

	/**
	 * Set by startCityRequestIfNeeded and later reused by saveHotCitiesToDb as the key for
	 * deleting and updating rows.
	 */
	private String locatedCountry = null;
	private String language = null;

	private CancelableRequest cityRequest;

	private boolean isJobMode;//true:job,false:service
	private JobParameters jobParameters;

	/**
	 * Created on the first OK result and keeps the last non-empty list received.
	 */
	private List<City> cityList;

	/**
	 * Returns true only when a network request was started; otherwise it has already called
	 * finishService.
	 */
	private boolean startCityRequestIfNeeded(){
		language = cityManager.getLanguage();
		locatedCountry = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("cityinfo_countryCode", null);

		AppLog.infoFormat(TAG, "onStart, mLocatedCountry:%s, mLanguage:%s", locatedCountry, language);
		long updateTime = 0;
		if (!TextUtils.isEmpty(locatedCountry) && !TextUtils.isEmpty(language)) {
			updateTime = weatherDatabase.getHotCityUpdateTime(locatedCountry,language);
			long now = System.currentTimeMillis();
			// The window is 24 * 3600 * 1000 = 86400000 ms; Math.abs also treats a stored time
			// more than a day in the future as expired.
			if (Math.abs(now - updateTime) > 24 * 3600 * 1000) {
				AppLog.info(TAG, "onStart, Cached data has expired, retrieve data from the network");
				if(isJobMode) {
					cityRequest = cityManager.fetchHotCitiesDefault("0", locatedCountry, this);
				}else {
					cityRequest = cityManager.fetchHotCitiesQuick("0", locatedCountry, this);
				}

				return true;
			} else {
				AppLog.info(TAG, "onStart, The cache has not expired, stop self");
				finishService();
			}
		} else if (TextUtils.isEmpty(locatedCountry) && !TextUtils.isEmpty(language)) {
			// Without a stored country code, the device locale's country is used.
			locatedCountry = Locale.getDefault().getCountry();
			if (!TextUtils.isEmpty(locatedCountry)) {
				updateTime = weatherDatabase.getHotCityUpdateTime(locatedCountry, language);
				long now = System.currentTimeMillis();
				if (Math.abs(now - updateTime) > 24 * 3600 * 1000) {
					AppLog.info(TAG, "onStart, Cached data has expired, retrieve data from the network");
					if(isJobMode) {
						cityRequest = cityManager.fetchHotCitiesDefault("0", locatedCountry, this);
					}else {
						cityRequest = cityManager.fetchHotCitiesQuick("0", locatedCountry, this);
					}

					return true;
				} else {
					AppLog.info(TAG, "onStart, The cache has not expired, stop self");
					finishService();
				}
			} else {
				AppLog.infoFormat(TAG, "onStart, located country or language is empty, stop self, country:%s, language:%s", locatedCountry, language);
				finishService();
			}
		} else {
			AppLog.infoFormat(TAG, "onStart, located country or language is empty, stop self, country:%s, language:%s", locatedCountry, language);
			finishService();
		}
		return false;
	}

	/**
	 * jobParameters is set only in onStartJob, so jobFinished is called only in job mode.
	 */
	private void finishService(){
		if(isJobMode) {
			jobFinished(jobParameters, false);
		}else {
			this.stopSelf();
		}
	}

	/**
	 * Replaces the rows for locatedCountry and language and records the update time in one
	 * transaction, so a failure leaves the old rows and time in place.
	 */
	private void saveHotCitiesToDb() {
		AppLog.info(TAG, "begin write city to DB~~");

		ForecastDatabaseHelper helper = new ForecastDatabaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.beginTransaction();
			int row = db.delete("hot_city", "country=? AND language=?", new String[]{locatedCountry, language});

			AppLog.infoFormat(TAG, "delete old data from hot_city table where country=%s and language=%s, row=%d", locatedCountry, language, row);

			ContentValues values = new ContentValues();
			AppLog.info(TAG, "insert HOT CITY to table");
			// One ContentValues is reused and cleared for each row, so no column carries over from
			// the previous city.
			for (int i = 0; i < cityList.size(); ++i) {
				City city = cityList.get(i);
				values.clear();
				values.put("city_id", city.getCityId());
				values.put("name", city.getName());
				// Each row takes its country from the city, while the delete and the update-time
				// row use locatedCountry.
				values.put("country", city.getCountryCode());
				values.put("language", language);
				values.put("type", city.getCityType());

				long _id = db.insert("hot_city", null, values);
				AppLog.infoFormat(TAG, "insert into hot_city table, _id:%d, cityId:%s, name:%s, country:%s, language:%s, type:%s", _id,
						city.getCityId(), city.getName(), city.getCountryCode(), language, city.getCityType());
			}

			long now = System.currentTimeMillis();
			values.clear();
			values.put("update_time", now);
			values.put("country", locatedCountry);
			values.put("language", language);

			// Update first, then insert if no row matched; this keeps one time row per country and
			// language.
			row = db.update("hot_city_update", values, "country=? AND language=?", new String[]{locatedCountry, language});
			AppLog.infoFormat(TAG, "update update_time to hot_city_update table, row:%d", row);

			if (row == 0) {
				long _id = db.insert("hot_city_update", null, values);
				AppLog.infoFormat(TAG, "insert update_time to hot_city_update table, _id:%d", _id);
			}

			// Without this, endTransaction rolls back every delete and insert above.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}

		// Sent after endTransaction commits, so a receiver reading at once sees the new rows.
		Intent updateIntent = new Intent("com.bravimex.weather.HOT_CITY_UPDATE_BROADCAST");
		// The extra tells receivers whether the refresh came from the job or from the started
		// service.
		updateIntent.putExtra("extra_hot_city_background", isJobMode);
		context.sendBroadcast(updateIntent);

	}

	@Override
	public void onInfoList
			(int request, int result, String message, List<City> cities) {
		AppLog.infoFormat(TAG, "onCityResult, request:%d, result:%d, message:%s, list size:%d(-1 is null)"
				, request, result, message, (cities == null ? -1 : cities.size()));
		if (result == ErrorCodes.OK) {
			if (cityList == null) {
				cityList = new ArrayList<>();
			}
			if (cities != null && cities.size() > 0) {
				cityList.clear();
				cityList.addAll(cities);

				AppLog.infoFormat(TAG, "onCityResult, copy lists to mCityLists, size:%d", cityList.size());
			}

			if (cityList.size() > 0) {
				saveHotCitiesToDb();
			}
		}

		finishService();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		AppLog.info(TAG, "create hot city update service~");

		context = getApplicationContext();
		weatherDatabase = WeatherDatabase.getInstance();

		cityManager = CityRequestManager.getInstance();
		// The shared manager gets an executor only once; later instances reuse it.
		if(cityManager.getExecutor()==null){
			TaskExecutor taskExecutor = new TaskExecutor();
			cityManager.init(context,taskExecutor);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		AppLog.info(TAG, "destroy hot city update services~");

		// A request still running at destroy time is cancelled, so onInfoList should not arrive
		// after the service is gone.
		if(cityRequest!=null) {
			cityRequest.cancel();
			cityRequest = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLog.info(TAG, "onStartCommand");
		isJobMode = false;
		// When nothing was started, START_NOT_STICKY keeps the system from restarting the service;
		// otherwise the Service default is returned.
		if(startCityRequestIfNeeded()) {
			return super.onStartCommand(intent, flags, startId);
		}else {
			return Service.START_NOT_STICKY;
		}
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		AppLog.info(TAG, "onStartJob");
		isJobMode = true;
		this.jobParameters = params;
		// Returning true tells the scheduler the work goes on until jobFinished; false ends the
		// job at once.
		return startCityRequestIfNeeded();
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// Returning false asks the scheduler not to reschedule a job that is stopped early.
		return false;
	}
}
