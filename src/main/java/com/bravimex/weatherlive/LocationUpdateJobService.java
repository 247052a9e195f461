/*
 * Drives a callback chain on one instance: startLocating asks for a position, onInfo turns it into
 * a city lookup unless the saved position is close enough, onInfoList stores the first city and
 * either ends a manual run or asks for weather, and onDetail writes city and weather to
 * WeatherDatabase. Every branch ends in finish, which broadcasts the outcome and then ends the job
 * or stops the service depending on how the run began. mFinder and mRequest hold the pending work
 * so onDestroy can stop it.
 */
package com.bravimex.weatherlive;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.bravimex.weatherlive.core.CityRequestManager;
import com.bravimex.weatherlive.core.location.ErrorCodes;
import com.bravimex.weatherlive.core.location.LocationFinder;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.location.util.executor.CancelableRequest;
import com.bravimex.weatherlive.core.model.City;
import com.bravimex.weatherlive.core.model.PageInfo;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.core.task.listener.DetailListener;
import com.bravimex.weatherlive.core.task.listener.InfoListListener;
import com.bravimex.weatherlive.core.task.listener.InfoListener;
import com.bravimex.weatherlive.location.LocationBean;
import com.bravimex.weatherlive.location.SavedLocation;
import com.bravimex.weatherlive.util.CommonUtils;

import java.util.List;

/**
 * Finds the device's position, looks up the city there (4099), keeps it and saves it with its
 * weather as the located city, then sends LOCATION_UPDATED_BROADCAST. Runs as job 1002 (periodic)
 * or 1004 (one-shot, int extra extra_located_manual), or as a started service
 * (CommonUtils.startLocationService). A manual locate only reports the city: its caller adds it.
 */
