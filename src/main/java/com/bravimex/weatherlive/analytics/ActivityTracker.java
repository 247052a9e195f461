/*
 * Logs a select_content analytics event named by the given Activity's simple class name.
 */
package com.bravimex.weatherlive.analytics;

import android.app.Activity;

public class ActivityTracker {

    public static void trackActivity(Activity activity) {
        String activityName = activity.getClass().getSimpleName();
        AnalyticsTracker.getInstance(activity).logActivitySelected(activityName);
    }

}
