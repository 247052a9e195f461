/*
 * Checks that a current city's weather alert is posted once and not again the same day. The
 * default time zone is shifted so local time is noon, TipsPreferences is reset, and Cairo with an
 * alert text becomes current. After the first call the test waits for the stored alert time, reads
 * notification 1003, clears all and calls again, expecting nothing new.
 */
package com.bravimex.weatherlive.tips;

import static com.bravimex.weatherlive.TestHost.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.bravimex.weatherlive.TestHost;
import com.bravimex.weatherlive.WeatherDatabase;
import com.bravimex.weatherlive.core.model.WeatherInfo;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/** A weather alert of the current city is shown once a day, between 06 and 18 h. */
@RunWith(RobolectricTestRunner.class)
public class AlertNotifierTest {
    /**
     * Captured so tearDown can restore the default zone the test changes, keeping other tests in
     * this JVM unaffected.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void notifiesOnceADay() throws Exception {
        // Noon here, whatever the hour of the machine.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset moves local time to 12: at UTC hour 3 it gives "GMT+9", at 20 "GMT-8"; %+d
        // always writes the sign, so hour 12 gives "GMT+0".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - hour)));
        ReflectionHelpers.setStaticField(TipsPreferences.class, "instance", null); // one per process
        WeatherInfo weather = new WeatherInfo();
        weather.getCondition().alertText = "Heat warning";
        WeatherDatabase.getInstance().setCurrentCity(TestHost.save("2013001", "Cairo", weather));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shown = shadowOf(manager);

        AlertNotifier.showAlertNotification(app());
        // The alert is handled asynchronously; a positive stored alert time marks it done, so
        // polling for it comes before reading the notification.
        TestHost.await(() -> TipsPreferences.getInstance(app()).getDirtyAlertTime() > 0);
        Notification alert = shown.getNotification(1003);
        assertEquals("Heat warning", alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Cairo", alert.extras.getString(Notification.EXTRA_TEXT));

        manager.cancelAll();
        AlertNotifier.showAlertNotification(app());
        // The second call stores nothing new to wait on, so a fixed pause gives any second post
        // time to appear; size 0 means the same-day alert was not repeated.
        Thread.sleep(200);
        assertEquals(0, shown.size());
    }
}
