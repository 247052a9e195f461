/*
 * Stores the last alert and forecast notification times, in milliseconds, in the private
 * "tip_weather" SharedPreferences. A single shared instance is used by AlertNotifier and
 * SmartTipTask to read these times and by SmartTipTask to write them.
 */
package com.bravimex.weatherlive.tips;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 智能小贴士偏好设置（保存数据）
 */
public class TipsPreferences {
    /**
     * The first context passed in is kept for the life of the process; later contexts are ignored.
     */
    private static TipsPreferences instance = null;
    private SharedPreferences prefs;
    private Context context;

    public static TipsPreferences getInstance(Context context) {
        if(instance == null) {
            instance = new TipsPreferences(context);
        }

        return instance;
    }

    private TipsPreferences(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("tip_weather", Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defaultValue) {
        return this.prefs.getLong(key, defaultValue);
    }

    /**
     * Returns 0 until an alert time has been saved.
     */
    public long getDirtyAlertTime() {
        return this.getLong("key_dirty_smart_alert", 0L);
    }

    public long getDirtyForecastTime() {
        return this.getLong("key_dirty_smart_forecast", 0L);
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong(key, value);
        // apply writes to disk in the background. A read right after it in this process still sees
        // the new value.
        editor.apply();
    }

    public void setDirtyAlertTime(long currentTime) {
        this.putLong("key_dirty_smart_alert", currentTime);
    }

    public void setDirtyForecastTime(long currentTime) {
        this.putLong("key_dirty_smart_forecast", currentTime);
    }
}
