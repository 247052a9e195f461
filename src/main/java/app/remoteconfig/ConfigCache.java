/*
 * Builds a typed config object from parameter JSON that is fetched for the device's country and
 * kept in the "networkConfigs" preferences. A request registers a listener on the singleton and
 * calls load. load either answers from a fresh stored copy or first asks CountryCache for the
 * country, then starts a ConfigFetchTask whose result comes back through onResult. Every outcome
 * funnels into notifyListeners, which hands each waiting listener one result built by buildConfig
 * through reflection onto configClass setters. A fetch already in flight is reused, so callers
 * arriving meanwhile share its result.
 */
package app.remoteconfig;

import app.netconfig.BaseHttpTask;
import app.netconfig.ConfigFetchTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravimex.configelment.BaseElement;
import com.bravimex.configelment.BooleanElement;
import com.bravimex.configelment.DoubleElement;
import com.bravimex.configelment.IntElement;
import com.bravimex.configelment.LongElement;
import com.bravimex.configelment.StringElement;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigCache extends BaseCache implements BaseHttpTask.Callback {
    private static ConfigCache instance;
    /**
     * Listeners waiting for the next result, guarded by the shared lock; each is removed once
     * notified.
     */
    private ArrayList<ConfigListener> pendingListeners = new ArrayList<>();
    private Class<?> configClass;

    protected ConfigCache(Context context, Class<?> configClass) {
        super(context);
        this.configClass = configClass;
    }

    private void saveData(String data) {
        if (!TextUtils.isEmpty(data)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("data", data);
            // isCacheExpired compares against this timestamp, so every successful save restarts
            // the expiry window.
            editor.putLong("last_update_time", System.currentTimeMillis());
            editor.apply();
        }
    }

    private void notifyListeners(Object data, LoadSource loadSource) {
        if (cancelled) {
            return;
        }
		// A failed config build yields null, which is reported as invalid whatever source was
		// passed.
		if(data == null) {
			loadSource = LoadSource.invalid;
		}
        // Copying and clearing under the lock, then calling listeners outside it, gives each
        // listener exactly one result. Any listener added during the callbacks waits for the next
        // result.
        ArrayList<ConfigListener> oldListeners = new ArrayList<>();
        synchronized (lock) {
            oldListeners.addAll(pendingListeners);
            pendingListeners.clear();
        }

        for (ConfigListener listener : oldListeners) {
            if (listener != null) {
                listener.onResult(data, loadSource);
            }
        }
        oldListeners.clear();
    }

    private boolean fetchRemote(String country){
        if (BaseCache.isNetworkAvailable(context)) {
            // When a fetch is already running, the new listener stays pending and is served by
            // that fetch's result.
            if (request == null) {
                request = new ConfigFetchTask(context, "https://cdn.config-host.example", country, this);
                request.executeOnThreadPool();
            }
        } else {
            // Offline, the stored data is delivered instead of waiting for a network.
            fallbackToCache();
        }
        return false;
    }

    /**
     * Only the first call's configClass is used; later calls reuse the existing instance and just
     * add their listener.
     */
    public static ConfigCache getInstance(Context context, Class<?> configClass, ConfigListener listener) {
        synchronized (lock) {
            if (instance == null) {
                instance = new ConfigCache(context, configClass);
            }
            if (listener != null) {
                instance.pendingListeners.add(listener);
            }
            return instance;
        }
    }

    @Override
    protected String getPrefsName() {
        return "networkConfigs";
    }

    /**
     * Expects a JSON array of objects, each keyed by its "param" string, so
     * [{"param":"timeout",...}] maps "timeout" to that object. A repeated param keeps the last
     * one, and a parse error keeps the entries read before it.
     */
    private HashMap<String, JSONObject> parseCachedParams() {
        HashMap<String, JSONObject> result = new HashMap<>();
        String cache = prefs.getString("data","");
        if(cache.isEmpty()) return result;
        try {
            JSONArray all = new JSONArray(cache);
            for(int i = 0;i < all.length();i++) {
                JSONObject item = all.getJSONObject(i);
                String key = item.getString("param");
                result.put(key,item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void load() {
        String data = prefs.getString("data","");
        // A fetch is needed when nothing is stored or the stored copy has passed the update
        // interval.
        if (TextUtils.isEmpty(data) || isCacheExpired()) {
            CountryCache.requestCountry(context, new CountryCache.CountryListener() {
                @Override
                public void onResult(String country, LoadSource loadSource) {
                    switch (loadSource) {
                        case invalid:
                            // Without a country no fetch is attempted, and config listeners are
                            // told there is no result.
                            notifyListeners(null, LoadSource.invalid);
                            break;
                        case fromCache:
                        case fromNetwork:
                        case fromCacheTimeout:
                            fetchRemote(country);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        else {
            notifyListeners(buildConfig(), LoadSource.fromCache);
        }
    }

    public static void request(Context context, Class<?> configClass, ConfigListener listener) {
        // A null listener returns before any instance is created or loaded.
        if (null == listener) return;
        instance = getInstance(context, configClass, listener);
        instance.load();
    }


    private void fallbackToCache() {
        String data = prefs.getString("data","");
        if (TextUtils.isEmpty(data)) {
            notifyListeners(null, LoadSource.invalid);
        } else  {
            notifyListeners(buildConfig(),LoadSource.fromCacheTimeout);
        }
    }

    // Turns a field name into its setter name by upper-casing the first ASCII letter
    private String toSetterName(String name) {
        // For example, "timeout" becomes "setTimeout", since 't' - 'a' + 'A' is 'T'.
        byte[] bytes = name.getBytes();
        bytes[0] = (byte)((bytes[0]-'a')+'A');
        return "set" + new String(bytes);
    }

    public static void setUpdateInterval(Context context, long millis){
        if(null != instance&&null!=instance.prefs) {
            // Both branches write the same "networkConfigs" file, so an interval set before the
            // first request still governs the next expiry check.
            instance.prefs.edit().putLong("update_data_dur",millis).apply();
        } else {
            context.getSharedPreferences("networkConfigs", Context.MODE_PRIVATE).edit().putLong("update_data_dur", millis).apply();
        }
    }

    @Override
    public void onResult(final String data) {
        boolean notFound404 =false;
        if(null != request) {
           // The not-found flag is read before request is cleared, because clearing request is
           // what lets the next fetchRemote start a new task.
           notFound404 = request.isNotFound();
        }
        request = null;
        if (cancelled) {
            return;
        }
        if (TextUtils.isEmpty(data)) {
            // An empty body with not-found status is reported as having no config, and the stored
            // copy is not offered. Other empty results fall back to the stored copy.
            if(notFound404) {
                notifyListeners(null,LoadSource.invalid);
                // A 404 clears the stored data.
                prefs.edit().remove("data").apply();
            } else
                fallbackToCache();
        } else {
            saveData(data);
            // buildConfig reads the data back from preferences, and apply updates the in-memory
            // copy at once, so the new data is what gets built.
            notifyListeners(buildConfig(),LoadSource.fromNetwork);
        }
    }

    /**
     * Requires configClass to have an accessible no-argument constructor. Each field of a
     * supported element type also needs a public setter named set plus the capitalised field name,
     * taking that type.
     */
    public Object buildConfig() {
        Object config = null;
        HashMap<String, JSONObject> params = parseCachedParams();
        // The stored "is_use_gray_value" flag is passed unchanged to every element's fromJson.
        boolean isUseGrayValue = prefs.getBoolean("is_use_gray_value", false);
        try {
            Object newConfig = configClass.newInstance();
            Field[] fields = configClass.getDeclaredFields();
            for (Field field : fields) {
                BaseElement element = null;
                Class<?> elemClass = null;
                // For a plain class type this string is "class " followed by the fully qualified
                // name, which the comparisons below match exactly; fields of other types are
                // skipped.
                String classString = field.getGenericType().toString();
                JSONObject param = params.get(field.getName());
                if (null == param) continue;
                if (classString.equals("class com.bravimex.configelment.StringElement")) {
                    element = StringElement.fromJson(param, isUseGrayValue);
                    elemClass = StringElement.class;
                } else if (classString.equals("class com.bravimex.configelment.BooleanElement")) {
                    element = BooleanElement.fromJson(param,isUseGrayValue);
                    elemClass = BooleanElement.class;
                } else if (classString.equals("class com.bravimex.configelment.IntElement")) {
                    element = IntElement.fromJson(param,isUseGrayValue);
                    elemClass = IntElement.class;
                } else if (classString.equals("class com.bravimex.configelment.LongElement")) {
                    element = LongElement.fromJson(param,isUseGrayValue);
                    elemClass = LongElement.class;
                } else if (classString.equals("class com.bravimex.configelment.DoubleElement")) {
                    element = DoubleElement.fromJson(param,isUseGrayValue);
                    elemClass = DoubleElement.class;
                }
                if(null != element && null != elemClass) {
                    Method method = configClass.getMethod(toSetterName(field.getName()), elemClass);
                    method.invoke(newConfig, element);
                }
            }
            config = newConfig;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    public interface ConfigListener {
        void onResult(final Object data, LoadSource loadSource);
    }
}
