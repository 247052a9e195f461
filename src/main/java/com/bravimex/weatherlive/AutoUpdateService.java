/*
 * Refreshes weather for every saved city when a start is allowed, or adds a default city when
 * started with the DEFAULT_CITY action and an id. onStartCommand first rejects the start if
 * answers are still outstanding, if the last update is too recent, or if the screen is off. A
 * default-city start looks the city up through onInfoList, then fetches its weather. A normal run
 * sends one weather fetch per city. onDetail handles each weather answer and lowers
 * pendingUpdateCount under lock. The answer that brings it to zero saves the update time and
 * broadcasts. Failed answers go to scheduleRetry, which may set an alarm to restart the service.
 */
package com.bravimex.weatherlive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Display;

import com.bravimex.weatherlive.ads.AdPrefs;
import com.bravimex.weatherlive.core.CityRequestManager;
import com.bravimex.weatherlive.core.location.ErrorCodes;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.model.City;
import com.bravimex.weatherlive.core.model.PageInfo;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.core.task.listener.DetailListener;
import com.bravimex.weatherlive.core.task.listener.InfoListListener;
import com.bravimex.weatherlive.prefs.AppSettings;
import com.bravimex.weatherlive.tips.AlertNotifier;
import com.bravimex.weatherlive.util.CommonUtils;
import com.bravimex.weatherlive.util.ProcessUtils;

import java.util.List;

