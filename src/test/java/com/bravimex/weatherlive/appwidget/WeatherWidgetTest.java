/*
 * Drives the two home-screen widget providers through Robolectric's AppWidgetManager shadow. That
 * shadow creates a widget from a provider class and a layout, and returns the views the widget was
 * last given. Tests that need data call paris first, which starts the test host, fetches Paris and
 * saves it as the current city before any widget exists, so the first drawing already reads the
 * store. Clicks are checked through the intents the application records. The refresh test runs the
 * automatic-update job and waits until both widgets show the temperature the store then holds.
 */
package com.bravimex.weatherlive.appwidget;

import static com.bravimex.weatherlive.TestHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.weatherlive.AutoUpdateJobService;
import com.bravimex.weatherlive.DetailActivity;
import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.TestHost;
import com.bravimex.weatherlive.WeatherDatabase;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The two home-screen widgets as the launcher places them and the app's broadcasts refresh them. */
@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetTest {
    /**
     * Shadow of the app's widget manager. createWidget returns the new widget's id, and getViewFor
     * returns the views that id currently shows, so reading it again after a redraw sees the new
     * content.
     */
    private final ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app()));

    /**
     * Both layouts use the same temperature_dark id, so one reader serves either widget.
     */
    private static String temperature(View widget) {
        return ((TextView) widget.findViewById(R.id.temperature_dark)).getText().toString();
    }

    /** Paris from the stand-in weather API, saved as the current city. */
    private static WeatherInfo paris(String temperature) throws Exception {
        TestHost.start();
        WeatherInfo weather = TestHost.weather("2007001");
        // Null keeps the fetched value. Any other string replaces it in the condition before
        // saving, so the value stored and drawn is known in advance.
        if (temperature != null) {
            weather.getCondition().temperature = temperature;
        }
        WeatherDatabase.getInstance().setCurrentCity(TestHost.save("2007001", "Paris", weather));
        return weather;
    }

    @Test
    public void showsTheCurrentCitysWeather() throws Exception {
        WeatherInfo weather = paris(null);
        View widget = launcher.getViewFor(launcher.createWidget(WeatherWidget.class, R.layout.widget_focus_2x2));

        // The text is the stored temperature with a degree sign appended, so "12" is expected as
        // "12°".
        assertEquals(weather.getTemperature() + "\u00b0", temperature(widget));
        assertNotNull(((ImageView) widget.findViewById(R.id.weather_icon)).getDrawable());
        assertNotNull(((ImageView) widget.findViewById(R.id.weather_icon_shadow)).getDrawable());
    }

    @Test
    public void showsDashesWithoutACity() {
        // This test does not call TestHost.start and sets no current city, so the widget draws its
        // empty state: two dashes and a degree sign.
        View widget = launcher.getViewFor(launcher.createWidget(WeatherWidget.class, R.layout.widget_focus_2x2));

        assertEquals("--\u00b0", temperature(widget));
    }

    @Test
    public void tapsOpenTheDetailScreenOrTheCalendar() {
        int id = launcher.createWidget(WeatherTransparentWidget.class, R.layout.widget_transparent_2x2);

        // getNextStartedActivity takes the oldest recorded start off the queue, so each later call
        // sees the next click's intent.
        launcher.getViewFor(id).findViewById(R.id.weather_layout).performClick();
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.bravimex.weatherlive.widget", detail.getAction());
        assertEquals("widget", detail.getStringExtra("app_launch_from"));
        // No calendar app: the date opens the detail screen too.
        launcher.getViewFor(id).findViewById(R.id.date_dark).performClick();
        assertEquals(detail.getComponent(), shadowOf(app()).getNextStartedActivity().getComponent());

        ComponentName calendar = new ComponentName("org.example.calendar", "org.example.calendar.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_APP_CALENDAR);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(calendar);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(calendar, filter);
        // Registering the calendar alone changes nothing that is already drawn. The test relies on
        // the time-change broadcast, delivered by idling the main looper, to make the widget
        // rebuild its views. The date's click target is then set up again and now finds the
        // calendar activity.
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        launcher.getViewFor(id).findViewById(R.id.date_dark).performClick();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, opened.getAction());
        assertEquals(true, opened.hasCategory(Intent.CATEGORY_APP_CALENDAR));
    }

    @Test
    public void redrawsBothWidgetsAfterTheAutomaticUpdate() throws Exception {
        // -40 is written over the fetched value so the first drawing can be checked against a
        // known number before the update runs.
        paris("-40");
        int[] ids = {launcher.createWidget(WeatherWidget.class, R.layout.widget_focus_2x2),
                launcher.createWidget(WeatherTransparentWidget.class, R.layout.widget_transparent_2x2)};
        assertEquals("-40\u00b0", temperature(launcher.getViewFor(ids[1])));

        // Schedules the automatic update. startService then runs the job service, so the fetch
        // happens within the test.
        CommonUtils.startAutoUpdateForCity(app(), null);
        TestHost.startService(AutoUpdateJobService.class);
        TestHost.await(() -> TestHost.broadcast("com.bravimex.weather.AUTO_UPDATED_BROADCAST") != null);
        // This is read after the update's broadcast, so it is the temperature the update stored,
        // whatever the server returned.
        String now = WeatherDatabase.getInstance().getWeatherInfo("2007001").getTemperature() + "\u00b0";
        // The redraw's broadcast reaches the main looper after it is recorded on the service's thread.
        TestHost.await(() -> now.equals(temperature(launcher.getViewFor(ids[0])))
                && now.equals(temperature(launcher.getViewFor(ids[1]))));
    }
}
