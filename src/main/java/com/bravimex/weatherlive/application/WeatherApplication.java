package com.bravimex.weatherlive.application;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.bravimex.weatherlive.WeatherDatabase;
import com.bravimex.weatherlive.ads.AdPrefs;
import com.bravimex.weatherlive.analytics.AnalyticsTracker;
import com.bravimex.weatherlive.core.CityRequestManager;
import com.bravimex.weatherlive.core.location.util.executor.TaskExecutor;
import com.bravimex.weatherlive.core.service.model.NetworkConfig;
import com.bravimex.weatherlive.core.service.net.OptionBuilder;
import com.bravimex.weatherlive.core.service.net.TaskOption;
import com.bravimex.weatherlive.core.service.net.okhttp.OkHttpTask;
import com.bravimex.weatherlive.prefs.AppSettings;
import com.bravimex.weatherlive.receiver.WeatherScreenReceiver;
import com.bravimex.weatherlive.resources.WeatherResources;
import com.bravimex.weatherlive.speed.SpeedJobRegistrar;
import com.bravimex.weatherlive.tips.TipsAlarmScheduler;
import com.bravimex.weatherlive.util.CommonUtils;

/**
 * Gives the store, the resources and the request manager their context and executor, and starts
 * what nothing else starts: the periodic update job, the unlock receiver, the tip alarms and the
 * need-speed job.
 */
public class WeatherApplication extends Application {
    /**
     * This is set in onCreate and is null before it.
     */
    private static WeatherApplication instance;

    private TaskExecutor taskExecutor;
    private Typeface typeface;

    public static WeatherApplication getInstance() {
        return instance;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public TaskExecutor getTaskExecutor() {
        return taskExecutor;
    }

    /**
     * Pushes the debug network override, as GeneralDebugActivity stores it, into NetworkConfig;
     * the defaults are the ones that screen shows.
     */
    public static void applyConfig(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // These defaults are "1" when the build's default is GET or OkHttpTask, else "0".
        String method = OptionBuilder.NETWORK_METHOD == TaskOption.METHOD.GET ? "1" : "0";
        String network = OptionBuilder.NETWORK_TASK.equals(OkHttpTask.class.getName()) ? "1" : "0";
        NetworkConfig config = NetworkConfig.getInstance();
        // The override stays off unless the debug screen turned it on.
        config.setEnabled(prefs.getBoolean("key_general_enable", false));
        config.setScheme(AppSettings.getSchemeLabel(context, prefs.getString("key_general_scheme", "0")));
        config.setMethod(AppSettings.getMethodLabel(context, prefs.getString("key_general_method", method)));
        config.setTaskName(AppSettings.getNetworkLabel(context, prefs.getString("key_general_network", network)));
        config.setAuthority(prefs.getString("key_general_authority", "server.example"));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set first, so anything called below can use getInstance.
        instance = this;
        taskExecutor = new TaskExecutor();
        typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);

        // The store, the resources and the request manager get their context before the config and
        // tracker calls below.
        WeatherResources.getInstance().setContext(this);
        WeatherDatabase.getInstance().setContext(this);
        CityRequestManager.getInstance().init(this, taskExecutor);
        applyConfig(this);
        AnalyticsTracker.getInstance(this).setUserProperties();

        // Scheduling job 1001 again would restart its period and stop a run in progress (this start may be its own).
        if (!isAutoUpdateScheduled()) {
            CommonUtils.scheduleAutoUpdate(this);
        }
        // USER_PRESENT reaches only receivers registered at run time.
        registerReceiver(new WeatherScreenReceiver(), new IntentFilter(Intent.ACTION_USER_PRESENT));
        TipsAlarmScheduler tips = TipsAlarmScheduler.getInstance(this);
        // Each alarm is set on its own: the daily one needs notifications on, the forecast one
        // needs tips on.
        if (AppSettings.isNotificationEnabled(PreferenceManager.getDefaultSharedPreferences(this))) {
            tips.setTodayAlarm();
        }
        if (AppSettings.isTipsEnabled(this)) {
            tips.setForecastAlarm();
        }
        // This registration runs on every process start.
        SpeedJobRegistrar.register(this);
    }

    /** Whether job 1001 is pending with the period the settings give now. */
    private boolean isAutoUpdateScheduled() {
        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getId() == 1001) {
                // A pending 1001 with another period counts as not scheduled, so onCreate
                // schedules it again with the period the settings give now.
                return job.getIntervalMillis() == AdPrefs.getAutoUpdateDuration(this);
            }
        }
        return false;
    }
}
