/*
 * Static access to the weather_data preference file, opened once and reused for boolean reads and
 * writes.
 */
package com.bravimex.weatherlive.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 数据存储SharedPreferences封装
 */

public class WeatherPrefs {
    /**
     * Filled on first use from whichever context is passed then; later contexts are not used to
     * open it.
     */
    private static SharedPreferences prefs;

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static SharedPreferences getPrefs(Context context) {
        if (null == prefs) {
            prefs = context.getSharedPreferences("weather_data",
                    Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(key, value);
        // apply writes to disk in the background, unlike the commit calls in SavedLocation, while
        // reads through the same prefs object see the value at once.
        editor.apply();
    }


}