public class AutoUpdateService extends Service implements DetailListener,
		InfoListListener {
	private static final String TAG = AutoUpdateService.class.getName();

	private WeatherDatabase weatherDatabase;
	private PowerManager powerManager;
	private DisplayManager displayManager;

	private CityRequestManager weatherFetcher;
	/**
	 * Re-read from the database on each normal run, and its page index goes into the final
	 * broadcast. The default-city branch sets it to null.
	 */
	private PageInfo currentCity = null;
	/**
	 * Used in the update loop to skip list entries that repeat the located city's id on another
	 * page.
	 */
	private PageInfo locatedCity = null;

	/**
	 * Created once in onCreate. onInfoList fills it from the default-city lookup, and onDetail
	 * clears it once that city is added or refused.
	 */
	private City pendingCity;
	private boolean isDefaultCityUpdate = false;
	/**
	 * Id from the default_id extra. onInfoList fetches weather for it and onDetail saves the new
	 * city under it.
	 */
	private String cityId;
	private Object lock = new Object();
	/**
	 * Weather answers still awaited in the current run. It is set to the city list size, then
	 * lowered once per skipped city and once per onDetail call. While it is above zero, new starts
	 * are turned away.
	 */
	private int pendingUpdateCount = 0;
	/**
	 * Static, so the retry PendingIntent outlives any one service instance. scheduleRetry replaces
	 * it each time it sets an alarm.
	 */
	private static PendingIntent pendingUpdateIntent = null;

	@Override
	public void onCreate() {
		super.onCreate();
		AppLog.debug("jaylin", "AutoUpdateService : onCreate");
		pendingCity = new City();
		weatherDatabase = WeatherDatabase.getInstance();
		weatherFetcher = CityRequestManager.getInstance();
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
	}

	/**
	 * On API 20 and later, the screen counts as on if any display reports STATE_ON or
	 * STATE_UNKNOWN, and as off if none does (an empty display array included). Older versions ask
	 * PowerManager.isScreenOn.
	 */
	private boolean isScreenOn() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			Display[] displays = displayManager.getDisplays();
			for (Display display : displays) {
				if (display.getState() == Display.STATE_ON
						|| display.getState() == Display.STATE_UNKNOWN) {
					return true;
				}
			}
			return false;
		} else {
			return powerManager.isScreenOn();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLog.debug(TAG, "onStartCommand");
		Context context = getApplicationContext();
		boolean isScreenOn = isScreenOn();
		long durTime = System.currentTimeMillis()
				- CommonUtils.getUpdateTime(context);
		// Taking the absolute value keeps a clock set back before the saved update time from
		// giving a negative gap. A negative gap would fall below the threshold on every start.
		durTime = Math.abs(durTime);
		AppLog.debug(TAG, "AutoUpdateService : mUpdateCount = "
				+ pendingUpdateCount + ", durTime:" + durTime);
		// Example: with a 60-minute duration the limit is 59 minutes. A start 30 minutes after the
		// last update stops, while one 59.5 minutes after goes on.
		if ((pendingUpdateCount > 0)
				|| (durTime < (AdPrefs
						.getAutoUpdateDuration(AutoUpdateService.this))
						- (1 * 60 * 1000L))) {
			stopSelf();
			return START_NOT_STICKY;
		}
		AppLog.debug(TAG, "AutoUpdateService : isScreenOn = " + isScreenOn);
		AppLog.ignore("[AutoUpdateService.onStartCommand], isScreenOn = "
				+ isScreenOn);
		// With the screen off no request is sent. saveNeedUpdate(true) is stored instead, and the
		// full run below stores false again once its fetches are issued.
		if (!isScreenOn) {
			CommonUtils.saveNeedUpdate(context, true);
			stopSelf();
			return START_NOT_STICKY;
		}
		boolean isNetworkOpened = CommonUtils.isNetworkAvailable(context);
		boolean isWifiConnected = CommonUtils.isWifiConnected(context);
		boolean isWifiOnly = AppSettings.isWifiUpdateEnabled(context);
		AppLog.debug(TAG, "isNetworkOpened = " + isNetworkOpened
				+ "; isWifiConnected = " + isWifiConnected + "; isWifiOnly = "
				+ isWifiOnly);

		if (intent != null) {
			AppLog.debug(TAG,
					"intent : " + intent + "; Action: " + intent.getAction());
			// This branch runs before the auto-update and network checks, so neither setting
			// blocks it. Without an id, or with the city list full, the start falls through to a
			// normal update.
			if ("com.bravimex.weatherlive.DEFAULT_CITY".equals(intent
					.getAction())) {
				String defaultId = intent.getStringExtra("default_id");
				if (defaultId != null && !defaultId.isEmpty()
						&& !isCityLimitReached()) {
					// isDefaultCityUpdate sends the later onDetail result into the add-city
					// branch instead of overwriting a saved city's weather.
					currentCity = null;
					cityId = defaultId;
					isDefaultCityUpdate = true;
					// Get default city information.
					weatherFetcher.fetchCityByWoeidDefault(defaultId, this);
					// The lookup answers through onInfoList, and pendingUpdateCount is not raised
					// for it. The base start mode keeps the service running until a callback calls
					// stopSelf.
					return super.onStartCommand(intent, flags, startId);
				}
			}
		}

		// A normal run needs auto-update enabled and a network, plus a Wi-Fi connection when the
		// Wi-Fi-only setting is on.
		if (!AppSettings.isAutoUpdateEnabled(context) || !isNetworkOpened
				|| (isWifiOnly && (!isWifiConnected))) {
			stopSelf();
			return START_NOT_STICKY;
		}

		String date = DateFormat.format("yyyy-MM-dd HH:mm:ss",
				System.currentTimeMillis()).toString();
		AppLog.info(TAG, "===>AUTO UPDATE WEATHER, <<<<< time:" + date
				+ " >>>>>");

		// Refresh city timezone info.
		refreshAllCities();

		currentCity = weatherDatabase.getCurrentCity();
		locatedCity = weatherDatabase.getLocatedCity();
		List<PageInfo> cityList = weatherDatabase.getCityList();
		if (cityList != null) {
			// The count is set to the full list size before any request goes out. An early answer
			// therefore cannot bring it to zero before the later requests are sent.
			pendingUpdateCount = cityList.size();
		}
		AppLog.ignore("[AutoUpdateService.onStartCommand], "
				+ "begin updateWeather mUpdateCount= " + pendingUpdateCount);
		if (pendingUpdateCount > 0) {
			for (PageInfo city : cityList) {
				if (city == null) {
					continue;
				}
				AppLog.info(TAG, "===>AUTO UPDATE WEATHER IN THREAD POOL<===");
				AppLog.info(TAG, "cityId=" + city.getCityId() + ", name="
						+ city.getCityName());
				// Example: the located city X is on page 0 and a saved copy of X is on page 3.
				// Page 3 is not fetched, and the count drops by one because no answer will come
				// for it.
				if (locatedCity != null
						&& locatedCity.getPageIndex() != city.getPageIndex()
						&& locatedCity.getCityId().equals(city.getCityId())) {
					AppLog.info(TAG,
							"===>AUTO UPDATE WEATHER IN THREAD POOL, SKIP<===");
					synchronized (lock) {
						pendingUpdateCount--;
					}
					continue;
				}
				// Each request answers in onDetail, with this service as listener.
				weatherFetcher.fetchWeatherDefault(city.getCityId(), this);
			}
			// False is stored as soon as the requests are issued, without waiting for their
			// answers.
			CommonUtils.saveNeedUpdate(context, false);
			// Returns the base start mode, so the service keeps running until onDetail sees the
			// last answer and calls stopSelf.
			return super.onStartCommand(intent, flags, startId);
		} else {
			stopSelf();
			return START_NOT_STICKY;
		}
	}

	/**
	 * Fetches info for each city that has no timezone and stores the first result's timezone.
	 * Results with a code other than OK, an empty list or an empty id are ignored.
	 */
	private void refreshAllCities() {
		List<String> list = weatherDatabase.getCitiesWithoutTimeZone();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				// These lookups answer through their own listener, not onInfoList, and are not
				// counted in pendingUpdateCount. They never decide when the service stops.
				weatherFetcher.fetchCityByWoeidDefault(list.get(i),
						new InfoListListener() {

							@Override
							public void onInfoList(int type, int code,
									String msg, List<City> result) {
								if (code == ErrorCodes.OK) {
									if (result != null && result.size() > 0) {
										City city = result.get(0);
										String id = city.getCityId();
										if (!TextUtils.isEmpty(id)) {
											weatherDatabase.updateCityTimeZone(
													id, city.getTimezone());
										}
									}
								}
							}
						});
			}
		}
	}

	// The city list holds at most 9 cities without a located city, 10 with one.
	private boolean isCityLimitReached() {
		int cityNum = weatherDatabase.getCityCount();
		PageInfo locatedCity = weatherDatabase.getLocatedCity();
		if (locatedCity == null) {
			if (cityNum >= 9) {
				return true;
			}
		} else {
			if (cityNum >= 10) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the stored number of update retries.
	 * 
	 * @param context
	 * @return
	 */
	public static long getRetryTimes(Context context) {
		// Returns 0 when no count has been saved. scheduleRetry reads and writes the same key.
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(
				"update_retry_times", 0);
	}

	private void saveRetryTimes(long times) {
		Context context = getApplicationContext();
		SharedPreferences spref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = spref.edit();
		ed.putLong("update_retry_times", times);
		// commit writes synchronously, so the next getRetryTimes sees the new count.
		ed.commit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDetail(int requestCode, int resultCode, String message,
			WeatherInfo info) {
		// Callbacks may arrive from several request threads: each reads the count it left, under the
		// lock.
		int left;
		synchronized (lock) {
			left = --pendingUpdateCount;
		}
		if (resultCode == ErrorCodes.OK) {
			if (info == null || TextUtils.isEmpty(info.getCityId())) {
				if (left <= 0) {
					stopSelf();
				}
				return;
			}

			AppLog.debug(TAG, "onGetWeatherInfoById, cityId="
					+ info.getCityId() + ", name=" + info.getCityName());
			AppLog.ignore("[AutoUpdateService.onWeatherResult], weatherInfo:"
					+ info);

			// For a normal refresh, the city's stored display name and time zone are copied over the
			// fetched location before saving.
			if (!this.isDefaultCityUpdate) {
				PageInfo savedCity = weatherDatabase.findCityById(info.getCityId());
				if (savedCity != null) {
					info.getLocation().cityName = savedCity.getCityName();
					info.getLocation().timeZone = savedCity.getTimeZone();
				}
				this.weatherDatabase.updateWeatherInfo(info);
			} else {
				// If the list filled up between the start and this answer, the default city is
				// dropped and its pending data cleared without saving.
				if (isCityLimitReached()) {
					this.isDefaultCityUpdate = false;
					if (pendingCity != null) {
						pendingCity.clear();
						this.cityId = null;
					}
				} else {
					// Add city to City list
					City city = new City();
					city.setCityId(this.cityId);

					// Client can specify the name and the timezone, use
					// the parameter specified.
					String cityName = "";
					String cityTimeZone = "";
					// Name and time zone from the earlier lookup take priority. An empty name
					// falls back to the weather answer's city name, and an empty time zone is
					// saved as an empty string.
					if (pendingCity != null) {
						cityName = pendingCity.getName();
						cityTimeZone = pendingCity.getTimezone();
					}
					if (!TextUtils.isEmpty(cityName)) {
						city.setName(cityName);
					} else {
						cityName = info.getCityName();
						city.setName(cityName);
					}

					if (!TextUtils.isEmpty(cityTimeZone)) {
						city.setTimezone(cityTimeZone);
					} else {
						city.setTimezone("");
					}
					// Without an id the city is not saved. The method returns, stopping the
					// service only if no answers remain.
					if (TextUtils.isEmpty(city.getCityId())) {
						AppLog.info(TAG,
								"onGetWeatherInfoById, cityId is null");
						if (left <= 0) {
							stopSelf();
						}
						return;
					}

					String savedId = this.weatherDatabase.saveCityWeather(city,
							info);

					PageInfo cityInfo = weatherDatabase
							.findCityById(this.cityId);
					Intent intent = new Intent(
							"com.bravimex.weather.AUTO_UPDATED_BROADCAST");
					intent.putExtra("default_city_added", true);
					// findCityById is read right after the save so that the broadcast can carry
					// the new city's page index, when the city is in the list.
					if (cityInfo != null) {
						intent.putExtra("updated_weather_city_index",
								cityInfo.getPageIndex());
					}
					sendBroadcast(intent);

					AppLog.debug(TAG, "cityId = " + savedId);
					if (!TextUtils.isEmpty(savedId)) {
						// The default-city-added flag is stored only when saveCityWeather returned
						// a non-empty id.
						CommonUtils.saveDefaultCityAdded(this, true);
					}
					// Clearing the flag and the id sends later answers back to the normal refresh
					// branch.
					this.isDefaultCityUpdate = false;

					if (pendingCity != null) {
						pendingCity.clear();
						this.cityId = null;
					}
					this.weatherDatabase.getLocatedCity();
				}
			}

			// Runs for each OK answer that gets this far, including a default city refused because
			// the list was full.
			AlertNotifier.showAlertNotification(getApplicationContext());

			// Only the answer that brings the count to exactly zero saves the update time and
			// sends both broadcasts. Example: three cities give left values 2, 1 and 0, and only
			// the third triggers them. A default-city answer gives -1 and skips them.
			if (left == 0) {
				AppLog.info(TAG,
						"[onGetWeatherInfoById]mUpdateCount="
								+ left);
				// update time and send broadcast if all task finished
				CommonUtils.saveUpdateTime(this, System.currentTimeMillis());
				sendNotificationBroadcast();

				Intent intent = new Intent(
						"com.bravimex.weather.AUTO_UPDATED_BROADCAST");
				if (currentCity != null) {
					intent.putExtra("updated_weather_city_index",
							currentCity.getPageIndex());
				}
				sendBroadcast(intent);
			}
		} else {
			// Any result other than OK goes to the retry scheduler, which reschedules only for
			// codes NETWORK_ERROR and UNKNOWN.
			scheduleRetry(getApplicationContext(), resultCode);
		}

		// Also covers the failure path, so a failed last fetch still stops the service, and a
		// default-city request, which counts no answer, so its one answer leaves the count below 0.
		if (left <= 0) {
			stopSelf();
		}
	}

	private void sendNotificationBroadcast() {
		AppLog.debug(TAG, "sendNotification");
		Intent intent = new Intent();
		intent.setAction("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST");
		// setPackage limits delivery to receivers in this app's own package.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	@Override
	public void onInfoList(int requestCode, int resultCode, String message, List<City> cities) {
		// Only lookups of type 4098 with code OK and a non-empty result go on, and only during a
		// default-city update. Every other case stops the service.
		if (requestCode == 4098) {
			if (resultCode == ErrorCodes.OK) {
				if (cities != null && cities.size() > 0) {
					City city = cities.get(0);
					if (isDefaultCityUpdate) {
						// Record default city result
						pendingCity.copyFrom(city);
						weatherFetcher.fetchWeatherDefault(cityId, this);
					} else {
						stopSelf();
					}
				} else {
					stopSelf();
				}
			} else {
				stopSelf();
			}
		} else {
			stopSelf();
		}
	}

	/**
	 * Only NETWORK_ERROR and UNKNOWN lead to a retry, set ten minutes ahead, and at most two in a
	 * row. The stored count goes 0 to 1 and 1 to 2 with an alarm each time, then from 2 back to 0
	 * with none. Other codes keep the count and schedule nothing. With auto-update disabled
	 * nothing is stored.
	 */
	private void scheduleRetry(Context context, int error) {
		AppLog.debug(TAG, "updateAutoUpdate");
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		boolean isAutoUpdateEnabled = AppSettings.isAutoUpdateEnabled(context);
		if (isAutoUpdateEnabled) {
			long nextUpdateTime = System.currentTimeMillis() + 10 * 60 * 1000;
			boolean needSchedule = false;
			long retryTimes = getRetryTimes(context);
			if (error == ErrorCodes.NETWORK_ERROR
					|| error == ErrorCodes.UNKNOWN) {
				needSchedule = true;
				if (retryTimes < 2) {
					retryTimes++;
				} else {
					retryTimes = 0;
					needSchedule = false;
				}
			}
			AppLog.debug(TAG, "updateAutoUpdate: retryTimes = " + retryTimes);
			saveRetryTimes(retryTimes);
			if (needSchedule) {
				Intent it = new Intent();
				it.setClass(context, AutoUpdateService.class);
				// The same request code and intent are used each time, so getService yields a
				// matching PendingIntent. AlarmManager.set then replaces any earlier retry alarm
				// instead of adding one. The retried start passes through every check in
				// onStartCommand again.
				pendingUpdateIntent = PendingIntent.getService(context, 0, it,
						ProcessUtils.PENDING_INTENT_FLAGS_MUTABLE);
				alarmManager.set(AlarmManager.RTC, nextUpdateTime,
						pendingUpdateIntent);
			}
		}
	}

}
