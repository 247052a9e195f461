/*
 * Checks the analytics calls by reading Robolectric's log lines under the FA tag and comparing the
 * whole ordered list: three user properties, the session timeout, the app_launched event with its
 * launch_from, and select_content for the tracked activity. Any extra, missing or reordered line
 * fails the test.
 */
package com.bravimex.weatherlive.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user properties the app's start sets, a launch as DetailActivity tracks it and a screen as the activities track
 * theirs reach the analytics stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {
    @Test
    public void trackedLaunchAndScreenAreLogged() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnalyticsTracker.getInstance(activity).logLaunchFrom("widget");
        ActivityTracker.trackActivity(activity);
        List<String> logged = new ArrayList<>();
        // Every FA line logged so far is collected, including those from the app's start.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) logged.add(item.msg);
        // The brand is expected upper-cased and the model as is; the bare Activity is reported by
        // its class name, Activity.
        assertEquals(Arrays.asList("Setting user property: brand, " + Build.BRAND.toUpperCase(),
                "Setting user property: model, " + Build.MODEL, "Setting user property: manufacturer, Other",
                "Session timeout: 1 ms", "Logging event: app_launched, Bundle[{launch_from=widget}]",
                "Logging event: select_content, Bundle[{activity_id=Activity}]"), logged);
    }
}
