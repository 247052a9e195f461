/*
 * Builds and posts weather-tip notifications. Each public method fills a NotifyInfo from a
 * WeatherInfo, and showNotification turns it into a notification that opens DetailActivity for
 * that city. Both public methods return whether anything was posted. Callers rely on that return
 * value to decide whether to record a timestamp.
 */
package com.bravimex.weatherlive.tips;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.bravimex.weatherlive.DetailActivity;
import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.util.BitmapUtils;
import com.bravimex.weatherlive.util.CommonUtils;
import com.bravimex.weatherlive.util.ProcessUtils;

/**
 * 智能小贴士通知工具
 */
public class TipNotifier {
    //上下文
    private Context context;

    public TipNotifier(Context context) {
        this.context = context;
    }

    /**
     * The flag, when not empty, is passed to the detail screen as the launch source.
     */
    private void showNotification(int notifyId, NotifyInfo notifyInfo, String flag){
        //跳转到详情界面
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("notification", true);
        intent.putExtra("notification_city_id", notifyInfo.getCityId());
        // The post time is added so the detail screen can tell when the notification was created.
        intent.putExtra("notification_time", System.currentTimeMillis());
        if(!TextUtils.isEmpty(flag)) {
            intent.putExtra("app_launch_from", flag);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id doubles as the request code, so each id maps to one PendingIntent,
        // whose extras are replaced on each post.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, ProcessUtils.PENDING_INTENT_FLAGS_UPDATE_CURRENT);
        // ticker
        String ticker = null;
        // A title resource of 0 means no resource, and the plain text title is used instead.
        if(notifyInfo.getTitleResId() == 0) {
            ticker = notifyInfo.getTitle();
        } else {
            ticker = context.getString(notifyInfo.getTitleResId());
        }
        //通知服务
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        //通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later a channel must exist before posting. Creating a channel
            // that already exists with the same id leaves it in place, so this is repeated on
            // every post.
            String channelId = CommonUtils.appPackage;
            String channelName = context.getString(R.string.notification_channel_name_default);
            // Low importance lets the notification appear without a sound.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        //构建智能小贴士通知
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, CommonUtils.appPackage);//设置Channel_Id，否则在Android 8.0上面不显示通知
        } else {
            builder =new Notification.Builder(context);
        }
        builder.setSmallIcon(notifyInfo.getSmallIconRes());

        // -1 leaves the icon untinted (see BitmapUtils.overlayDrawable).
        int overlayColor = -1;
        // The large icon is drawn by layering the small icon over the background drawable (red for
        // alerts, blue for forecasts).
        Bitmap iconBitmap = BitmapUtils.overlayDrawable(context, notifyInfo.getSmallIconRes(), notifyInfo.getBgResId(), overlayColor);
        builder.setLargeIcon(iconBitmap);
        builder.setTicker(ticker);
        builder.setAutoCancel(true);
        builder.setContentTitle(ticker);
        builder.setContentText(notifyInfo.getContent());
        builder.setContentIntent(pendingIntent);
        //stackable
        Bundle extras = new Bundle();
        // This is only a custom extra on the notification; the code shown here never reads it.
        extras.putBoolean("stackable", true);
        builder.setExtras(extras);
        //执行通知
        notificationManager.notify(notifyId, builder.build());
    }

    /**
     * Returns false without posting when the alert text is empty. In that case SmartTipTask keeps
     * its stored alert time unchanged.
     */
    public boolean notifyAlert(boolean located, WeatherInfo weatherInfo) {
        String alertText = weatherInfo.getCondition().alertText;
        boolean notify = false;
        if(!TextUtils.isEmpty(alertText)) {
            NotifyInfo notifyInfo = new NotifyInfo();
            notifyInfo.setTitle(alertText);
            notifyInfo.setLargeIconRes(R.drawable.noti_icon_weather_alert);
            notifyInfo.setSmallIconRes(R.drawable.noti_icon_weather_alert);
            notifyInfo.setBgResId(R.drawable.notification_bg_red);
            notifyInfo.setContent(weatherInfo.getCityName());
            notifyInfo.setLocated(located);
            notifyInfo.setCityId(weatherInfo.getCityId());
            // Alerts and forecasts share id 1003, so posting one replaces the other if it is still
            // shown.
            showNotification(1003, notifyInfo, "notification_alert");
            notify = true;
        }

        return notify;
    }

    /**
     * Same as notifyAlert, but it depends on the headline text, and a missing headline posts
     * nothing and returns false.
     */
    public boolean notifyForecast(boolean located, WeatherInfo weatherInfo) {
        String headline = weatherInfo.getCondition().headlineText;

        boolean notify = false;
        // Forecasts depend on the headline rather than alertText, and the headline itself is shown
        // as the title.
        if(!TextUtils.isEmpty(headline)) {
            NotifyInfo notifyInfo = new NotifyInfo();
            notifyInfo.setTitle(headline);
            notifyInfo.setLargeIconRes(R.drawable.noti_icon_weather_sunshine);
            notifyInfo.setSmallIconRes(R.drawable.noti_icon_weather_sunshine);
            notifyInfo.setBgResId(R.drawable.notification_bg_blue);
            notifyInfo.setContent(weatherInfo.getCityName());
            notifyInfo.setLocated(located);
            notifyInfo.setCityId(weatherInfo.getCityId());
            showNotification(1003, notifyInfo, "notification_tips");
            notify = true;
        }

        return notify;
    }
}
