/*
 * Refreshes stored weather in the background, either as a scheduled job through onStartJob or as a
 * started service through onStartCommand. Both entry points set mJob and call startUpdate, which
 * checks the time since the last update, the screen state and the network and Wi-Fi settings. It
 * then either adds a default city (city lookup, then onInfoList, then a weather fetch, then
 * onDetail) or sends one weather request per stored city. mUpdateCount counts the outstanding
 * callbacks under mLock, and onDetail writes each result and ends the run through finishJob.
 * Failed requests go to scheduleRetry, which sets an alarm and keeps the attempt count in default
 * shared preferences.
 */
package com.bravimex.weatherlive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PersistableBundle;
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

public class AutoUpdateJobService extends JobService implements
        DetailListener, InfoListListener {

    private static final String TAG = AutoUpdateJobService.class.getName();
    /**
     * Holds the PendingIntent built for the most recent retry alarm in scheduleRetry, shared by
     * all instances because it is static.
     */
    private static PendingIntent pendingIntent = null;
    /**
     * finishJob reads this to choose between jobFinished and stopSelf, so each entry point sets it
     * before startUpdate runs.
     */
    private boolean mJob; // true: started as a job, false: started as a service
    private DisplayManager mDm;
    private PowerManager mPm;
    private CityRequestManager mWeatherManager;
    /**
     * Set only in onStartJob; startUpdate reads its job id and extras, and jobFinished needs it to
     * release the job.
     */
    private JobParameters mJobParameters;
    /**
     * The located city loaded at batch start; startUpdate uses it to skip a duplicate row of the
     * same city.
     */
    private PageInfo mLocatedCity = null;
    /**
     * Its page index goes into the final broadcast; startUpdate sets it to null for a default-city
     * add.
     */
    private PageInfo mCurrentCity = null;
    /**
     * Switches onInfoList and onDetail to the add-city path; onDetail clears it after one result.
     */
    private boolean mAddingDefaultCity = false;
    /**
     * Created in onCreate and filled in onInfoList; onDetail takes its name and time zone for the
     * new city, then clears it.
     */
    private City mCachedCity;
    /**
     * The id read from the job extras or the intent, used for the weather fetch and for saving the
     * city.
     */
    private String mSaveCityId;
    private WeatherDatabase mWeatherDB;
    private Object mLock = new Object();
    /**
     * Weather callbacks still pending; a value above 0 at start means a batch is running, so
     * startUpdate declines a second one.
     */
    private int mUpdateCount = 0;

    /**
     * For each city stored without a time zone, looks it up again and writes the first match's
     * time zone back; the answers are asynchronous and startUpdate does not wait for them.
     */
    private void refreshCities() {
        List<String> cityList = mWeatherDB.getCitiesWithoutTimeZone();
        if (cityList != null && cityList.size() > 0) {
            for (int i = 0; i < cityList.size(); i ++) {
                mWeatherManager.fetchCityByWoeidDefault(cityList.get(i), new InfoListListener() {
                    @Override
                    public void onInfoList(int requestId, int errorId, String message, List<City> cities) {
                        if (errorId == ErrorCodes.OK) {
                            if (cities != null && cities.size() > 0) {
                                City city = cities.get(0);
                                String id = city.getCityId();
                                if (!TextUtils.isEmpty(id)) {
                                    mWeatherDB.updateCityTimeZone(id, city.getTimezone());
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Public and static so scheduleRetry reads it through the class; saveRetryTimes writes the
     * same key.
     */
    public static long getRetryTimes(Context context) {
        // default 0
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("update_retry_times", 0);
    }

    /**
     * Without a located city the limit is one lower: 9 stored cities count as full, while with a
     * located city 10 are needed.
     */
    private boolean isCityLimitReached() {
        int count = mWeatherDB.getCityCount();
        if (mWeatherDB.getLocatedCity() == null) {
            return count >= 9;
        } else {
            return count  >= 10;
        }
    }

    /**
     * On API 20 and up, any display whose state is ON or UNKNOWN counts as on; older versions ask
     * PowerManager.
     */
    private boolean isScreenOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            for (Display display : mDm.getDisplays()) {
                if (display.getState() == Display.STATE_ON ||
                        display.getState() == Display.STATE_UNKNOWN) {
                    return true;
                }
            }
            return false;
        } else {
            if (mPm.isScreenOn()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns true only while asynchronous requests are pending and will end the run from a
     * callback; every false path has already called finishJob.
     */
    private boolean startUpdate(Intent intent) {
        AppLog.info(TAG, "onStart");
        String cityId = null;
        Context context = getApplicationContext();
        boolean isScreenOn = isScreenOn();
        // The absolute value keeps the gap positive if the clock moved back after the last saved
        // update time.
        long durTime = Math.abs(System.currentTimeMillis() - CommonUtils.getUpdateTime(context));
        AppLog.debug(TAG, "AutoUpdateJobService : mUpdateCount = " + mUpdateCount + ", durTime:" + durTime);
        // The interval is in milliseconds and allows one minute of slack: with a 3600000 interval,
        // a start 3500000 after the last update is declined, while one at 3550000 runs.
        if (mUpdateCount > 0 || durTime < (AdPrefs.getAutoUpdateDuration(this) - 60000L)) {
            finishJob();
            return false;
        }

        AppLog.debug(TAG, "AutoUpdateJobService : isScreenOn = " + isScreenOn);
        AppLog.ignore("[AutoUpdateJobService.onStartCommand], isScreenOn = " + isScreenOn);
        // With the screen off nothing is fetched; the need-update flag is set and the run ends.
        if (!isScreenOn) {
            CommonUtils.saveNeedUpdate(context, true);
            finishJob();
            return false;
        }
        boolean isNetworkOpened = CommonUtils.isNetworkAvailable(context);
        boolean isWifiConnected = CommonUtils.isWifiConnected(context);
        boolean isWifiOnly = AppSettings.isWifiUpdateEnabled(context);
        AppLog.debug(TAG, "isNetworkOpened = " + isNetworkOpened +
                "; isWifiConnected = " + isWifiConnected +
                "; isWifiOnly = " + isWifiOnly);

        if (mJob) {
            if (mJobParameters != null) {
                int jobId = mJobParameters.getJobId();
                PersistableBundle extras = mJobParameters.getExtras();
                AppLog.info(TAG, "jobId : " + jobId);
                // Only job id 1003 carries a default city id in its extras.
                if (jobId == 1003 && extras != null) {
                    cityId = extras.getString("default_id");
                }
            }
        } else if (intent != null) {
            AppLog.debug(TAG, "intent : " + intent + "; Action: " + intent.getAction());
            // On the service path the city id is read only for the DEFAULT_CITY action.
            if ("com.bravimex.weatherlive.DEFAULT_CITY".equals(intent.getAction())) {
                cityId = intent.getStringExtra("default_id");
            }
        }
        // A default-city add is handled before the batch update and does not depend on the
        // auto-update setting or the network checks.
        if (!TextUtils.isEmpty(cityId) && !isCityLimitReached()) {
            mCurrentCity = null;
            mSaveCityId = cityId;
            mAddingDefaultCity = true;
            // The result arrives in onInfoList, which then requests the weather.
            mWeatherManager.fetchCityByWoeidDefault(cityId, this);
            return true;
        } else if (AppSettings.isAutoUpdateEnabled(context)
                && isNetworkOpened && (!isWifiOnly || (isWifiOnly && isWifiConnected))) {

            String timeString = DateFormat.format("yyyy-MM-dd HH:mm:ss",
                    System.currentTimeMillis()).toString();
            AppLog.info(TAG, "===>AUTO UPDATE WEATHER, <<<<< time:" + timeString + " >>>>>");

            refreshCities();

            mCurrentCity = mWeatherDB.getCurrentCity();
            mLocatedCity = mWeatherDB.getLocatedCity();

            List<PageInfo> result = mWeatherDB.getCityList();
            if (result != null) {
                // The count is set to the full list size before any request goes out, so a fast
                // callback cannot bring it to 0 early.
                mUpdateCount = result.size();
            }
            AppLog.ignore("[AutoUpdateJobService.onStartCommand], begin updateWeather mUpdateCount= " + mUpdateCount);

            if (mUpdateCount > 0) {
                for (PageInfo city : result) {
                    if (city == null) {
                        continue;
                    }
                    String listedCityId = city.getCityId();
                    String cityName = city.getCityName();
                    AppLog.info(TAG, "===>AUTO UPDATE WEATHER IN THREAD POOL<===");
                    AppLog.info(TAG, "cityId=" + listedCityId + ", name=" + cityName);

                    // A row with the located city's id but a different page index is its
                    // duplicate. It is skipped and its count removed, so with 3 rows and one
                    // duplicate, 2 requests go out and the count starts at 2.
                    if (mLocatedCity != null &&
                            mLocatedCity.getPageIndex() != city.getPageIndex() &&
                            mLocatedCity.getCityId().equals(city.getCityId())) {
                        AppLog.info(TAG, "===>AUTO UPDATE WEATHER IN THREAD POOL, SKIP<===");
                        synchronized (mLock) {
                            mUpdateCount -= 1;
                        }
                        continue;
                    }

                    mWeatherManager.fetchWeatherDefault(listedCityId, this);
                }

                // Cleared once the requests are sent, undoing the flag set on a screen-off start.
                CommonUtils.saveNeedUpdate(context, false);
            } else {
                finishJob();
                return false;
            }
        } else {
            finishJob();
            return false;
        }

        return true;
    }

    /**
     * Stores under the key that getRetryTimes reads; commit writes it synchronously before
     * scheduleRetry goes on.
     */
    private void saveRetryTimes(long times) {
        Context context = getApplicationContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("update_retry_times", times);
        edit.commit();
    }

    /**
     * setPackage limits delivery to receivers in this app.
     */
    private void sendUpdateBroadcast() {
        AppLog.debug(TAG, "sendNotification");
        Intent intent = new Intent();
        intent.setAction("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Must run on every path that ends the work; jobFinished gets false, so the job is not
     * rescheduled.
     */
    private void finishJob() {
        if (mJob) {
            jobFinished(mJobParameters, false);
        } else {
            stopSelf();
        }
    }

    /**
     * Retries only error codes NETWORK_ERROR and UNKNOWN, ten minutes later, at most two times in
     * a row; the third failure resets the counter to 0 and stops retrying. Other codes store the
     * count unchanged.
     */
    private void scheduleRetry(Context context, int error) {
        AppLog.debug(TAG, "updateAutoUpdate");

        AlarmManager alarm = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // With auto update off, no alarm is set and the stored count is left as it is.
        if (AppSettings.isAutoUpdateEnabled(context)) {
            long triggerTime = System.currentTimeMillis() + 600000L;
            long times = AutoUpdateJobService.getRetryTimes(context);
            boolean retry = false;
            switch (error) {
                case ErrorCodes.NETWORK_ERROR:
                case ErrorCodes.UNKNOWN:
                    // Trace: stored 0 gives a retry and 1, 1 gives a retry and 2, and 2 gives no
                    // alarm and 0, so a later failure starts a new pair.
                    if (times < 2L) {
                        retry = true;
                        times += 1;
                    } else {
                        retry = false;
                        times = 0;
                    }
                    break;
            }

            AppLog.debug(TAG, "updateAutoUpdate: retryTimes = " + times);
            saveRetryTimes(times);

            if (retry) {
                Intent intent = new Intent();
                intent.setClass(context, AutoUpdateJobService.class);
                // The intent and request code are always the same, so setting the alarm again for
                // the matching PendingIntent replaces any pending retry instead of adding a
                // second.
                pendingIntent = PendingIntent.getService(context, 0, intent,
                        ProcessUtils.PENDING_INTENT_FLAGS_MUTABLE);
                // RTC does not wake the device; the retry fires when the device is next awake
                // after ten minutes.
                alarm.set(AlarmManager.RTC, triggerTime, pendingIntent);
            }
        }
    }


    /**
     * Handles each weather result, for both a batch city and a default-city add; it decrements the
     * count once per call, whatever the outcome.
     */
    @Override
    public void onDetail(int requestId, int errorId, String message,
                         WeatherInfo weatherInfo) {
        // Callbacks may arrive from several request threads: each reads the count it left, under the lock.
        int left;
        synchronized (mLock) {
            left = --mUpdateCount;
        }
        if (errorId == ErrorCodes.OK) {
            // A result with no city id still counts toward completion, so the run can end here.
            if (weatherInfo == null || TextUtils.isEmpty(weatherInfo.getCityId())) {
                if (left <= 0) {
                    finishJob();
                }
                return;
            }

            AppLog.debug(TAG, "onGetWeatherInfoById, cityId=" + weatherInfo.getCityId()
                    + ", name="+ weatherInfo.getCityName());
            AppLog.ignore("[AutoUpdateJobService.onWeatherResult], weatherInfo:" + weatherInfo);

            if (mAddingDefaultCity) {
                // The limit is checked again when saving, against the current city count in the
                // database.
                if (!isCityLimitReached()) {
                    City city = new City();
                    city.setCityId(mSaveCityId);
                    String name = "";
                    String timeZone = "";
                    // The name and time zone come from the lookup cached in onInfoList; if the
                    // name is missing, the weather's name is used, and a missing time zone is
                    // stored as empty.
                    if (mCachedCity != null) {
                        name = mCachedCity.getName();
                        timeZone = mCachedCity.getTimezone();
                    }
                    if (!TextUtils.isEmpty(name)) {
                        city.setName(name);
                    } else {
                        city.setName(weatherInfo.getCityName());
                    }
                    if (!TextUtils.isEmpty(timeZone)) {
                        city.setTimezone(timeZone);
                    } else {
                        city.setTimezone("");
                    }

                    String cityId = city.getCityId();
                    // The id comes from mSaveCityId, so an add whose id was cleared stops here
                    // without saving.
                    if (TextUtils.isEmpty(cityId)) {
                        AppLog.info(TAG, "onGetWeatherInfoById, cityId is null");
                        if (left <= 0) {
                            finishJob();
                        }
                        return;
                    }
                    String id = mWeatherDB.saveCityWeather(city, weatherInfo);
                    PageInfo savedCity = mWeatherDB.findCityById(mSaveCityId);

                    PageInfo locatedCity = mWeatherDB.getLocatedCity();
                    PageInfo currentCity = mWeatherDB.getCurrentCity();
                    // When the database has neither a located nor a current city, the new city
                    // becomes current.
                    if (locatedCity == null && currentCity == null && savedCity != null) {
                        mWeatherDB.setCurrentCity(savedCity.getPageIndex());
                    }

                    Intent intent = new Intent("com.bravimex.weather.AUTO_UPDATED_BROADCAST");
                    intent.putExtra("default_city_added", true);
                    if (savedCity != null) {
                        intent.putExtra("updated_weather_city_index", savedCity.getPageIndex());
                    }
                    sendBroadcast(intent);

                    AppLog.debug(TAG, "cityId = " + id);
                    // saveCityWeather returns an empty id when nothing was saved, and only a
                    // non-empty id marks the default city as added.
                    if (!TextUtils.isEmpty(id)) {
                        CommonUtils.saveDefaultCityAdded(this, true);
                    }
                    mAddingDefaultCity = false;
                    if (mCachedCity != null) {
                        mCachedCity.clear();
                        mSaveCityId = null;
                    }
                    // With no located city, a location fix is requested: a one-shot job on the job
                    // path, the location service otherwise.
                    if (locatedCity == null) {
                        if (mJob) {
                            CommonUtils.scheduleOneShotLocation(this, 0);
                        } else {
                            CommonUtils.startLocationService(this, false);
                        }
                    }
                } else {
                    mAddingDefaultCity = false;
                    if (mCachedCity != null) {
                        mCachedCity.clear();
                        mSaveCityId = null;
                    }
                }
            } else {
                // For a normal batch result the city's stored display name and time zone are kept on
                // the new weather before it is written.
                PageInfo savedCity = mWeatherDB.findCityById(weatherInfo.getCityId());
                if (savedCity != null) {
                    weatherInfo.getLocation().cityName = savedCity.getCityName();
                    weatherInfo.getLocation().timeZone = savedCity.getTimeZone();
                }
                mWeatherDB.updateWeatherInfo(weatherInfo);
            }

            //show alert notification
            AlertNotifier.showAlertNotification(getApplicationContext());

            // Only the final batch callback reaches exactly 0; it saves the time that startUpdate
            // measures the next interval from.
            if (left == 0) {
                AppLog.info(TAG, "[onGetWeatherInfoById]mUpdateCount="+left);
                CommonUtils.saveUpdateTime(this, System.currentTimeMillis());
                sendUpdateBroadcast();

                Intent intent = new Intent("com.bravimex.weather.AUTO_UPDATED_BROADCAST");
                if (mCurrentCity != null) {
                    intent.putExtra("updated_weather_city_index", mCurrentCity.getPageIndex());
                }
                sendBroadcast(intent);
            }
        } else {
            // Any error goes to scheduleRetry, which retries only network and unknown errors.
            scheduleRetry(getApplicationContext(), errorId);
        }
        // Also covers the failure path, so the job still ends once all callbacks are in, and a
        // default-city add, which counts no callback, so its one result leaves the count below 0.
        if (left <= 0) {
            finishJob();
        }
    }

    /**
     * Continues a default-city add after the city lookup; any other case ends the run.
     */
    @Override
    public void onInfoList(int requestId, int errorId, String message, List<City> cities) {
        // Only request id 4098 with an OK code continues; refreshCities passes its own listener,
        // so its lookups never reach this method.
        if (requestId == 4098
                && errorId == ErrorCodes.OK) {
            if (cities != null && cities.size() > 0) {
                City city = cities.get(0);
                if (mAddingDefaultCity) {
                    // The first match is copied into the cache for onDetail, and the weather fetch
                    // for the same id continues the chain.
                    mCachedCity.copyFrom(city);
                    mWeatherManager.fetchWeatherDefault(mSaveCityId, this);
                } else {
                    finishJob();
                }
            } else {
                finishJob();
            }
        } else {
            finishJob();
        }
    }

    /**
     * Every field that startUpdate and the callbacks use is created here, before either entry
     * point runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.info(TAG, "onCreate");
        mCachedCity = new City();
        mWeatherDB = WeatherDatabase.getInstance();
        mWeatherManager = CityRequestManager.getInstance();
        mPm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mDm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dispatched work returns Service's default start mode; otherwise START_NOT_STICKY keeps the
     * system from recreating the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.info(TAG, "onStartCommand");
        mJob = false;
        if (startUpdate(intent)) {
            return super.onStartCommand(intent, flags, startId);
        } else {
            return START_NOT_STICKY;
        }
    }

    /**
     * Returning true keeps the job held until a callback calls jobFinished through finishJob.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        AppLog.info(TAG, "onStartJob");
        mJob = true;
        mJobParameters = params;
        return startUpdate(null);
    }

    /**
     * Returning false means the job is not rescheduled when the system stops it early.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
