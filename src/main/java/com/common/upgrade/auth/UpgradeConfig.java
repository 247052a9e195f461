/*
 * Holds the upgrade settings in one process-wide map keyed by fixed preference names, mirrored to
 * a private SharedPreferences file. init must run before loadFromPrefs or saveToPrefs, because
 * both dereference the context reference that init creates. init loads stored values, then
 * overwrites scheme, method, application and app key with defaults taken from the context. Other
 * classes read and write the map through the getters and setters, and saveToPrefs writes all keys
 * back together.
 */
package com.common.upgrade.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.common.upgrade.jwt.net.ApiRequest;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UpgradeConfig {
    private static final String PREFS_NAME = "com_bravimex_common_configuration";
    private static final String PARAM_KEY_SCHEME = "key_scheme";
    private static final String PARAM_KEY_AUTHORITY = "key_authority";
    private static final String PARAM_KEY_METHOD = "key_method";
    private static final String PARAM_KEY_PATH_WHITELIST = "key_path_whitelist";
    private static final String PARAM_KEY_PATH_UUID = "key_path_uuid";
    private static final String PARAM_KEY_TOKEN = "key_token";
    private static final String PARAM_KEY_APPLICATION = "key_param_application";
    private static final String PARAM_KEY_APPKEY = "key_param_app_key";
    private static final String EMPTY = "";

    /**
     * ConcurrentHashMap rejects null values, so passing null to any setter throws
     * NullPointerException.
     */
    private Map<String, String> params = new ConcurrentHashMap<>();

    /**
     * Holds the context without keeping it alive. Once it has been collected, loadFromPrefs and
     * saveToPrefs do nothing.
     */
    private WeakReference<Context> contextRef;

    private UpgradeConfig() {
    }

    public static UpgradeConfig getInstance() {
        return UpgradeConfig.ConfigHolder.instance;
    }

    /**
     * Loading runs first so the defaults below replace the stored scheme, method, application and
     * app key. Authority, both paths and the token keep their stored values.
     */
    public void init(Context context) {
        contextRef = new WeakReference<>(context);

        loadFromPrefs();

        // default configuration
        setScheme(ApiRequest.Scheme.HTTPS);
        setMethod(ApiRequest.HttpMethod.POST);
        setApplication(context.getPackageName());
        setAppKey(AppKeyUtils.getAppKey(context));
    }

    public void setMethod(ApiRequest.HttpMethod method) {
        params.put(PARAM_KEY_METHOD, method.value());
    }

    public void setScheme(ApiRequest.Scheme scheme) {
        params.put(PARAM_KEY_SCHEME, scheme.value());
    }

    public void setAppKey(String appKey) {
        params.put(PARAM_KEY_APPKEY, appKey);
    }

    public String getApplication() {
        return params.get(PARAM_KEY_APPLICATION);
    }

    public String getAppKey() {
        return params.get(PARAM_KEY_APPKEY);
    }


    public void setApplication(String application) {
        params.put(PARAM_KEY_APPLICATION, application);
    }

    public String getAuthority() {
        return params.get(PARAM_KEY_AUTHORITY);
    }

    public void setAuthority(String authority) {
        params.put(PARAM_KEY_AUTHORITY, authority);
    }

    public void setToken(String token) {
        params.put(PARAM_KEY_TOKEN, token);
    }

    /**
     * Empty or POST's value maps to POST, and any other string maps to GET, so an unknown stored
     * value still yields a valid method.
     */
    public ApiRequest.HttpMethod getMethod() {
        String method = params.get(PARAM_KEY_METHOD);
        if (TextUtils.isEmpty(method) || method.equals(ApiRequest.HttpMethod.POST.value())) {
            return ApiRequest.HttpMethod.POST;
        }
        return ApiRequest.HttpMethod.GET;
    }

    public void setPathUuid(String pathUuid) {
        params.put(PARAM_KEY_PATH_UUID, pathUuid);
    }

    /**
     * Same rule as getMethod: empty or HTTPS's value gives HTTPS, and anything else gives HTTP.
     */
    public ApiRequest.Scheme getScheme() {
        String scheme = params.get(PARAM_KEY_SCHEME);
        if (TextUtils.isEmpty(scheme) || scheme.equals(ApiRequest.Scheme.HTTPS.value())) {
            return ApiRequest.Scheme.HTTPS;
        }
        return ApiRequest.Scheme.HTTP;
    }

    public void setPathWhitelist(String pathWhitelist) {
        params.put(PARAM_KEY_PATH_WHITELIST, pathWhitelist);
    }

    public String getToken() {
        return params.get(PARAM_KEY_TOKEN);
    }

    public String getPathUuid() {
        return params.get(PARAM_KEY_PATH_UUID);
    }

    public String getPathWhitelist() {
        return params.get(PARAM_KEY_PATH_WHITELIST);
    }

    /**
     * Replaces the map with the stored values. Scheme and method default to "https" and "post",
     * and every other key defaults to an empty string, so no key is missing afterwards.
     */
    public void loadFromPrefs() {
        Context context = contextRef.get();
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String schemeStr = sp.getString(PARAM_KEY_SCHEME, "https");
            String authorityStr = sp.getString(PARAM_KEY_AUTHORITY, EMPTY);
            String methodStr = sp.getString(PARAM_KEY_METHOD, "post");
            String whiteList = sp.getString(PARAM_KEY_PATH_WHITELIST, EMPTY);
            String uuidPath = sp.getString(PARAM_KEY_PATH_UUID, EMPTY);
            String token = sp.getString(PARAM_KEY_TOKEN, EMPTY);
            String application = sp.getString(PARAM_KEY_APPLICATION, EMPTY);
            String appKey = sp.getString(PARAM_KEY_APPKEY, EMPTY);

            // Clearing also drops any key outside these eight that a caller may have put.
            params.clear();
            params.put(PARAM_KEY_SCHEME, schemeStr);
            params.put(PARAM_KEY_AUTHORITY, authorityStr);
            params.put(PARAM_KEY_METHOD, methodStr);
            params.put(PARAM_KEY_PATH_WHITELIST, whiteList);
            params.put(PARAM_KEY_PATH_UUID, uuidPath);
            params.put(PARAM_KEY_TOKEN, token);
            params.put(PARAM_KEY_APPLICATION, application);
            params.put(PARAM_KEY_APPKEY, appKey);

        }
    }

    /**
     * Writes all eight keys in one editor, and apply commits them in the background. A key absent
     * from the map is passed as null, which SharedPreferences treats as removing that key.
     */
    public void saveToPrefs() {
        Context context = contextRef.get();
        if (context != null) {
            String scheme = params.get(PARAM_KEY_SCHEME);
            String authority = params.get(PARAM_KEY_AUTHORITY);
            String method = params.get(PARAM_KEY_METHOD);
            String pathWhitelist = params.get(PARAM_KEY_PATH_WHITELIST);
            String pathUuid = params.get(PARAM_KEY_PATH_UUID);
            String token = params.get(PARAM_KEY_TOKEN);
            String application = params.get(PARAM_KEY_APPLICATION);
            String appKey = params.get(PARAM_KEY_APPKEY);

            SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(PARAM_KEY_SCHEME, scheme);
            editor.putString(PARAM_KEY_AUTHORITY, authority);
            editor.putString(PARAM_KEY_METHOD, method);
            editor.putString(PARAM_KEY_PATH_WHITELIST, pathWhitelist);
            editor.putString(PARAM_KEY_PATH_UUID, pathUuid);
            editor.putString(PARAM_KEY_TOKEN, token);
            editor.putString(PARAM_KEY_APPLICATION, application);
            editor.putString(PARAM_KEY_APPKEY, appKey);
            editor.apply();
        }
    }

    /**
     * Lazily creates the single instance on the first getInstance call.
     */
    private static class ConfigHolder {
        private static UpgradeConfig instance = new UpgradeConfig();
    }
}
