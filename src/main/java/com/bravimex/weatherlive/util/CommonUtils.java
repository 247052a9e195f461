/*
 * Static helpers shared across the app: they keep the current city, location time, update time and
 * refresh state in the default SharedPreferences, schedule or start the update and location job
 * services, and read and write the weather-used value through a settings content provider. The
 * save*, load* and clear* methods share the same preference keys, so a key renamed in one must
 * change in the others. checkLanguageChange calls the clear* methods to reset that state when the
 * locale changes. Each scheduled job has a fixed id, and cancelJob takes those ids back. Config
 * values come from ApeConfigParser first, with a system XML file as the fallback.
 */
package com.bravimex.weatherlive.util;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.remoteconfig.BaseCache;
import app.remoteconfig.parser.ApeConfigParser;

import com.bravimex.weatherlive.AutoUpdateJobService;
import com.bravimex.weatherlive.LocationUpdateJobService;
import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.ads.AdPrefs;
import com.bravimex.weatherlive.core.CityRequestManager;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.model.City;
import com.bravimex.weatherlive.location.SavedLocation;
import com.bravimex.weatherlive.services.HotCityUpdateJobService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CommonUtils {
    public static String appPackage = "com.bravimex.weatherlive";

    /**
     * Returns 0 on every call, so isLocationUnavailable reports true.
     */
    public static int getDefaultLocationState(Context context) {
        return 0;
    }

    /**
     * Works only when the country id equals one fixed id. It then replaces the city id and name
     * with the admin2 level if the admin2 id matches, or else with the admin1 level if that id
     * matches. Admin2 is checked first, and any other city is left untouched; the passed City is
     * changed in place.
     */
    public static void normalizeCityInfo(City city) {
        if ("23424759".equals(city.getCountryId())) {
            if ("23706470".equals(city.getAdmin2Id())) {
                city.setCityId(city.getAdmin2Id());
                city.setName(city.getAdmin2());
            } else if ("2344791".equals(city.getAdmin1Id())) {
                city.setCityId(city.getAdmin1Id());
                city.setName(city.getAdmin1());
            }
        }
    }

    /**
     * Writes all fourteen City fields under cityinfo_* keys. commit blocks until the write is
     * done. loadCityInfo and clearCityInfo use the same key set, so a new City field has to be
     * added to all three.
     */
    public static void saveCityInfo(Context context, City city) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("cityinfo_id", city.getCityId());
        editor.putString("cityinfo_mSourceType", city.getSourceType());
        editor.putString("cityinfo_name", city.getName());
        editor.putString("cityinfo_country", city.getCountry());
        editor.putString("cityinfo_countryID", city.getCountryId());
        editor.putString("cityinfo_countryCode", city.getCountryCode());
        editor.putString("cityinfo_admin1", city.getAdmin1());
        editor.putString("cityinfo_admin1ID", city.getAdmin1Id());
        editor.putString("cityinfo_admin2", city.getAdmin2());
        editor.putString("cityinfo_admin2ID", city.getAdmin2Id());
        editor.putString("cityinfo_admin3", city.getAdmin3());
        editor.putString("cityinfo_admin3ID", city.getAdmin3Id());
        editor.putString("cityinfo_latitude", city.getLatitude());
        editor.putString("cityinfo_longitude", city.getLongitude());
        editor.commit();
    }

    public static void saveLocationTime(Context context, long time) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("location_time", time);
        editor.commit();
    }

    public static void saveNeedLocation(Context context, boolean bNeed) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("need_location", bNeed);
        editor.commit();
    }

    public static void saveNeedUpdate(Context context, boolean bNeed) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("need_update", bNeed);
        editor.commit();
    }

    /**
     * Marking refresh as done (false) also stamps refresh_time with the current time, which starts
     * the ten-minute window read by isWeatherRefreshNeeded. Marking it as needed leaves the old
     * stamp in place.
     */
    public static void saveRefreshNeed(Context context, boolean bNeed) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        if (!bNeed) {
            editor.putLong("refresh_time", System.currentTimeMillis());
        }
        editor.putBoolean("refresh_need", bNeed);
        editor.commit();
    }

    public static void saveUpdateTime(Context context, long time) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("update_time", time);
        editor.commit();
    }

    /**
     * The window must draw the system bar backgrounds for setNavigationBarColor to take effect, so
     * the flag is added before the color is set.
     */
    public static void setNavigationBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(activity.getResources().getColor(R.color.transparent));
    }

    /**
     * Acts only on Android 8.0 (O) and later. It toggles just the light-navigation-bar bit and
     * keeps every other system UI flag already set on the decor view.
     */
    public static void setLightNavigationBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final View view = activity.getWindow().getDecorView();
            if (view != null) {
                int vis = view.getSystemUiVisibility();
                if (light) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
                view.setSystemUiVisibility(vis);
            }
        }
    }

    /**
     * Upserts weather_used into the provider's first row. The first row's _id is read; when there
     * is no cursor or no row, a new row is inserted, otherwise that row is updated by _id. On
     * success the settings-changed action is broadcast. Insert errors are caught and give false,
     * but errors from update are not caught here.
     */
    public static boolean setWeatherUsed(Context context, int used) {
        long startTime = System.currentTimeMillis();
        Uri settingsUri = Uri.parse("content://com.bravimex.weather3.settings.provider/settings");
        ContentValues values = new ContentValues();
        values.put("weather_used", used);
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(settingsUri, null, null, null, null);
        int id = -1;
        if (c != null) {
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    id = c.getInt(c.getColumnIndex("_id"));
                }
            }
            c.close();
        }

        boolean success = false;
        // id stays -1 when the query returned no cursor, no rows, or the cursor could not move to
        // the first row.
        if (id == -1) {
            try {
                Uri uri = cr.insert(settingsUri, values);
                success = (uri != null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String where = "_id=" + id;
            success = cr.update(settingsUri, values, where, null) > 0;
        }

        if (success) {
            Intent intent = new Intent();
            intent.setAction("android.ape.weather.setting.changed");
            context.sendBroadcast(intent);
        }

        long dur = System.currentTimeMillis() - startTime;
        AppLog.debug("CommonUtils", "[setWeatherUsed]" + ", dur:" + dur);
        // Returns false when the insert or update failed.
        return success;
    }

    /**
     * Schedules a one-off AutoUpdateJobService job under id 1003 that runs once any network is up.
     * A non-empty city id is passed as the default_id extra. Scheduling again under the same id
     * replaces the pending job.
     */
    public static void scheduleAutoUpdateWithId(Context context, String id) {
        AppLog.debug("CommonUtils", "startAutoUpdateServceWithId");

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            JobInfo.Builder builder = new JobInfo.Builder(1003,
                    new ComponentName(context, AutoUpdateJobService.class));
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            if (!TextUtils.isEmpty(id)) {
                PersistableBundle bundle = new PersistableBundle();
                bundle.putString("default_id", id);
                builder.setExtras(bundle);
            }
            builder.setPersisted(true);
            scheduler.schedule(builder.build());
        }
    }

    /**
     * Schedules the periodic auto-update job under id 1001 at the interval from
     * AdPrefs.getAutoUpdateDuration. It persists across reboots and replaces any job already held
     * under that id.
     */
    public static void scheduleAutoUpdate(Context context) {
        AppLog.debug("CommonUtils", "startAutoUpdateService");

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            JobInfo.Builder builder = new JobInfo.Builder(1001,
                    new ComponentName(context, AutoUpdateJobService.class));
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            builder.setPeriodic(AdPrefs.getAutoUpdateDuration(context));
            builder.setPersisted(true);
            scheduler.schedule(builder.build());
        }
    }

    /**
     * Starts AutoUpdateJobService directly as a service, not through JobScheduler. With a
     * non-empty id, the intent carries the DEFAULT_CITY action and the same default_id key that
     * scheduleAutoUpdateWithId puts in its job extras.
     */
    public static void startAutoUpdateForCity(Context context, String id) {
        Intent intent = new Intent(context, AutoUpdateJobService.class);
        if (!TextUtils.isEmpty(id)) {
            intent.setAction("com.bravimex.weatherlive.DEFAULT_CITY");
            intent.putExtra("default_id", id);
        }
        context.startService(intent);
    }

    public static void startHotCityUpdate(Context context) {
        context.startService(new Intent(context, HotCityUpdateJobService.class));
    }

    public static void startLocationService(Context context, boolean manualLocated) {
        Intent intent = new Intent(context, LocationUpdateJobService.class);
        // Both extras are set only for a manual request, so a non-manual start sends a plain
        // intent.
        if (manualLocated) {
            intent.putExtra("extra_located_manual", manualLocated);
            intent.putExtra("extra_located_foreground", true);
        }
        context.startService(intent);
    }

    /**
     * One-off hot city job under id 1006, with no period and no extras.
     */
    public static void scheduleHotCityUpdate(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            JobInfo.Builder builder = new JobInfo.Builder(1006,
                    new ComponentName(context, HotCityUpdateJobService.class));
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            builder.setPersisted(true);
            scheduler.schedule(builder.build());
        }
    }

    /**
     * Periodic location job under id 1002. It shares the auto-update interval with
     * scheduleAutoUpdate.
     */
    public static void scheduleLocationUpdate(Context context) {
        AppLog.info("CommonUtils", "startLocationService");
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            JobInfo.Builder builder = new JobInfo.Builder(1002,
                    new ComponentName(context, LocationUpdateJobService.class));
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            builder.setPersisted(true);
            builder.setPeriodic(AdPrefs.getAutoUpdateDuration(context));
            scheduler.schedule(builder.build());
        }
    }

    /**
     * One-off location job under id 1004, which is separate from the periodic 1002, so both can be
     * pending at once. Here the manual mode goes into extra_located_manual as an int.
     */
    public static void scheduleOneShotLocation(Context context, int manualMode) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            JobInfo.Builder builder = new JobInfo.Builder(1004,
                    new ComponentName(context, LocationUpdateJobService.class));
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            PersistableBundle bundle = new PersistableBundle();
            bundle.putInt("extra_located_manual", manualMode);
            builder.setExtras(bundle);
            builder.setPersisted(true);
            scheduler.schedule(builder.build());
        }
    }

    public static void stopLocationService(Context context) {
        context.stopService(new Intent(context, LocationUpdateJobService.class));
    }

    /**
     * Example: a refresh_time that was never saved reads as 0, so the difference is the whole
     * current epoch time and the result is true. After saveRefreshNeed(false) five minutes ago,
     * the difference is about 300000, so the stored refresh_need (false) is returned. Math.abs
     * makes a clock set back by more than ten minutes count as elapsed too.
     */
    public static boolean isWeatherRefreshNeeded(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean bRefreshNeed = sp.getBoolean("refresh_need", false);
        long refreshTime = sp.getLong("refresh_time", 0);
        long difTime = Math.abs(System.currentTimeMillis() - refreshTime);

        // refresh anyway once ten minutes have passed since the last refresh
        return difTime > 600000L ? true : bRefreshNeed;
    }

    /**
     * Takes one of the fixed ids used by the schedule methods. Cancelling an id with no pending
     * job does nothing.
     */
    public static void cancelJob(Context context, int id) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.cancel(id);
        }
    }

    /**
     * True on every call, since getDefaultLocationState returns 0.
     */
    public static boolean isLocationUnavailable(Context context) {
        return getDefaultLocationState(context) == 0;
    }

    /**
     * Masks uiMode to its night bits, so the result follows the current configuration's night
     * mode.
     */
    public static boolean isDarkMode(Context context) {
        int uiMode = context.getResources().getConfiguration().uiMode;
        return (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Registers a receiver of broadcasts that are not only the system's, with the export flag (Context.RECEIVER_EXPORTED
     * or RECEIVER_NOT_EXPORTED) that Android 13 and later take; targeting Android 14, leaving it out throws.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int exportFlag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, exportFlag);
        } else {
            // On versions before Android 13, exportFlag is dropped.
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Uses the application context for ConnectivityManager. With no active network the result is
     * false; otherwise it is the active network's availability, which does not require the
     * CONNECTED state that isWifiConnected checks.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            return netInfo.isAvailable();
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getState() == NetworkInfo.State.CONNECTED
                && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Compares Locale.getDefault().toString(), for example en_US, with the language stored at the
     * last change. On a first run the stored value is empty, so the reset runs once. The new
     * language is stored only after every clear step, so if the process stops midway, the reset
     * runs again on the next call.
     */
    public static void checkLanguageChange(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String lastLang = sp.getString("update_language", "");
        String language = Locale.getDefault().toString();
        AppLog.debug("CommonUtils", "checkLanguage, lastLang:" + lastLang + ", currentLang:" + language);
        if (!language.equals(lastLang)) {
            // clear location time
            clearLocationTime(context);

            // clear update time
            clearUpdateTime(context);

            // clear refresh state
            clearRefreshState(context);

            // clear city info
            clearCityInfo(context);

            // clear SavedLocation
            SavedLocation.clear(context);

            CityRequestManager.getInstance().resetLanguage();

            // Update with the latest language
            sp.edit().putString("update_language", language).apply();
        }
    }

    /**
     * Closes the reader and logs any close error instead of throwing it, so the caller's return
     * value stands. A null reader is ignored.
     */
    private static void closeQuietly(FileReader closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Looks up value by type and name (key) among start tags in the system config file. A null
     * type matches type="default". A null key, a missing file or a parse error returns null.
     */
    public static String getSystemConfigValue(String type, String key) {
        // The reader is opened before the type and key checks, which is why the null-key path has
        // to close it itself.
        FileReader reader = null;
        File configFile = new File(Environment.getRootDirectory(), "etc/weather3_config.xml");
        try {
            reader = new FileReader(configFile);
        } catch (FileNotFoundException e) {
            AppLog.warn("CommonUtils", "Can't open " + Environment.getRootDirectory() + "/etc/weather3_config.xml");
            return null;
        }

        if (type == null) {
            type = "default";
        }

        if (key == null) {
            closeQuietly(reader);
            return null;
        }

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        String attType = parser.getAttributeValue(null, "type");
                        String attKey = parser.getAttributeValue(null, "name");
                        String attValue = parser.getAttributeValue(null, "value");
                        AppLog.debug("CommonUtils", "eventType = " + eventType + "; tagName = " + tag
                                + "; type = " + attType + "; name = " + attKey + "; value = " + attValue);

                            // Only the type and name attributes are compared, never the tag name,
                            // and the first matching start tag wins. The finally block still
                            // closes the reader on this return.
                            if (type.equals(attType) && key.equals(attKey)) {
                                return attValue;
                            }
                        break;
                }
                // next() also steps through text and end tags; only START_TAG events reach the
                // comparison.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            AppLog.debug("CommonUtils", "XmlPullParserException");
            e.printStackTrace();
        } catch (IOException e) {
            AppLog.debug("CommonUtils", "IOException");
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }

        return null;
    }

    /**
     * Asks ApeConfigParser for the key with an empty default. A null or empty result falls back to
     * getSystemConfigValue, the only place where type is used. A key found in neither source gives
     * null.
     */
    public static String getConfigValue(Context context, String type, String key) {
        ApeConfigParser configParser = new ApeConfigParser(context, "/etc/apps/ApeWeather3/config.xml");
        String result = configParser.getValue(key, "");
        AppLog.warn("CommonUtils", "ApeConfigParser: result = " + result);
        if (result == null || result.isEmpty()) {
            result = getSystemConfigValue(type, key);
        }
        return result;
    }

    /**
     * A non-empty ro.com.google.gmsversion system property returns true at once, without asking
     * Play Services.
     */
    public static boolean isGoogleServiceAvailable(Context context) {
        String sysPropVal = BaseCache.getSystemProperty("ro.com.google.gmsversion", "");
        if (!TextUtils.isEmpty(sysPropVal)) {
            return true;
        }

        GoogleApiAvailability services = GoogleApiAvailability.getInstance();
        // SERVICE_VERSION_UPDATE_REQUIRED is accepted too, so a device that needs a Play Services
        // update still reports true.
        if (services == null) {
            return false;
        }

        int status = services.isGooglePlayServicesAvailable(context);
        return status == ConnectionResult.SUCCESS || status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
    }

    /**
     * Reads the secure LOCATION_MODE setting, defaulting to 0 when it is missing.
     */
    public static int getLocationMode(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
    }

    /**
     * LOCATION_MODE_OFF is 0, the same as the default in getLocationMode, so a missing setting
     * counts as disabled.
     */
    public static boolean isLocationEnabled(Context context) {
        return getLocationMode(context) != Settings.Secure.LOCATION_MODE_OFF;
    }

    public static boolean isFeatureEnabled() {
        return false;
    }

    /**
     * Removes the fourteen keys that saveCityInfo writes. Afterwards loadCityInfo returns a City
     * with every field empty.
     */
    public static void clearCityInfo(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("cityinfo_id");
        editor.remove("cityinfo_mSourceType");
        editor.remove("cityinfo_name");
        editor.remove("cityinfo_country");
        editor.remove("cityinfo_countryID");
        editor.remove("cityinfo_countryCode");
        editor.remove("cityinfo_admin1");
        editor.remove("cityinfo_admin1ID");
        editor.remove("cityinfo_admin2");
        editor.remove("cityinfo_admin2ID");
        editor.remove("cityinfo_admin3");
        editor.remove("cityinfo_admin3ID");
        editor.remove("cityinfo_latitude");
        editor.remove("cityinfo_longitude");
        editor.commit();
    }

    public static void clearLocationTime(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("location_time");
        editor.commit();
    }

    public static void clearRefreshState(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("refresh_time");
        editor.remove("refresh_need");
        editor.commit();
    }

    public static void clearUpdateTime(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("update_time");
        editor.commit();
    }

    /**
     * Read back by isDefaultCityAdded, which gives false when this was never saved.
     */
    public static void saveDefaultCityAdded(Context context, boolean bAdded) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_default_city_added", bAdded);
        editor.commit();
    }

    /**
     * Builds a new City from the cityinfo_* keys. Any key that was never saved, or was cleared,
     * reads as an empty string, not null.
     */
    public static City loadCityInfo(Context context) {
        City city = new City();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        city.setCityId(sp.getString("cityinfo_id", ""));
        city.setSourceType(sp.getString("cityinfo_mSourceType", ""));
        city.setName(sp.getString("cityinfo_name", ""));
        city.setCountry(sp.getString("cityinfo_country", ""));
        city.setCountryId(sp.getString("cityinfo_countryID", ""));
        city.setCountryCode(sp.getString("cityinfo_countryCode", ""));
        city.setAdmin1(sp.getString("cityinfo_admin1", ""));
        city.setAdmin1Id(sp.getString("cityinfo_admin1ID", ""));
        city.setAdmin2(sp.getString("cityinfo_admin2", ""));
        city.setAdmin2Id(sp.getString("cityinfo_admin2ID", ""));
        city.setAdmin3(sp.getString("cityinfo_admin3", ""));
        city.setAdmin3Id(sp.getString("cityinfo_admin3ID", ""));
        city.setLatitude(sp.getString("cityinfo_latitude", ""));
        city.setLongitude(sp.getString("cityinfo_longitude", ""));
        return city;
    }

    /**
     * 0 when never saved or after clearLocationTime; the same holds for update_time in
     * getUpdateTime.
     */
    public static long getLocationTime(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong("location_time", 0);
    }

    public static long getUpdateTime(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong("update_time", 0);
    }

    /**
     * Returns the localized version label text followed by versionName. It returns null when the
     * context or PackageManager is null, or when the lookup throws.
     */
    public static String getAppVersionName(Context context) {
        String versionName = null;
        try {
            if (null != context) {
                PackageManager pm = context.getPackageManager();
                if (null != pm) {
                    PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                    versionName = packageInfo.versionName;
                    versionName = context.getString(R.string.setting_version_item_text) + versionName;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return versionName;
    }

    /**
     * Reads weather_used from the provider's first row. When there is no cursor or no row, -1
     * remains, so it writes 0 through setWeatherUsed (which broadcasts on success) and returns 0.
     * The returned 0 does not depend on that write succeeding.
     */
    public static int getWeatherUsed(Context context) {
        long startTime = System.currentTimeMillis();
        Uri settingsUri = Uri.parse("content://com.bravimex.weather3.settings.provider/settings");
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(settingsUri, null, null, null, null);
        int weatherUsed = -1;
        if (c != null) {
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    weatherUsed = c.getInt(c.getColumnIndex("weather_used"));
                }
            }
            c.close();
        }
        if (weatherUsed == -1) {
            weatherUsed = 0;
            setWeatherUsed(context, weatherUsed);
        }

        long dur = System.currentTimeMillis() - startTime;
        AppLog.debug("CommonUtils", "[getWeatherUsed], value:" + weatherUsed + ", dur:" + dur);
        return weatherUsed;
    }

    public static boolean isDefaultCityAdded(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("is_default_city_added", false);
    }
}
