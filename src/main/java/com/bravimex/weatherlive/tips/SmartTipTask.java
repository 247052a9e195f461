/*
 * Runs in the background, picks a city and its weather from WeatherDatabase, and decides whether
 * to post an alert or forecast notification through TipNotifier. The action string passed to
 * execute chooses between the two. Unless the task is forced, the day and time checks use the
 * timestamps in TipsPreferences, and a timestamp is written back only after a notification was
 * posted. An alert shown today also holds back the regular forecast, except for the Friday
 * allowance.
 */
package com.bravimex.weatherlive.tips;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bravimex.weatherlive.WeatherDatabase;
import com.bravimex.weatherlive.config.ConfigPreferences;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.model.PageInfo;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.core.model.WeatherInfo.ConditionInfo;
import com.bravimex.weatherlive.prefs.AppSettings;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 智能小贴士通知异步任务
 */
public class SmartTipTask extends AsyncTask<String, Void, Void> {
    private static final String TAG = SmartTipTask.class.getName();
    /**
     * Only a weak reference is held, so a context that has been collected ends the task early with
     * an error log.
     */
    private WeakReference<Context> contextRef;
    private WeatherDatabase weatherDatabase;
    /**
     * When true, the task skips the today-only alert search and all timestamp checks, and it
     * records no timestamps.
     */
    private boolean forced;

    public SmartTipTask(Context context) {
        this(context, false);
    }

    public SmartTipTask(Context context, boolean forced) {
        this.contextRef = new WeakReference<>(context);
        this.weatherDatabase = WeatherDatabase.getInstance();
        this.forced = forced;
    }