public class LocationUpdateJobService extends JobService implements InfoListener,
        InfoListListener, DetailListener {
    private static final String TAG = LocationUpdateJobService.class.getName();

    private boolean mJob; // true: started as a job, false: started as a service
    private JobParameters mJobParameters;
    /**
     * Manual runs skip the near-position shortcut, use the quick geo lookup and stop before
     * fetching weather.
     */
    private boolean mManual;
    /**
     * Only passed on in the broadcast; a job run always sets it true.
     */
    private boolean mBackground;
    private LocationFinder mFinder;
    /**
     * Holds whichever lookup is pending; each step overwrites it with the next request.
     */
    private CancelableRequest mRequest;
    /**
     * Set in onInfo and saved in onInfoList as the new reference position, so it must be set
     * before the city list arrives.
     */
    private LocationBean mPosition;
    private City mCity;

    private void startLocating(boolean manual, boolean background) {
        mManual = manual;
        mBackground = background;
        AppLog.info(TAG, "startLocating, manual:" + manual + ", background:" + background);
        mFinder = CityRequestManager.getInstance().locateCity(this, this, false);
    }

    private void finish(int code, City city) {
        AppLog.info(TAG, "located, code:" + code);
        // setPackage keeps this broadcast inside this app's own package.
        Intent intent = new Intent("com.bravimex.weather.LOCATION_UPDATED_BROADCAST");
        intent.setPackage(getPackageName());
        intent.putExtra("extra_located_code", code);
        intent.putExtra("extra_located_manual", mManual);
        intent.putExtra("extra_located_object", city);
        intent.putExtra("extra_located_background", mBackground);
        sendBroadcast(intent);
        // jobFinished with false asks the scheduler not to retry; the started-service path stops
        // itself instead.
        if (mJob) {
            jobFinished(mJobParameters, false);
        } else {
            stopSelf();
        }
    }

    @Override
    public void onInfo(int task, int code, String message, City located) {
        // A failure code or a missing city is reported as is, with no city.
        if (code != ErrorCodes.OK || located == null) {
            finish(code, null);
            return;
        }
        // The locate time is stored as soon as a position exists, even if a later step fails.
        CommonUtils.saveLocationTime(this, System.currentTimeMillis());
        mPosition = new LocationBean();
        // Coordinates arrive as strings; parseDouble throws on a malformed one.
        mPosition.setLatitude(Double.parseDouble(located.getLatitude()));
        mPosition.setLongitude(Double.parseDouble(located.getLongitude()));
        // Within 2000 m of the last lookup the located city stays as it is.
        SavedLocation saved = SavedLocation.load(this);
        // All three conditions must hold: a manual run always does a fresh lookup, and so does an
        // empty located-city slot.
        if (!mManual && saved != null && saved.isNear(mPosition)
                && WeatherDatabase.getInstance().getLocatedCity() != null) {
            finish(ErrorCodes.OK, CommonUtils.loadCityInfo(this));
            return;
        }
        CityRequestManager manager = CityRequestManager.getInstance();
        // Manual runs use the quick geo lookup, others the default one; both answer through
        // onInfoList.
        mRequest = mManual ? manager.fetchCityByGeoQuick(located.getLatitude(), located.getLongitude(), this)
                : manager.fetchCityByGeoDefault(located.getLatitude(), located.getLongitude(), this);
    }

    @Override
    public void onInfoList(int task, int code, String message, List<City> cities) {
        if (code != ErrorCodes.OK || cities == null || cities.isEmpty()) {
            // An OK code with no cities still counts as failure: OK with an empty list is reported
            // as UNKNOWN, while any other code passes through.
            finish(code == ErrorCodes.OK ? ErrorCodes.UNKNOWN : code, null);
            return;
        }
        // Only the first result is used.
        mCity = cities.get(0);
        CommonUtils.normalizeCityInfo(mCity);
        CommonUtils.saveCityInfo(this, mCity);
        // The reference position is saved only after a city is found, so a failed lookup keeps the
        // old one.
        new SavedLocation(mPosition).save(this);
        if (mManual) {
            finish(ErrorCodes.OK, mCity);
            return;
        }
        // Only non-manual runs mark the city as located before it is stored with its weather.
        mCity.setLocated(true);
        mRequest = CityRequestManager.getInstance().fetchWeatherDefault(mCity.getCityId(), this);
    }

    @Override
    public void onDetail(int task, int code, String message, WeatherInfo weatherInfo) {
        if (code != ErrorCodes.OK || weatherInfo == null) {
            // Same mapping as onInfoList: OK with no weather becomes UNKNOWN.
            finish(code == ErrorCodes.OK ? ErrorCodes.UNKNOWN : code, null);
            return;
        }
        WeatherDatabase db = WeatherDatabase.getInstance();
        PageInfo old = db.getLocatedCity();
        // saveCityWeather refuses a located city whose id and name are unchanged, so only its
        // weather is written then.
        boolean same = old != null && mCity.getCityId().equals(old.getCityId())
                && TextUtils.equals(mCity.getName(), old.getCityName());
        // Either write returns null on failure, which is reported as UNKNOWN.
        String id = same ? db.updateWeatherInfo(weatherInfo) : db.saveCityWeather(mCity, weatherInfo);
        finish(id != null ? ErrorCodes.OK : ErrorCodes.UNKNOWN, mCity);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mJob = false;
        // A null intent counts as a non-manual, background run; background is true unless the
        // foreground extra is set.
        startLocating(intent != null && intent.getBooleanExtra("extra_located_manual", false),
                intent == null || !intent.getBooleanExtra("extra_located_foreground", false));
        // START_NOT_STICKY: the system does not recreate this service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        mJob = true;
        mJobParameters = params;
        PersistableBundle extras = params.getExtras();
        // Any nonzero int means manual; a job run is always a background run.
        startLocating(extras != null && extras.getInt("extra_located_manual", 0) != 0, true);
        // true keeps the job open until finish calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false: the system does not reschedule a job it stops.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A caller that stops the service also stops the pending locate and lookups.
        if (mFinder != null) {
            mFinder.stopLocating();
        }
        if (mRequest != null) {
            mRequest.cancel();
        }
    }
}
