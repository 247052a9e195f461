/*
 * Responds to app, boot and connectivity broadcasts by starting weather and location refreshes,
 * and by posting, refreshing or cancelling a single weather notification. onReceive maps each
 * action either to an update start (a scheduled job on O and later, a direct start before O) or to
 * updateNotification with a mode. Mode 0 shows the notification if the setting allows it, mode 1
 * refreshes it only if it is already posted, and mode 2 cancels it. updateNotification picks the
 * current city, or else the located city, loads its stored WeatherInfo and calls
 * buildNotification. buildNotification fills the notificationTitle, notificationIcon,
 * notificationColor and notification fields, and updateNotification then posts the result under
 * NOTIFICATION_ID.
 */
package com.bravimex.weatherlive.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.bravimex.weatherlive.DetailActivity;
import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.WeatherDatabase;
import com.bravimex.weatherlive.ads.AdPrefs;
import com.bravimex.weatherlive.core.location.ErrorCodes;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.model.PageInfo;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.prefs.AppSettings;
import com.bravimex.weatherlive.resources.WeatherResources;
import com.bravimex.weatherlive.util.BitmapUtils;
import com.bravimex.weatherlive.util.CommonUtils;
import com.bravimex.weatherlive.util.ProcessUtils;

import java.util.List;

public class WeatherReceiver  extends BroadcastReceiver {
    private final static String TAG = "WeatherReceiver";

    /**
     * NOTIFICATION_ID is the id used to post and cancel the notification, and also the request
     * code of its tap PendingIntent. Both PendingIntents target DetailActivity and differ only in
     * extras, which Android ignores when matching PendingIntents. The separate CLICK_REQUEST_CODE
     * therefore keeps the Refresh action from overwriting the tap intent.
     */
    public static int NOTIFICATION_ID = 10000;
    public static int CLICK_REQUEST_CODE = 10001;

    /**
     * These are overwritten on every buildNotification call; updateNotification reads notification
     * right after the build that filled it.
     */
    private int notificationIcon = R.drawable.ic_notification_default;
    private String notificationTitle;
    private int notificationColor = Color.TRANSPARENT;
    private Notification notification = null;

    /**
     * Builds into the notification field; with a null weatherInfo the placeholder resource strings
     * are kept and condition code 0 selects the icon and colour.
     */
    private void buildNotification(Context context, WeatherInfo weatherInfo, PendingIntent pendingIntent) {
        Resources res = context.getResources();
        String appName = context.getString(R.string.app_name);

        String weatherText = res.getString(R.string.notification_title);
        String notificationTickerText = res.getString(R.string.here_is_tickers) + appName;
        String notificationContentText = res.getString(R.string.here_is_weather) + appName;
        String updatingText = res.getString(R.string.refreshing, "--");
        WeatherResources weatherResources = WeatherResources.getInstance();
        int currentCode = 0;//bcoz weatherInfo == null
        if(weatherInfo != null) {
            // accCode is stored as a string and parsed here; the resulting code picks the fallback
            // condition text, the icon and the line colour.
            currentCode = Integer.valueOf(weatherInfo.getCondition().accCode);
            // The condition text, falling back to the code's text.
            String weatherCondition = !TextUtils.isEmpty(weatherInfo.getCondition().phrase)
                    ? weatherInfo.getCondition().phrase : weatherResources.getWeatherText(currentCode);
            weatherText = weatherInfo.getCityName();
            String temperature = weatherInfo.getTemperature();
            notificationTickerText = AppSettings.convertTemperatureString(temperature, context) + "\u00b0";
            // Element 0 is read as today's entry; an empty list leaves both bounds at "--".
            List<WeatherInfo.DailyForecast> dailyForecast = WeatherDatabase.getInstance().getTodayAndTomorrowForecast(weatherInfo);

            String lowTemperature="--";
            String highTemperature="--";
            if (dailyForecast.size() > 0) {
                WeatherInfo.DailyForecast forecast = dailyForecast.get(0);

                lowTemperature = forecast.lowTemperature;
                // A null or empty bound is shown as "--" and is not passed to the conversion.
                if (lowTemperature != null && !lowTemperature.isEmpty()) {
                    lowTemperature = AppSettings.convertTemperatureString(forecast.lowTemperature, context);
                } else {
                    lowTemperature = "--";
                }

                highTemperature = forecast.highTemperature;
                if (highTemperature != null && !highTemperature.isEmpty()) {
                    highTemperature = AppSettings.convertTemperatureString(forecast.highTemperature, context);
                } else {
                    highTemperature = "--";
                }
            }

            // The degree sign is appended to each bound just as it is to the ticker temperature.
            String lowAndHigh = weatherResources.getRangeText(lowTemperature + "\u00b0", highTemperature + "\u00b0");
            // The content text joins the range and the condition with a bullet, for example
            // "<range text> • Cloudy".
            notificationContentText = lowAndHigh + " \u2022 " + weatherCondition;

            // updateMillis holds epoch milliseconds as a string; when it is empty the subtext
            // stays as the "--" refreshing text.
            String updateTime = weatherInfo.getCondition().updateMillis;
            if (!TextUtils.isEmpty(updateTime)) {
                long updateAtFull = Long.valueOf(weatherInfo.getCondition().updateMillis);
                String dateFormatStr = res.getString(R.string.date_format_for_update);
                // Times from an earlier day use the past-date format, so the subtext shows the
                // date and not just a time.
                if (!WeatherResources.isToday(updateAtFull)) {
                    dateFormatStr = res.getString(R.string.date_format_for_update_past);
                }
                String updateTimeText = WeatherResources.formatDate(updateAtFull, dateFormatStr);
                String updatePrefix = res.getString(R.string.weather_update_time_prefex);
                updatingText = updatePrefix + ":" + updateTimeText;
            }
        }

        notificationTitle = String.format("%s : %s", weatherText, notificationTickerText);

        notificationIcon = weatherResources.getIconRes(currentCode);
        // getLineColor yields a colour resource id, resolved here; the colour tints the background
        // of the large icon built below.
        notificationColor = context.getResources().getColor(weatherResources.getLineColor(currentCode));


        // The Refresh action opens DetailActivity with notification_click_24hour true and its own
        // launch source, which tells it apart from a tap on the body.
        Intent buttonIntent = new Intent(context, DetailActivity.class);
        buttonIntent.putExtra("notification", true);
        buttonIntent.putExtra("notification_click_24hour", true);
        buttonIntent.putExtra("app_launch_from", "notification_weather_button");
        buttonIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent buttonPI = PendingIntent.getActivity(context, CLICK_REQUEST_CODE,
                buttonIntent, ProcessUtils.PENDING_INTENT_FLAGS_UPDATE_CURRENT);


        Notification.Builder builder;
        // On O and later the builder needs a channel id; CommonUtils.appPackage is the same id
        // under which updateNotification creates the channel before it calls this method.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, CommonUtils.appPackage);
        } else{
            builder = new Notification.Builder(context);
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("stackable", true);

        // setAutoCancel removes the notification when its body is tapped; pendingIntent comes from
        // updateNotification.
        notification = builder
                .setSmallIcon(notificationIcon)
                .setTicker(notificationTitle)
                .setLargeIcon(BitmapUtils
                        .overlayDrawable(context, notificationIcon
                                , R.drawable.ic_notification_background
                                , notificationColor))
                .setAutoCancel(true)
                .setContentTitle(notificationTitle)
                .setContentText(notificationContentText)
                .setSubText(updatingText)
                .setContentIntent(pendingIntent)
                .setExtras(bundle)
                .addAction(0, context.getString(R.string.refresh), buttonPI)
                .build();
    }