    @Override
    protected Void doInBackground(String... params) {
        // Exactly one parameter, the action, is expected; calling with none throws
        // ArrayIndexOutOfBoundsException here.
        AppLog.info(TAG, "nthpower[doInBackground]params:" + params[0]);
        Context context = this.contextRef.get();
        if(context != null) {
            // The tips setting is checked on each run, so turning it off stops alarms that are
            // already scheduled from posting anything.
            if(!AppSettings.isTipsEnabled(context)) {
                return null;
            } else {
                TipNotifier notifier = new TipNotifier(context);
                TipsPreferences tipPrefs = TipsPreferences.getInstance(context);
                String action = params[0];
                // The located city comes first, then the current city. If neither exists,
                // weatherInfo stays null and nothing is posted.
                PageInfo chosenPage = this.weatherDatabase.getLocatedCity();
                if(chosenPage == null) {
                    chosenPage = this.weatherDatabase.getCurrentCity();
                }

                WeatherInfo weatherInfo = null;
                if(chosenPage != null) {
                    weatherInfo = this.weatherDatabase.getWeatherInfo(chosenPage.getCityId());
                }

                Calendar curDate = Calendar.getInstance(Locale.getDefault());
                // "Same day" checks below compare only the day of year, so the same date in
                // another year counts as the same day.
                int curDayOfYear = curDate.get(Calendar.DAY_OF_YEAR);
                // This is used only for the Friday rule in the forecast branch.
                int curDayOfWeek = curDate.get(Calendar.DAY_OF_WEEK);
                // Any action other than the two known strings reaches neither branch, and the task
                // returns without posting.
                if("com.bravimex.weatherlive.tips.ACTION_SMART_ALERT".equals(action)) {
                    Map<PageInfo, WeatherInfo> alertPages;
                    // A null map means the chosen city's own alert is used directly and the search
                    // below is skipped.
                    if(weatherInfo != null && !TextUtils.isEmpty(weatherInfo.getCondition().alertText)) {
                        alertPages = null;
                    } else {
                        //当前城市没有预警时，收集所有带预警的城市
                        alertPages = new HashMap<>();
                        // Every saved city is checked. Only cities with stored weather and
                        // non-empty alert text go into the map, so it can end up empty.
                        List<PageInfo> pageList = this.weatherDatabase.getCityList();
                        for(int i = 0; i < pageList.size(); i++) {
                            PageInfo page = pageList.get(i);
                            WeatherInfo pageWeather = this.weatherDatabase.getWeatherInfo(page.getCityId());
                            if(pageWeather != null && !TextUtils.isEmpty(pageWeather.getCondition().alertText)) {
                                alertPages.put(page, pageWeather);
                            }
                        }
                    }

                    // When the search gives no candidates, for example when the map is empty, the
                    // located or current city is kept. Its alert text is empty, so notifyAlert
                    // returns false later.
                    if(!this.forced && alertPages != null && alertPages.size() > 0) {
                        //找出预警日期为今天的城市
                        Calendar alertCal = Calendar.getInstance(Locale.getDefault());
                        // HashMap keys have no defined order, so when several cities have an alert
                        // dated today, any one of them may be picked.
                        Iterator<PageInfo> iterator = alertPages.keySet().iterator();
                        while(true) {
                            if(iterator.hasNext()) {
                                chosenPage = iterator.next();
                                weatherInfo = alertPages.get(chosenPage);
                                if(weatherInfo == null || weatherInfo.getCondition() == null) {
                                    continue;
                                }
                                ConditionInfo condition = weatherInfo.getCondition();
                                long updateTime = System.currentTimeMillis();
                                // updateMillis must be a decimal millisecond timestamp; any other text
                                // throws NumberFormatException. When it is empty, the alert counts
                                // as dated now.
                                if(!TextUtils.isEmpty(condition.updateMillis)) {
                                    updateTime = Long.valueOf(condition.updateMillis);
                                }

                                alertCal.setTimeInMillis(updateTime);
                                if(curDayOfYear != alertCal.get(Calendar.DAY_OF_YEAR)) {
                                    continue;
                                }
                                AppLog.infoFormat(TAG, "[doInBackground]found alert city[%s, %s]", chosenPage.getCityId(), chosenPage.getCityName());
                            } else {
                                // If no candidate is dated today, the selection is cleared and the
                                // check below posts nothing.
                                chosenPage = null;
                                weatherInfo = null;
                            }

                            if(weatherInfo == null) {
                                AppLog.info(TAG, "[doInBackground]not found alert city!");
                            }
                            break;
                        }
                    }
                }

                // Both must be set. Either one can be null when no city exists or the alert search
                // came up empty.
                if(chosenPage != null && weatherInfo != null) {
                    if("com.bravimex.weatherlive.tips.ACTION_SMART_ALERT".equals(action)) {
                        if(this.forced) {
                            notifier.notifyAlert(chosenPage.isLocated(), weatherInfo);
                        } else {
                            long dirtyAlert = tipPrefs.getDirtyAlertTime();
                            Calendar dirtyCal = Calendar.getInstance(Locale.getDefault());
                            dirtyCal.setTimeInMillis(dirtyAlert);
                            // A stored time of 0 falls on a day other than today in nearly all
                            // cases, so the first alert is allowed.
                            boolean canNotify = dirtyCal.get(Calendar.DAY_OF_YEAR) != curDayOfYear;
                            AppLog.infoFormat(TAG, "Not the same day, canNotify: %s", canNotify);
                            AppLog.infoFormat(TAG, "check alert notification status, canNotify: %s", canNotify);
                            if(canNotify) {
                                boolean notified = notifier.notifyAlert(chosenPage.isLocated(), weatherInfo);
                                if(notified) {
                                    AppLog.info(TAG, "alert notified finished~~~");
                                    // The timestamp is written only on success, so a skipped or
                                    // failed post can be retried later the same day.
                                    tipPrefs.setDirtyAlertTime(curDate.getTimeInMillis());
                                }
                            }
                        }
                    } else if("com.bravimex.weatherlive.tips.ACTION_SMART_FORECAST".equals(action)) {
                        if(this.forced) {
                            notifier.notifyForecast(chosenPage.isLocated(), weatherInfo);
                        } else {
                            // The interval is read from ConfigPreferences, with 172800000 ms (48
                            // hours) as the second argument.
                            long notifyDuration = ConfigPreferences.getNotificationDur(context, 172800000L);
                            long dirtyAlertTS = tipPrefs.getDirtyAlertTime();
                            long dirtyForecastTS = tipPrefs.getDirtyForecastTime();
                            long deltaForecast = curDate.getTimeInMillis() - dirtyForecastTS;

                            boolean canNotify = false;
                            Calendar dirtyAlertCal = Calendar.getInstance(Locale.getDefault());
                            dirtyAlertCal.setTimeInMillis(dirtyAlertTS);
                            // A forecast is held back on any day an alert has already been posted.
                            if(dirtyAlertCal.get(Calendar.DAY_OF_YEAR) != curDayOfYear) {
                                AppLog.info(TAG, "FORECAST NOTIFICATION, alert not triggered");
                                // The 30-minute margin lets a run that fires a little early still
                                // count. With 48 hours, 47.5 hours (171000000 ms) since the last
                                // forecast is the threshold, so 47.6 hours passes.
                                if(deltaForecast > notifyDuration - 30*60*1000) {
                                    AppLog.info(TAG, "FORECAST NOTIFICATION, Not expired");
                                    canNotify = true;
                                }
                            }
                            //星期五且今天尚未发送过预报通知
                            boolean canNotifyOnFriday = false;
                            Calendar dirtyForecastCal = Calendar.getInstance(Locale.getDefault());
                            dirtyForecastCal.setTimeInMillis(dirtyForecastTS);
                            int prevDay = dirtyForecastCal.get(Calendar.DAY_OF_YEAR);
                            // On a Friday one forecast is allowed whatever the interval, and it is
                            // not blocked by an alert shown that day.
                            if(curDayOfWeek == Calendar.FRIDAY && curDayOfYear != prevDay) {
                                canNotifyOnFriday = true;
                            }
                            // Either condition alone allows the post.
                            if(canNotify || canNotifyOnFriday) {
                                canNotify = true;
                            }

                            AppLog.infoFormat(TAG, "check forecast notification status, canNotify: %s", canNotify);
                            if(canNotify) {
                                boolean notified = notifier.notifyForecast(chosenPage.isLocated(), weatherInfo);
                                if(notified) {
                                    AppLog.info(TAG, "forecast notified finished~~~");
                                    // This timestamp is what both the interval check and the
                                    // Friday once-a-day check read on the next run.
                                    tipPrefs.setDirtyForecastTime(curDate.getTimeInMillis());
                                }
                            }
                        }
                    }
                }

                return null;
            }
        } else {
            AppLog.error(TAG, "WeakReference context is null");
            return null;
        }
    }
}
