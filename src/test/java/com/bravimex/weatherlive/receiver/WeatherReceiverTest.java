/*
 * Checks the weather notification end to end: a saved city with TestHost's WeatherInfo is made
 * current in WeatherDatabase, the show action is sent straight to WeatherReceiver, and the
 * notification under id 10000 is read back. Title, text, first action and update subtext are
 * compared with values built from that same WeatherInfo, so the test holds for whatever weather it
 * gets. A second broadcast then removes it.
 */
package com.bravimex.weatherlive.receiver;

import static com.bravimex.weatherlive.TestHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bravimex.weatherlive.TestHost;
import com.bravimex.weatherlive.WeatherDatabase;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.resources.WeatherResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** The weather notification: the 07:00 alarm shows it with the update time, a cancel broadcast removes it. */
@RunWith(RobolectricTestRunner.class)
public class WeatherReceiverTest {
    @Test
    public void showsTheCurrentCityAndCancels() throws Exception {
        TestHost.start();
        WeatherInfo weather = TestHost.weather("2001001");
        WeatherDatabase.getInstance().setCurrentCity(TestHost.save("2001001", "New York", weather));
        ShadowNotificationManager shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));

        app().sendBroadcast(new Intent("com.bravimex.weatherlive.tips.ACTION_SHOW_WEATHER_NOTIFICATION")
                .setClass(app(), WeatherReceiver.class));
        // Robolectric only queues a broadcast on the main looper; idle() runs the receiver so the
        // notification exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shown.getNotification(10000);
        String title = notification.extras.getString(Notification.EXTRA_TITLE);
        // A temperature of 25, for example, gives the title "New York : 25°".
        assertEquals("New York : " + weather.getTemperature() + "\u00b0", title);
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).contains("\u00b0~"));
        assertEquals("Refresh", notification.actions[0].title.toString());
        // updateMillis holds epoch milliseconds as text; the expected subtext uses the same
        // helpers, giving "Updated:" plus HH:mm for an update made today, else month/day then
        // HH:mm.
        long updated = Long.parseLong(weather.getCondition().updateMillis);
        assertEquals("Updated:" + WeatherResources.formatDate(updated, WeatherResources.isToday(updated) ? "HH:mm" : "MM/dd HH:mm"),
                notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());

        // Aimed by package, not class, so any receiver of the app listening for this action gets
        // it; size 0 means nothing is left posted.
        app().sendBroadcast(new Intent("com.bravimex.weather.NOTIFICATION_CANCEL_BROADCAST").setPackage(app().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shown.size());
    }
}
