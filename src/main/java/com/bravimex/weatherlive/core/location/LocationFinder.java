/*
 * A process-wide singleton that asks Android's LocationManager for a location fix and reports the
 * outcome to a weakly held InfoListener. Callers set the listener with setCallback and then call
 * startLocating. doLocation registers this object with each enabled provider, so several providers
 * can feed the same listener at once. A fix, a disabled provider or an outage status each lead to
 * an onInfo report followed by stopLocating, which removes this object from all providers.
 */
package com.bravimex.weatherlive.core.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;

import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.task.listener.InfoListener;
import com.bravimex.weatherlive.core.model.City;

import java.lang.ref.WeakReference;

public class LocationFinder implements LocationListener {
    private static final String TAG = LocationFinder.class.getName();

    /**
     * volatile lets the double-checked creation in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile LocationFinder instance = null;

    private int failCount;
    private int requestCount;
    /**
     * Held weakly so the long-lived singleton does not keep the listener reachable. Once the
     * listener is collected, getCallback returns null and reports are dropped.
     */
    private WeakReference<InfoListener> callback;
    private LocationManager locationManager;

    private LocationFinder(Context context) {
        // Handler's no-argument constructor throws on a thread without a Looper, so the first
        // getInstance call must come from a Looper thread.
        new Handler();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        failCount = 0;
        requestCount = 0;
    }

    /**
     * Returns null both when setCallback was never called and when the referenced listener has
     * been collected.
     */
    private InfoListener getCallback (){
        InfoListener ret = null;

        if (callback != null){
            ret = callback.get();
        }

        return ret;
    }

    public void setCallback (InfoListener callback)
    {
        this.callback = new WeakReference<InfoListener>(callback);
    }

