/*
 * Turns city and weather lookups into background requests and hands them to a shared executor,
 * returning a handle the caller can cancel. Each fetch builds a TaskOption through OptionBuilder
 * from its arguments, the current language and a channel type. It wraps the option in a
 * CityRequest or a WeatherRequest, attaches the listener and submits it. The executor is set only
 * by init, so init must run before any fetch, or the submit call throws a NullPointerException.
 * The language is filled in at construction and changes only when resetLanguage runs again.
 */
package com.bravimex.weatherlive.core;

import android.content.Context;

import com.bravimex.weatherlive.core.location.LocationFinder;
import com.bravimex.weatherlive.core.location.NetworkConfig;
import com.bravimex.weatherlive.core.location.task.CityRequest;
import com.bravimex.weatherlive.core.location.task.WeatherRequest;
import com.bravimex.weatherlive.core.task.listener.DetailListener;
import com.bravimex.weatherlive.core.task.listener.InfoListListener;
import com.bravimex.weatherlive.core.task.listener.InfoListener;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.location.util.SignatureHelper;
import com.bravimex.weatherlive.core.location.util.executor.CancelableRequest;
import com.bravimex.weatherlive.core.location.util.executor.TaskExecutor;
import com.bravimex.weatherlive.core.service.net.OptionBuilder;
import com.bravimex.weatherlive.core.service.net.TaskOption;

import java.util.Locale;

public class CityRequestManager {
    private static final String TAG = CityRequestManager.class.getName();

    /**
     * Null until init runs; every fetch method submits through it.
     */
    private TaskExecutor executor;
    /**
     * Locale tag in the form language-country, read once per request build; see resetLanguage for
     * how it is derived.
     */
    private String language;

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class, and
     * class initialization guarantees a single instance even under concurrent first calls.
     */
    private static class SingletonHolder {
        private static CityRequestManager instance = new CityRequestManager();
    }

    public static CityRequestManager getInstance() {
        return SingletonHolder.instance;
    }

    public CancelableRequest fetchCityByWoeid(String woeid, int channelType, InfoListListener listener) {
        // The language is copied into the option here, so a later resetLanguage does not change
        // requests already built.
        TaskOption taskOption = OptionBuilder.obtainCityByWoeidOption(woeid, this.language, channelType);
        CityRequest request = new CityRequest(taskOption);
        request.setListener(listener);
        return this.executor.submit(request, null, 2);
    }

    public CancelableRequest fetchCityByWoeidDefault(String woeid, InfoListListener listener) {
        // The Default variants pass the background channel type and the Quick variants the
        // foreground one; this scheme is shared by all fetch families.
        return fetchCityByWoeid(woeid, OptionBuilder.CHANNEL_TYPE_BACKGROUND, listener);
    }

    public CancelableRequest fetchCityByWoeidQuick(String woeid, InfoListListener listener) {
        return fetchCityByWoeid(woeid, OptionBuilder.CHANNEL_TYPE_FOREGROUND, listener);
    }

    public CancelableRequest fetchCityByGeo(String latitude, String longitude, int channelType, InfoListListener listener) {
        TaskOption taskOption = OptionBuilder.obtainCityByGeoOption(latitude, longitude, this.language, channelType);
        CityRequest request = new CityRequest(taskOption);
        request.setListener(listener);
        return this.executor.submit(request, null, 2);
    }

    public CancelableRequest fetchCityByGeoDefault(String latitude, String longitude, InfoListListener listener) {
        return fetchCityByGeo(latitude, longitude, OptionBuilder.CHANNEL_TYPE_BACKGROUND, listener);
    }

    public CancelableRequest fetchCityByGeoQuick(String latitude, String longitude, InfoListListener listener) {
        return fetchCityByGeo(latitude, longitude, OptionBuilder.CHANNEL_TYPE_FOREGROUND, listener);
    }

    public CancelableRequest fetchCityByName(String name, int channelType, InfoListListener listener) {
        TaskOption taskOption = OptionBuilder.obtainCityByNameOption(name, this.language, channelType);
        CityRequest request = new CityRequest(taskOption);
        request.setListener(listener);
        return this.executor.submit(request, null, 2);
    }

