/*
 * Decides whether a daily weather-alert check should start now, and if so runs SmartTipTask with
 * the smart-alert action on the thread pool. It reads the last alert time from TipsPreferences. It
 * starts the task only when that time falls on a different day of the year and the current hour is
 * between 6 and 18.
 */
package com.bravimex.weatherlive.tips;

import android.content.Context;
import android.os.AsyncTask;

import com.bravimex.weatherlive.core.location.util.AppLog;

import java.util.Calendar;
import java.util.Locale;

/**
 * 智能小贴士通知者
 */
public class AlertNotifier {
    private static final String TAG = AlertNotifier.class.getName();

    public static void showAlertNotification(Context context) {
        AppLog.info(TAG, "<showAlertNotification>");
        TipsPreferences tipPrefs = TipsPreferences.getInstance(context);
        long dirtyTime = tipPrefs.getDirtyAlertTime();
        //上次通知时间
        Calendar dirtyTimeCal = Calendar.getInstance(Locale.getDefault());
        dirtyTimeCal.setTimeInMillis(dirtyTime);
        // The stored time is 0 until an alert is first recorded, so it starts as the epoch.
        int dirtyTimeDay = dirtyTimeCal.get(Calendar.DAY_OF_YEAR);
        //当前时间
        Calendar now = Calendar.getInstance(Locale.getDefault());
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int nowDay = now.get(Calendar.DAY_OF_YEAR);
        // Both ends are inclusive, so the window runs from 06:00 to 18:59; at 19:05 the hour is 19
        // and nothing starts.
        if(dirtyTimeDay != nowDay && (hour >= 6 && hour <= 18)) {
            AppLog.info(TAG, "<showAlertNotification>start SmartNotifyTask!!!");
            // The action string must match the one SmartTipTask compares against, or the task does
            // nothing.
            new SmartTipTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "com.bravimex.weatherlive.tips.ACTION_SMART_ALERT");
        }
    }
}
