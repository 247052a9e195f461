/*
 * Builds the TaskOption for each server call: every option starts with the scheme, the authority
 * from core.location.NetworkConfig, the base path and POST, then gets an endpoint path and its
 * parameters. Auth options use BaseNetOption as is, while city and weather options use
 * WeatherNetOption and carry a task id. The option is finished only when apply runs, as
 * TaskCaller's constructor does: BaseNetOption swaps in the model NetworkConfig override, and
 * WeatherNetOption adds uuid, timestamp and token headers plus a signature header over path,
 * method, those headers and the parameters.
 */
package com.bravimex.weatherlive.core.service.net;

import com.bravimex.weatherlive.core.location.util.DigestUtil;
import com.bravimex.weatherlive.core.location.util.HashUtil;
import com.bravimex.weatherlive.core.service.model.NetworkConfig;
import com.bravimex.weatherlive.core.service.net.okhttp.OkHttpTask;

import java.security.DigestException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OptionBuilder {

    private static final String TAG = OptionBuilder.class.getName();

    public static final String SCHEME = "https";

    public static final String AUTHORITY_INTERNAL = "weather.internal.example";
    public static final String AUTHORITY_EXTERNAL = "weather.external.example";
    public static final String AUTHORITY_DEBUG = "gc.external.example";

    /**
     * Not used by BaseNetOption, which takes its authority from core.location.NetworkConfig at construction.
     */
    public static final String AUTHORITY = AUTHORITY_INTERNAL;

    /**
     * Class name loaded by reflection in TaskCaller when the NetworkConfig override is disabled.
     */
    public static final String NETWORK_TASK = OkHttpTask.class.getName();
    public static final TaskOption.METHOD NETWORK_METHOD = TaskOption.METHOD.POST;

    /**
     * First path segment of every option, added in the BaseNetOption constructor ahead of each
     * endpoint path.
     */
    public static final String PATH = "WeatherRest";

    private static final String API_VERSION = "v3";

    private static final String SUB_PATH_AUTH_UUID = "auth/uuid";

    private static final String SUB_PATH_AUTH_WHITELIST = "auth/whitelist";

    private static final String SUB_PATH_OBTAIN_CITY_BY_NAME = API_VERSION + "/queryCityByText";

    private static final String SUB_PATH_OBTAIN_CITY_BY_GEO = API_VERSION + "/queryCityByLonAndLat";

    private static final String SUB_PATH_OBTAIN_CITY_BY_WOEID = API_VERSION + "/queryCityByWoeid";

    private static final String SUB_PATH_OBTAIN_HOT_CITY = API_VERSION + "/loadHotCityInfo";

    private static final String SUB_PATH_OBTAIN_WEATHER = API_VERSION + "/queryForecastByWoeid";

    /**
     * Channel types are sent as the channelType parameter and so also enter the request signature.
     */
    public static final int CHANNEL_TYPE_FOREGROUND = 1;

    public static final int CHANNEL_TYPE_BACKGROUND = 2;

    /**
     * get authentication token
     */
    public static TaskOption authTokenOption(String uuid) {
        // Plain BaseNetOption, so apply adds no signing headers and the task id stays 0.
        return new BaseNetOption()
                .appendPath(SUB_PATH_AUTH_UUID)
                .appendParameter("uuid", uuid);
    }

    public static TaskOption authWhiteListOption() {
        com.bravimex.weatherlive.core.location.NetworkConfig config
                = com.bravimex.weatherlive.core.location.NetworkConfig.getInstance();
        // Same hash of the two config values that WeatherNetOption sends as the x-uuid header.
        String identificationCode = HashUtil.hash(config.getUuidUu() + config.getUuidId());
        return new BaseNetOption()
                .appendPath(SUB_PATH_AUTH_WHITELIST)
                .appendParameter("uuid", identificationCode);
    }

    public static TaskOption obtainCityByGeoOption(String lat, String lon, String lang, int channelType) {
        // The task id is stored for lookup through getTask; it has no part in the URI or the
        // signature.
        return new WeatherNetOption()
                .task(4099)
                .appendPath(SUB_PATH_OBTAIN_CITY_BY_GEO)
                .appendParameter("lat", lat)
                .appendParameter("lon", lon)
                .appendParameter("lang", lang)
                .appendParameter("channelType", channelType);
    }

    public static TaskOption obtainCityByNameOption(String cityName, String lang, int channelType) {
        return new WeatherNetOption()
                .task(4097)
                .appendPath(SUB_PATH_OBTAIN_CITY_BY_NAME)
                .appendParameter("text", cityName)
                .appendParameter("lang", lang)
                .appendParameter("channelType", channelType);
    }

    public static TaskOption obtainCityByWoeidOption(String woeid, String lang, int channelType) {
        return new WeatherNetOption()
                .task(4098)
                .appendPath(SUB_PATH_OBTAIN_CITY_BY_WOEID)
                .appendParameter("woeid", woeid)
                .appendParameter("lang", lang)
                .appendParameter("channelType", channelType);
    }

    public static TaskOption obtainHotCityOption(String cityType, String countryCode, String lang, int channelType) {
        return new WeatherNetOption()
                .task(4100)
                .appendPath(SUB_PATH_OBTAIN_HOT_CITY)
                .appendParameter("cityType", cityType)
                .appendParameter("countryCode", countryCode)
                .appendParameter("lang", lang)
                .appendParameter("channelType", channelType);
    }

    public static TaskOption obtainWeatherOption(String woeid, String lang, int channelType) {
        // This endpoint names the language parameter language rather than lang; either key is left
        // out of the signature.
        return new WeatherNetOption()
                .task(4101)
                .appendPath(SUB_PATH_OBTAIN_WEATHER)
                .appendParameter("woeid", woeid)
                .appendParameter("language", lang)
                .appendParameter("channelType", channelType);
    }

    /**
     * TaskOption Base Impl.
     */
    private static class BaseNetOption extends TaskOption {

        /**
         * The authority is read from core.location.NetworkConfig here, and the model NetworkConfig
         * override may replace it later in apply.
         */
        BaseNetOption() {
            super(OptionBuilder.SCHEME, com.bravimex.weatherlive.core.location.NetworkConfig.getInstance().getAuthority());
            appendPath(OptionBuilder.PATH);
            method(NETWORK_METHOD);
        }

        @Override
        public TaskOption apply() {
            com.bravimex.weatherlive.core.service.model.NetworkConfig config
                    = NetworkConfig.getInstance();
            // When the override is disabled, apply changes nothing and the values set at
            // construction stand.
            if (config.isEnabled()) {
                setScheme(config.getScheme());
                // valueOf needs the exact constant name, GET or POST; any other text throws
                // IllegalArgumentException and a null method throws NullPointerException.
                setMethod(TaskOption.METHOD.valueOf(config.getMethod()));
                setAuthority(config.getAuthority());
            }
            return this;
        }
    }

    private static class WeatherNetOption extends BaseNetOption {

        /**
         * Empty body; the implicit super() still adds PATH and sets POST.
         */
        WeatherNetOption() {

        }

        /**
         * Builds the string to digest: path, method, then the sorted signing headers and sorted
         * parameters as key=value with no separators. For obtainWeatherOption("123", "en", 1) it
         * becomes
         * /WeatherRest/v3/queryForecastByWoeidPOSTx-timestamp=<t>x-token=<k>x-uuid=<u>channelType=1woeid=123.
         */
        private String signature(TaskOption option) {
            StringBuilder sb = new StringBuilder("/");
            List<String> paths = option.getPaths();
            for (int i = 0; i < paths.size(); ++i) {
                sb.append(paths.get(i)).append("/");
            }
            // Drops the slash appended after the last segment, so
            // /WeatherRest/v3/queryForecastByWoeid/ loses its final slash before the method name
            // is added.
            sb.deleteCharAt(sb.length() - 1).append(option.getMethod().getName());

            Map<String, String> headerMap = option.getHeaders();
            List<String> signedHeaderKeys = new ArrayList<>();
            if (headerMap.size() > 0) {

                for (String key : headerMap.keySet()) {
                    if ("x-uuid".equals(key)
                            || "x-timestamp".equals(key)
                            || "x-token".equals(key)) {
                        signedHeaderKeys.add(key);
                    }
                }

                // Sorting makes the string independent of HashMap order; x-signature is not in the
                // filtered set, so the signature never covers itself.
                Collections.sort(signedHeaderKeys);

                for (String key : signedHeaderKeys) {
                    // A null value, such as a missing token, is written as nothing after the
                    // equals sign.
                    sb.append(key).append(
                            "=")
                            .append(headerMap.get(key) == null ? ""
                                    : headerMap.get(key));
                }
            }

            Map<String, String> parameterMap = option.getParameters();
            List<String> parameterKeys = new ArrayList<>();
            if (parameterMap.size() > 0) {

                parameterKeys.addAll(parameterMap.keySet());
                Collections.sort(parameterKeys);

                for (String key : parameterKeys) {
                    // Language keys are skipped, so changing the language does not change the
                    // signature.
                    if ("lang".equals(key) || "language".equals(key)) continue;
                    sb.append(key).append(
                            "=")
                            .append(parameterMap.get(key) == null ? ""
                                    : parameterMap.get(key));
                }
            }

            String signature = null;
            try {
                // On DigestException the stack trace is printed and null is returned, which then
                // becomes the x-signature header value.
                signature = DigestUtil.digest(sb.toString());
            } catch (DigestException e) {
                e.printStackTrace();
            }
            return signature;
        }

        @Override
        public TaskOption apply() {
            // Overrides must be applied first because the signature reads the final method.
            super.apply();
            com.bravimex.weatherlive.core.location.NetworkConfig config
                    = com.bravimex.weatherlive.core.location.NetworkConfig.getInstance();
            addHeader("x-uuid", HashUtil.hash(config.getUuidUu() + config.getUuidId()));
            addHeader("x-timestamp", String.valueOf(System.currentTimeMillis()));
            addHeader("x-token", config.getToken());
            // Must come last: the signature covers the three headers added just above, and its
            // argument is computed before x-signature exists.
            addHeader("x-signature", signature(this));
            return this;
        }
    }
}