    /**
     * Checks whether the notification is needed to display.
     * @param context context
     * @return true need display the notification, false no display the notification
     */
    private boolean shouldShowNotification(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return AppSettings.isNotificationEnabled(sharedPreferences);
    }

    /**
     * The action is a mode: 0 shows subject to the setting, 1 refreshes only an existing
     * notification, and 2 cancels; any other value does nothing except create the channel.
     */
    private void updateNotification(Context context,  int action){
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before notify on O and later, so it is created on every call;
        // creating one that already exists with the same id is allowed.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CommonUtils.appPackage,  context.getString(R.string.weather_channel_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        boolean showNotification = false;
        // Cancelling returns before the settings check, so it works even when notifications are
        // disabled.
        if(action == 2){
            notificationManager.cancel(NOTIFICATION_ID);
            return;
        }else if(action == 0){
            showNotification = shouldShowNotification(context);
        } else if (action == 1) {
            // getActiveNotifications exists only from M; the scan matches this package and
            // NOTIFICATION_ID, so only our own weather notification counts.
            boolean hasNotification = false;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
                for (StatusBarNotification sbn : activeNotifications) {
                    if (sbn != null && sbn.getPackageName().equals(context.getPackageName()) && sbn.getId() == NOTIFICATION_ID) {
                        hasNotification = true;
                    }
                }
            }
            showNotification = shouldShowNotification(context) && hasNotification;
        }

        if (showNotification) {
            Intent intent = new Intent(context, DetailActivity.class);
            intent.putExtra("notification", true);
            intent.putExtra("notification_click_24hour", false);
            intent.putExtra("app_launch_from", "notification_weather");
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The tap intent uses request code NOTIFICATION_ID, apart from the Refresh action's
            // CLICK_REQUEST_CODE.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID,
                    intent, ProcessUtils.PENDING_INTENT_FLAGS_UPDATE_CURRENT);

            WeatherDatabase weatherDatabase = WeatherDatabase.getInstance();

            String currentCityID;
            PageInfo pageInfo = weatherDatabase.getCurrentCity();
            // If no current city is set, the located city is used instead.
            if (pageInfo == null) {
                pageInfo = weatherDatabase.getLocatedCity();
            }

            // With no city, or below with no stored weather, the method returns without posting,
            // and any notification already shown is left as it is.
            if (pageInfo == null) {
                return;
            } else {
                currentCityID = pageInfo.getCityId();
            }
            AppLog.debug(TAG, "updateNotification: currentCityID = " + currentCityID);

