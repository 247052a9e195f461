/*
 * Stores app settings in the package's default SharedPreferences. The ad-closed flag goes through
 * a lazily created singleton, and the notification duration goes through static helpers that take
 * any Context. Both paths use the same preferences file, because the default preferences are per
 * package.
 */
package com.bravimex.weatherlive.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bravimex.weatherlive.core.location.util.AppLog;

public class ConfigPreferences {
    private Context appContext;
    private static ConfigPreferences instance;
    private static final String TAG = ConfigPreferences.class.getName();
    private SharedPreferences prefs;

    /**
     * Keeps the application context, so the singleton never holds on to an Activity.
     */
    private ConfigPreferences(Context context) {
        this.appContext = context.getApplicationContext();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        buildConfigPath();
    }

    /**
     * The first caller's context creates the instance, and contexts passed later are ignored.
     */
    public static ConfigPreferences getInstance(Context context) {
        if (instance == null)
            instance = new ConfigPreferences(context);
        return instance;
    }

    /**
     * Returns def when the key has never been written.
     */
    public static long getNotificationDur(Context context, long def) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long dur = sp.getLong("preference_key_notification_dur", def);
        AppLog.info(TAG, "[getNotificationDur], dur:"+dur);
        return dur;
    }

    /**
     * apply writes to disk in the background, but a getNotificationDur right after it still sees
     * the new value in memory.
     */
    public static void setNotificationDur(Context context, long dur) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("preference_key_notification_dur", dur);
        editor.apply();
    }

    public void buildConfigPath(){
        String worldPath = "/"+ "ApeWeather"+
                "/"+"config.xml";
    }

    public boolean isAdClosed(){
        return this.prefs.getBoolean("preference_key_ad_closed", false);
    }

    public void setAdClosed(boolean adClosed){
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("preference_key_ad_closed",adClosed);
        // commit blocks until the write finishes, unlike the apply used in setNotificationDur.
        edit.commit();
    }

    /**
     * Returns false whatever the stored settings are.
     */
    public boolean isAdAvailable() {
        return false;
    }
}
