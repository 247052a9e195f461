/*
 * Supplies the shared machinery for caches kept in a per-subclass SharedPreferences file. It
 * offers device and build probes read through the hidden SystemProperties class, a network check
 * and an expiry test. Subclasses name their file through getPrefsName, which the constructor
 * calls. Each subclass stamps "last_update_time", and isCacheExpired compares that stamp against
 * the "update_data_dur" interval. The static lock is one object shared by every subclass, and
 * LoadSource labels where a delivered result came from.
 */
package app.remoteconfig;

import app.netconfig.BaseHttpTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class BaseCache {
    public static boolean enabled;
    /**
     * One monitor for all subclasses, so listener registration and draining in ConfigCache and
     * CountryCache contend on the same lock.
     */
    protected static Object lock = new Object();
    protected Context context;
    /**
     * The in-flight HTTP task, or null when none is running; subclasses check it before starting
     * another fetch.
     */
    protected BaseHttpTask request;
    /**
     * When true, subclasses drop fetch results and skip notifying listeners.
     */
    protected boolean cancelled;
    protected SharedPreferences prefs;

    protected BaseCache(Context context) {
        this.context = context.getApplicationContext();
        cancelled = false;
        // getPrefsName is abstract and is called here during construction, so an override must not
        // depend on subclass fields.
        prefs = this.context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
    }

    public static String getBrand() {
        String brand = getSystemProperty("ro.real.brand", "");
        if (brand == null || brand.isEmpty()) {
            brand = Build.BRAND;
        }
        return brand;
    }

    /**
     * The ID is parsed as hexadecimal, so an ID ending in "00000010" yields 16, and the 8-digit
     * cap keeps the value between 0 and 4294967295. An empty ID returns 0.
     */
    public static long getDeviceId(Context context) {
        long id = 0;
        String androidID = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidID)) {
            // Use only the last 8 hex digits of the Android ID
            if (androidID.length() > 8) {
                androidID = androidID.substring(androidID.length() - 8, androidID.length());
            }
            id = Long.parseLong(androidID, 16);
        }
        return id;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr != null) {
            NetworkInfo network = connMgr.getActiveNetworkInfo();
            // An active network that exists but is not connected still counts as unavailable.
            return (network != null && network.isAvailable() && network.isConnected());
        }
        return false;
    }

    public static boolean isInternalBuild() {

        String internalVersion = getSystemProperty("ro.internal.build.version", "");
        boolean isInternalBuild = false;

        if (internalVersion != null) {
            // Any non-empty value marks an internal build; a failed lookup (null) leaves it false.
            isInternalBuild = !internalVersion.isEmpty();
        }

        return isInternalBuild;
    }

    /**
     * Calls android.os.SystemProperties.get(key, def) through reflection. Any reflection failure
     * is printed and null is returned, so callers must handle null as well as the default.
     */
    public static String getSystemProperty(String key, String def) {
        String value = null;

        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            value = (String)get.invoke(systemProperties, key, def);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return value;
    }

    protected boolean isCacheExpired() {
        // Three days in milliseconds is 259,200,000, which fits in an int.
        int defaultUpdateDur = 3 * 24 * 60 * 60 * 1000;
        long updateDur = prefs.getLong("update_data_dur", defaultUpdateDur);
        long lastUpdateTime = prefs.getLong("last_update_time", 0);
        long now = System.currentTimeMillis();
        // With no stamp stored, lastUpdateTime is 0, so any current time exceeds the 3-day default
        // and the cache reads as expired.
        return (now - lastUpdateTime) > updateDur;
    }

    protected abstract String getPrefsName();

    /**
     * fromNetwork follows a successful fetch. fromCacheTimeout means a stored value stands in
     * because fetching was not possible or returned nothing. invalid means no usable value, and
     * fromCache covers other usable values.
     */
    public  enum LoadSource {
        fromCache,
        fromNetwork,
        fromCacheTimeout,
        invalid
    }
}
