/*
 * Schedules the daily repeating alarms behind weather tips: a forecast broadcast to TipsReceiver
 * at 17:00 and a today-weather broadcast to WeatherReceiver at 07:00. A single shared instance
 * keeps the PendingIntent of each alarm, which lets the cancel methods cancel exactly what this
 * instance scheduled. Each set method cancels any earlier intent before scheduling again. Each
 * cancel method clears its field.
 */
package com.bravimex.weatherlive.tips;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.receiver.WeatherReceiver;
import com.bravimex.weatherlive.util.ProcessUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * 智能小贴士闹钟调度器
 */
public class TipsAlarmScheduler {
    private static final String TAG = TipsAlarmScheduler.class.getName();
    /**
     * The first context passed in is kept for the life of the instance; later calls ignore their
     * argument.
     */
    private static TipsAlarmScheduler instance = null;
    private Context context;
    private AlarmManager alarmManager;
    /**
     * These stay null until set is called on this instance, and cancel does nothing while they are
     * null.
     */
    private PendingIntent smartAlertIntent = null;
    private PendingIntent smartForecastIntent = null;
    private PendingIntent todayWeatherIntent = null;

    private TipsAlarmScheduler(Context context) {
        this.context = context;
        this.alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    }

    public static TipsAlarmScheduler getInstance(Context context) {
        if(instance == null) {
            instance = new TipsAlarmScheduler(context);
        }

        return instance;
    }

    /**
     * Nothing in this class sets smartAlertIntent, so this only logs unless the field is assigned
     * somewhere else.
     */
    public void cancelAlertAlarm() {
        AppLog.info(TAG, "cancel smart alert tip alarm");
        if(this.smartAlertIntent != null) {
            this.alarmManager.cancel(this.smartAlertIntent);
            this.smartAlertIntent = null;
        }

    }

    public void cancelForecastAlarm() {
        AppLog.info(TAG, "cancel smart forecast tip alarm");
        if(this.smartForecastIntent != null) {
            this.alarmManager.cancel(this.smartForecastIntent);
            this.smartForecastIntent = null;
        }

    }

    public void cancelTodayAlarm() {
        AppLog.info(TAG, "cancel smart today weather alarm");
        if(this.todayWeatherIntent != null) {
            this.alarmManager.cancel(this.todayWeatherIntent);
            this.todayWeatherIntent = null;
        }

    }

    public void setForecastAlarm() {
        AppLog.info(TAG, "set smart forecast tip alarm");
        if(this.smartForecastIntent != null) {
            // Cancelling first means setting the alarm twice leaves only one alarm running.
            this.alarmManager.cancel(this.smartForecastIntent);
        }
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        long now = calendar.getTimeInMillis();
        // This is 17:00 today, or tomorrow once that time is past, so the first run does not fire
        // right away.
        calendar.set(Calendar.HOUR_OF_DAY, 17);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if(now > calendar.getTimeInMillis()) {
            // Calendar is lenient by default, so on the last day of the year adding one moves to
            // January 1 of the next year.
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
        }

        //广播消息
        Intent intent = new Intent(this.context, TipsReceiver.class);
        intent.setAction("com.bravimex.weatherlive.tips.ACTION_SMART_FORECAST");
        // Request codes 4100 and 4101 keep the forecast and today-weather PendingIntents apart.
        this.smartForecastIntent = PendingIntent.getBroadcast(this.context, 4100, intent, ProcessUtils.PENDING_INTENT_FLAGS_MUTABLE);

        // If the alarm call throws, the stack trace is printed and the field keeps an intent that
        // was never scheduled.
        try {
            //设置每日重复闹钟
            this.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, this.smartForecastIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Schedules the 07:00 daily broadcast to WeatherReceiver, moving it to tomorrow once 07:00 has
     * passed. For example, a call at 08:30 first fires at 07:00 the next day.
     */
    public void setTodayAlarm() {
        AppLog.info(TAG, "set today weather alarm");
        if(this.todayWeatherIntent != null) {
            this.todayWeatherIntent.cancel();
        }

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, 7);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long todayTime = calendar.getTimeInMillis();
        if(now > todayTime) {
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
        }

        Intent intent = new Intent(this.context, WeatherReceiver.class);
        intent.setAction("com.bravimex.weatherlive.tips.ACTION_SHOW_WEATHER_NOTIFICATION");
        this.todayWeatherIntent = PendingIntent.getBroadcast(this.context, 4101, intent, ProcessUtils.PENDING_INTENT_FLAGS_MUTABLE);
        this.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, this.todayWeatherIntent);
    }
}