    /**
     * Registers with every enabled provider instead of choosing one, so whichever provider
     * delivers first decides the result; provider ends up naming the last one tried. An exception
     * from requestLocationUpdates, such as a SecurityException when location permission is
     * missing, is printed and leaves that provider unregistered.
     */
    private void doLocation(boolean isCoarseLocation) {
        requestCount++;
        String provider = null;
        boolean registered = false;

        // Coarse requests skip only the passive provider; network and GPS are still used when
        // enabled.
        boolean isPassiveEnabled = !isCoarseLocation
                && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        boolean isNetWorkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isPassiveEnabled) {
            provider = LocationManager.PASSIVE_PROVIDER;
            AppLog.info(TAG, "[doLocation]provider = PASSIVE_PROVIDER");
            try {
                // Zero minimum time and distance ask for updates as soon as the provider has them.
                locationManager.requestLocationUpdates(provider, 0, 0, this);
                registered = true;
                AppLog.info(TAG, "requestLocationUpdates~~~");
            } catch (SecurityException e){
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
            // 其次判断移动网络是否可用
        }
        // A separate if, not else-if, so network is registered even when passive already
        // succeeded.
        if (isNetWorkEnabled) {
            provider = LocationManager.NETWORK_PROVIDER;
            AppLog.info(TAG, "[doLocation]provider = NETWORK_PROVIDER");
            failCount = 0;
            try {
                locationManager.requestLocationUpdates(provider, 0, 0, this);
                registered = true;
                AppLog.info(TAG, "requestLocationUpdates~~~");
            } catch (SecurityException e){
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
            // 其次判断针对GPS开关是否打开
        }
        // GPS is added on top of any earlier registrations, so up to three providers can be active
        // at once.
        if (isGPSEnabled) {
            provider = LocationManager.GPS_PROVIDER;
            AppLog.info(TAG, "[doLocation]provider = GPS_PROVIDER");
            failCount = 0;
            try {
                locationManager.requestLocationUpdates(provider, 0, 0, this);
                registered = true;
                AppLog.info(TAG, "requestLocationUpdates~~~");
            } catch (SecurityException e){
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        // Fails when no provider was enabled or every registration threw (no location
        // permission), so the caller is not left waiting for a location.
        if (!registered) {
            AppLog.info(TAG, "[doLocation]both NETWORK_PROVIDER and GPS_PROVIDER cannot enabled!");
            failCount = 0;
            if (getCallback() != null){
                getCallback().onInfo(ErrorCodes.CONNECTION_ERROR, ErrorCodes.LOCATION_UNAVAILABLE,
                        "provider is null", null);
            }
        }
    }

    /**
     * Lazily creates the instance under a class lock. It keeps the application context so the
     * singleton never holds the caller's context, and later calls ignore their context argument.
     */
    public static LocationFinder getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationFinder.class) {
                if (instance == null) {
                    instance = new LocationFinder(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void startLocating(boolean isCoarseLocation) {
        // Resets the counter for a new request before registering again.
        requestCount = 0;
        doLocation(isCoarseLocation);
    }

    /**
     * removeUpdates drops this listener from every provider it was registered with, so one call
     * undoes all of doLocation's registrations.
     */
    public void stopLocating() {
        if (locationManager != null){
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        AppLog.infoFormat(TAG, "[onLocationChanged]lat:%f, long:%f, provider:%s, ",
                location.getLatitude(), location.getLongitude(), location.getProvider());
        if (getCallback() != null) {
            //get Latitude and Longitude
            int errorCode;
            String errorMessage = null;
            City city = null;

            double latitude = location.getLatitude();
            double longitude = location.getLongitude();


            // Double.MIN_VALUE serves as the not-set marker. A coordinate exactly equal to it
            // yields LOCATION_UNAVAILABLE with a null City, while ordinary values such as 0.0
            // pass.
            if (latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE){
                errorCode = ErrorCodes.OK;
                errorMessage = "OK";


                city = new City();
                // Coordinates are stored as strings via String.valueOf, so 31.5 becomes "31.5".
                city.setLatitude(String.valueOf(latitude));
                city.setLongitude(String.valueOf(longitude));


            }else {
                errorCode = ErrorCodes.LOCATION_UNAVAILABLE;
                errorMessage = "Latitude and longitude value is incorrect";

            }
            // The first argument is always CONNECTION_ERROR, and the second carries the outcome,
            // OK or LOCATION_UNAVAILABLE.
            getCallback().onInfo(ErrorCodes.CONNECTION_ERROR, errorCode, errorMessage, city);
        }
        stopLocating();
    }

    @Override
    public void onProviderDisabled(String provider) {
        AppLog.infoFormat(TAG, "[onProviderDisabled]provider:%s", provider);
        if (getCallback() != null) {
            getCallback().onInfo(ErrorCodes.CONNECTION_ERROR, ErrorCodes.LOCATION_UNAVAILABLE,
                    "the provider disabled", null);
        }
        stopLocating();
    }

    @Override
    public void onProviderEnabled(String provider) {
        AppLog.infoFormat(TAG, "[onProviderEnabled]provider:%s", provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        AppLog.infoFormat(TAG, "[onStatusChanged]provider:%s, status:%d", provider, status);
        // Only these two statuses end the request; AVAILABLE is logged and otherwise ignored.
        if (status == LocationProvider.TEMPORARILY_UNAVAILABLE || status == LocationProvider.OUT_OF_SERVICE) {
            if (getCallback() != null) {
                String errorMessage = null;
                if (status == LocationProvider.TEMPORARILY_UNAVAILABLE){
                    errorMessage = "the provider TEMPORARILY_UNAVAILABLE";
                }else if (status == LocationProvider.OUT_OF_SERVICE){
                    errorMessage = "the provider OUT_OF_SERVICE";
                }

                getCallback().onInfo(ErrorCodes.CONNECTION_ERROR, ErrorCodes.LOCATION_UNAVAILABLE,
                        errorMessage, null);
            }
            stopLocating();
        }
    }
}