    /**
     * Name search has only a foreground shortcut; background callers must pass the channel type to
     * fetchCityByName directly.
     */
    public CancelableRequest fetchCityByNameQuick(String name, InfoListListener listener) {
        return fetchCityByName(name, OptionBuilder.CHANNEL_TYPE_FOREGROUND, listener);
    }

    public CancelableRequest fetchHotCities(String district, String countryCode, int channelType, InfoListListener listener) {
        TaskOption taskOption = OptionBuilder.obtainHotCityOption(district, countryCode, this.language, channelType);
        CityRequest request = new CityRequest(taskOption);
        request.setListener(listener);
        return this.executor.submit(request, null, 2);
    }

    /**
     * Uses WeatherRequest and a DetailListener instead of the city request and list listener, but
     * follows the same build-and-submit sequence as the city fetches.
     */
    public CancelableRequest fetchWeather(String id, int channelType, DetailListener listener) {
        TaskOption taskOption = OptionBuilder.obtainWeatherOption(id, this.language, channelType);
        WeatherRequest request = new WeatherRequest(taskOption);
        request.setListener(listener);
        return this.executor.submit(request, null, 2);
    }

    public CancelableRequest fetchHotCitiesDefault(String district, String countryCode, InfoListListener listener) {
        return fetchHotCities(district, countryCode, OptionBuilder.CHANNEL_TYPE_BACKGROUND, listener);
    }

    public CancelableRequest fetchHotCitiesQuick(String district, String countryCode, InfoListListener listener) {
        return fetchHotCities(district, countryCode, OptionBuilder.CHANNEL_TYPE_FOREGROUND, listener);
    }

    public CancelableRequest fetchWeatherDefault(String id, DetailListener listener) {
        return fetchWeather(id, OptionBuilder.CHANNEL_TYPE_BACKGROUND, listener);
    }

    public CancelableRequest fetchWeatherQuick(String id, DetailListener listener) {
        return fetchWeather(id, OptionBuilder.CHANNEL_TYPE_FOREGROUND, listener);
    }

    /**
     * The callback is set before startLocating so it is in place when results arrive; the finder
     * is returned so the caller keeps a handle on the locating session.
     */
    public LocationFinder locateCity(Context context, InfoListener listener, boolean isCoarseLocation) {
        AppLog.info(TAG, "getLocatedCity");
        LocationFinder finder = LocationFinder.getInstance(context);
        finder.setCallback(listener);
        finder.startLocating(isCoarseLocation);
        return finder;
    }

    /**
     * Stores the executor, then refreshes the app config: setContext must precede loadConfig, and
     * loadConfig runs before the two identity fields are overwritten so that saveConfig writes
     * back the other loaded values unchanged.
     */
    public void init(Context context, TaskExecutor executor) {
        this.executor = executor;
        // App Config
        NetworkConfig config = NetworkConfig.getInstance();
        config.setContext(context);
        config.loadConfig();

        config.setUuidUu(context.getPackageName());
        // The second identity value is the SHA-1 of the app's signing signature, as returned by
        // SignatureHelper.
        config.setUuidId(SignatureHelper.getSignatureSha1(context));
        config.saveConfig();
    }

    /**
     * Rebuilds the tag from the default locale, so it should run again after the device locale
     * changes; for example, a locale of en_US gives "en-US", while a locale with an empty country
     * gives "en-".
     */
    public void resetLanguage() {
        Locale locale = Locale.getDefault();
        this.language = locale.getLanguage() + "-" + locale.getCountry();
        AppLog.info("HotCityUpdateService", "resetLanguage, language:" + this.language);
    }

    public String getLanguage() {
        return this.language;
    }

    public TaskExecutor getExecutor() {
        return this.executor;
    }

    /**
     * Private, so instances come only from the holder; calling resetLanguage here means language
     * is non-null before the first fetch.
     */
    private CityRequestManager() {
        resetLanguage();
    }
}