            WeatherInfo weatherInfo = weatherDatabase.getWeatherInfo(currentCityID);
            if (weatherInfo == null) {
                return;
            }

            buildNotification(context, weatherInfo, pendingIntent);

            // Posting under the same id replaces the earlier notification rather than adding
            // another.
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Tries a direct start first; if that throws, the update is scheduled as a job instead.
     */
    private void startWeatherService(Context context) {
        try {
            CommonUtils.startAutoUpdateForCity(context, null);
        } catch (Exception e) {
            CommonUtils.scheduleAutoUpdateWithId(context, null);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppLog.info(TAG, "WeatherReceiver: action = " + action);

        if (action.equals("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST")) {
            // Mode 1 redraws the notification from stored data only if it is currently shown.
            updateNotification(context, 1);
            return;
        }else if (action.equals("com.bravimex.weather.WIFI_ONLY_BROADCAST")
                || action.equals("com.bravimex.weather.AUTO_UPDATE_BROADCAST")) {
            // These two actions are accepted but cause no work here.
            return;
        }else if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
            // After boot, O and later schedule the update as a job, while older releases start it
            // directly.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                CommonUtils.scheduleAutoUpdateWithId(context,null);
            }else {
                CommonUtils.startAutoUpdateForCity(context,null);
            }
            return;
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                final NetworkInfo info = (NetworkInfo) bundle.get(ConnectivityManager.EXTRA_NETWORK_INFO);
                final NetworkInfo.State state = info.getState();
                if (state == NetworkInfo.State.CONNECTED) {
                    AppLog.debug(TAG, "Network: CONNECTED");
                    // Math.abs keeps the elapsed time positive if the clock moves backwards. For
                    // example, with a 3600000 ms interval the threshold is 3540000 ms, so 59
                    // minutes since the last update is enough.
                    long updateDur = Math.abs(System.currentTimeMillis() - CommonUtils.getUpdateTime(context));
                    // allow a one-minute margin before the update interval elapses
                    if (updateDur >= AdPrefs.getAutoUpdateDuration(context) - 60000L) {
                        AppLog.ignore("[WeatherReceiver.onReceive], CONNECTIVITY_ACTION, before startAutoUpdateService");
                        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            CommonUtils.scheduleAutoUpdateWithId(context,null);
                        }else {
                            CommonUtils.startAutoUpdateForCity(context,null);
                        }
                    }

                    long locationDur = Math.abs(System.currentTimeMillis() - CommonUtils.getLocationTime(context));
                    AppLog.debug(TAG, "Network: CONNECTED, locationDur:" + locationDur);
                    // Location uses the same threshold against the last location time, checked
                    // separately, so either refresh, both or neither may start.
                    if (locationDur >= AdPrefs.getAutoUpdateDuration(context) - 60000L) {
                        AppLog.ignore("[WeatherReceiver.onReceive], CONNECTIVITY_ACTION, before startLocationService");
                        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            CommonUtils.scheduleOneShotLocation(context, 0);
                        }else {
                            CommonUtils.startLocationService(context, false);
                        }
                    }
                    return;
                } else if (state == NetworkInfo.State.CONNECTING) {
                    AppLog.debug(TAG, "Network: CONNECTING");
                    return;
                } else if (state == NetworkInfo.State.DISCONNECTED) {
                    AppLog.debug(TAG, "Network: DISCONNECTED");
                    return;
                }
            }
        } else if ("com.bravimex.weather.LOCATION_UPDATED_BROADCAST".equals(action)) {
            boolean locationNeedUpdate = false;
            // Only result code OK counts as a successful locate; the UNKNOWN default never
            // matches.
            if (intent.hasExtra("extra_located_code") && intent.getIntExtra("extra_located_code", ErrorCodes.UNKNOWN) == ErrorCodes.OK) {
                locationNeedUpdate = true;
            }
            if (locationNeedUpdate) {
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    boolean isBackgroundMode = true;
                    // The background flag defaults to true when it is missing, which leads to the
                    // scheduled path.
                    if (intent.hasExtra("extra_located_background")) {
                        isBackgroundMode = intent.getBooleanExtra("extra_located_background", true);
                    }
                    if(isBackgroundMode){
                        CommonUtils.scheduleAutoUpdateWithId(context, null);
                    }else {
                        startWeatherService(context);
                    }
                }else {
                    startWeatherService(context);
                }
                // The refresh runs right after the update is triggered, so it shows the weather
                // stored now and not the result of that update.
                updateNotification(context, 1);
            }
        } else if (action.equals("com.bravimex.weatherlive.tips.ACTION_SHOW_WEATHER_NOTIFICATION")) {
            // Mode 0 shows the notification whenever the setting is on, even if none is posted
            // yet.
            updateNotification(context, 0);
        }else if(action.equals("com.bravimex.weather.NOTIFICATION_CANCEL_BROADCAST")){
            // Mode 2 cancels it.
            updateNotification(context, 2);
        }

    }
}
