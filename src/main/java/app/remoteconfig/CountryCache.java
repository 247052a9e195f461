/*
 * Resolves the device's country code and caches it in the "local_info" preferences. Waiting
 * listeners are served with the same one-result-per-listener pattern as ConfigCache.
 * requestCountry first honours a debug override. Otherwise loadCountry answers from a fresh stored
 * code or starts a CountryLookupTask whose result arrives in onResult. When no lookup is possible
 * or it returns nothing, the stored code is tried first, then a region derived from the build,
 * then an empty invalid result.
 */
package app.remoteconfig;

import app.netconfig.BaseHttpTask;
import app.netconfig.CountryLookupTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

public class CountryCache extends BaseCache implements BaseHttpTask.Callback {
    private static CountryCache instance;
    private ArrayList<CountryListener> pendingListeners = new ArrayList<>();

    protected CountryCache(Context context) {
        super(context);
    }

    private void saveCountry(String country) {
        if (!TextUtils.isEmpty(country)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("country_id", country);
            // Stamps the save time so isCacheExpired measures freshness from this lookup.
            editor.putLong("last_update_time", System.currentTimeMillis());
            editor.apply();
        }
    }

    private void notifyListeners(String country, LoadSource loadSource) {
        if (cancelled) {
            return;
        }
        // The same snapshot-and-clear step as in ConfigCache: each listener is notified once, and
        // later registrations wait for the next result.
        ArrayList<CountryListener> oldListeners = new ArrayList<>();
        synchronized (lock) {
            oldListeners.addAll(pendingListeners);
            pendingListeners.clear();
        }

        for (CountryListener listener : oldListeners) {
            if (listener != null) {
                listener.onResult(country, loadSource);
            }
        }
        oldListeners.clear();
    }

    public static void requestCountry(Context context, CountryListener listener) {
        if (null == listener) return;
        String country = getDebugCountry(context);
        if (TextUtils.isEmpty(country)) {
            instance = getInstance(context, listener);
            instance.loadCountry();
        } else {
            // A debug country bypasses the singleton and the cache and goes straight to this
            // listener as fromCache.
            listener.onResult(country, LoadSource.fromCache);
        }
    }

    // Builds whose internal version contains "CN_SUG" fall back to the "CN" region
    private static String getRegionFromBuild() {
        String region = "";
        // When the property is not set, the default is returned, which holds no match and gives an
        // empty region.
        String internalBuild = getSystemProperty("ro.internal.build.version", "examplevendor");
        // Upper-casing with a fixed English locale makes the match case-insensitive on any device
        // locale, so "v2.cn_sug.1" also yields "CN".
        String upperCase = internalBuild.toUpperCase(Locale.ENGLISH);
        int pos = upperCase.indexOf("CN_SUG");
        if (pos != -1) {
            region = "CN";
        }
        return region;
    }

    public static String getDebugCountry(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("local_info", Context.MODE_PRIVATE);
        return prefs.getString("debug_country_id","");
    }

    protected static synchronized CountryCache getInstance(Context context, CountryListener listener) {
        synchronized (lock) {
            if (instance == null) {
                instance = new CountryCache(context);
            }
            if (listener != null) {
                instance.pendingListeners.add(listener);
            }
            return instance;
        }
    }

    private void loadCountry() {
        String country = prefs.getString("country_id", "");
        if (TextUtils.isEmpty(country)) {
            if (!BaseCache.isNetworkAvailable(context)) {
                String region = getRegionFromBuild();
                if (TextUtils.isEmpty(region)) {
                    // The empty region is passed on, so listeners get an empty string with
                    // invalid, not null.
                    notifyListeners(region,LoadSource.invalid);
                } else {
                    notifyListeners(region,LoadSource.fromCache);
                }
            } else {
                requestRemoteCountry();
            }
        } else {
            if (isCacheExpired()) {
                if (!BaseCache.isNetworkAvailable(context)) {
                    // Offline, an expired code is still delivered but marked fromCacheTimeout.
                    notifyListeners(country,LoadSource.fromCacheTimeout);
                } else {
                    requestRemoteCountry();
                }
            } else {
                notifyListeners(country,LoadSource.fromCache);
            }
        }
    }


    public static void setUpdateInterval(Context context, long millis){
        // Both branches write the "local_info" file that isCacheExpired reads, so the interval
        // applies even before the first request.
        if(null != instance&&null!=instance.prefs) {
            instance.prefs.edit().putLong("update_data_dur",millis).apply();
        } else {
            context.getSharedPreferences("local_info", Context.MODE_PRIVATE).edit().putLong("update_data_dur",millis).apply();
        }
    }

    private void requestRemoteCountry(){
        // At most one lookup runs at a time, and listeners added meanwhile are served by its
        // result.
        if (request == null) {
            request = new CountryLookupTask("https://cdn.config-host.example/config/ip2local/ip2localUrl.json", this);
            request.executeOnThreadPool();
        }
    }

    @Override
    protected String getPrefsName() {
        return "local_info";
    }

    @Override
    public void onResult(String country) {
        if (cancelled) {
            return;
        }
        // The stored code is read first so it can stand in if this lookup came back empty.
        String cache = prefs.getString("country_id", "");
        // Clearing the task lets a later loadCountry start a fresh lookup.
        request = null;
        if (!TextUtils.isEmpty(country)) {
            saveCountry(country);
            notifyListeners(country,LoadSource.fromNetwork);
        } else {
            if(!TextUtils.isEmpty(cache)) {
                notifyListeners(cache,LoadSource.fromCacheTimeout);
            } else {
                String region = getRegionFromBuild();
                if (TextUtils.isEmpty(region)) {
                    notifyListeners(region,LoadSource.invalid);
                } else {
                    notifyListeners(region,LoadSource.fromCache);
                }
            }
        }
    }

    public interface CountryListener {
        void onResult(String country, LoadSource loadSource);
    }
}
