/*
 * Opens the forecast screen for a city saved as current and checks it through the views of its day
 * list. open keeps the activity controller in a field, so a test can later drive a configuration
 * change on the same screen and read back the recreated activity. The first test picks a day and
 * checks the sun times and feel range shown for it. It then rotates the screen and checks that the
 * landscape list still marks that day. Another test empties the weather table to get placeholders.
 * The last records where the sun marker is drawn by painting the view onto a canvas that notes
 * circle centres.
 */
package com.bravimex.weatherlive.forecast.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.TestHost;
import com.bravimex.weatherlive.WeatherDatabase;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.util.DateUtils;
import com.bravimex.weatherlive.widget.SunriseView;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The daily forecast of the current city: ten days, a picked day's sun arc and ranges, and the landscape list. */
@RunWith(RobolectricTestRunner.class)
public class WeatherForecastActivityTest {
    private final WeatherDatabase db = WeatherDatabase.getInstance();
    private ActivityController<WeatherForecastActivity> screen;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    private WeatherForecastActivity open() {
        // setup runs create, start, resume and visible. Idling the main looper then runs work
        // those steps posted, so the list is bound before anything reads it.
        screen = Robolectric.buildActivity(WeatherForecastActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The cell at a position of the day list. */
    private static View day(WeatherForecastActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.forecast_list);
        // The holder lookup returns null, and this line then throws, if that position has no bound
        // holder. So only positions already laid out can be read.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void picksTheThirdDayAndKeepsItInLandscape() {
        WeatherInfo weather = TestHost.weather("2006001");
        db.setCurrentCity(TestHost.save("2006001", "London", weather));
        WeatherForecastActivity portrait = open();

        day(portrait, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WeatherInfo.DailyForecast third = weather.getDailyForecasts().get(2);
        // substring(11) drops the first eleven characters, so a value shaped like "yyyy-MM-dd
        // HH:mm" is compared as "HH:mm".
        assertEquals(third.sunrise.substring(11), text(portrait.findViewById(R.id.sunrise_text)));
        assertEquals(third.sunset.substring(11), text(portrait.findViewById(R.id.sunset_text)));
        // The tip is the string resource formatted with the day's feel-like minimum and maximum,
        // parsed as integers.
        String range = portrait.getString(R.string.temp_range_tip,
                Integer.parseInt(third.realFeelMin), Integer.parseInt(third.realFeelMax));
        assertEquals(range, text(portrait.findViewById(R.id.more_temp_range).findViewById(R.id.content)));

        portrait.findViewById(R.id.rotate_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, portrait.getRequestedOrientation());
        // Only the request for landscape is checked above. The test switches the qualifiers to
        // landscape itself before the configuration change recreates the screen.
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange().visible(); // the host shows the recreated screen
        shadowOf(Looper.getMainLooper()).idle();
        WeatherForecastActivity landscape = screen.get();
        assertNotSame(portrait, landscape);
        // In landscape the detail panel is hidden and the list holds all ten days.
        assertEquals(View.GONE, landscape.findViewById(R.id.detail_panel).getVisibility());
        RecyclerView list = landscape.findViewById(R.id.forecast_list);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(DateUtils.formatShortDate(weather.getDailyForecasts().get(9).date),
                text(day(landscape, 9).findViewById(R.id.date_text)));
        // The pick made in portrait survives recreation: day 2 is marked and day 0 is not.
        assertEquals(View.VISIBLE, day(landscape, 2).findViewById(R.id.selected_indicator).getVisibility());
        assertEquals(View.INVISIBLE, day(landscape, 0).findViewById(R.id.selected_indicator).getVisibility());

        landscape.onBackPressed();
        // Pressing Back in landscape asks for portrait again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, landscape.getRequestedOrientation());
    }

    @Test
    public void aCityWithNoWeatherShowsPlaceholders() {
        db.setCurrentCity(TestHost.save("2007001", "Paris", TestHost.weather("2007001")));
        // The city stays while its weather row is gone, as in a store whose weather was never fetched.
        db.getHelper(TestHost.app()).getWritableDatabase().delete("weather_new", null, null);
        // Reloads the store, so the deleted weather rows are gone from what the screen reads too.
        db.setContext(TestHost.app());
        WeatherForecastActivity activity = open();
        // The name still shows because it comes from the city row, which was left in place.
        assertEquals("Paris", text(activity.findViewById(R.id.location_text)));
        assertEquals("--", text(day(activity, 0).findViewById(R.id.date_text)));
        assertEquals(activity.getString(R.string.sun_time_unknown), text(activity.findViewById(R.id.sunrise_text)));
        assertEquals(activity.getString(R.string.no_temp_range_tip),
                text(activity.findViewById(R.id.more_temp_range).findViewById(R.id.content)));
    }

    /** A canvas that keeps the centres of the circles drawn on it. */
    private static class Circles extends Canvas {
        final List<Float> xs = new ArrayList<>();

        Circles() {
            // A real 600 by 300 bitmap backs the canvas so the view can draw onto it; only
            // drawCircle is replaced.
            super(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawCircle(float x, float y, float radius, Paint paint) {
            xs.add(x);
        }
    }

    @Test
    public void theSunMarkerFollowsTheClockAndTheCitysDay() throws Exception {
        db.setCurrentCity(TestHost.save("2006001", "London", TestHost.weather("2006001")));
        SunriseView sun = open().findViewById(R.id.sunrise_view);
        long now = System.currentTimeMillis();
        // A ten-second day centred on now, in the device's own zone, keeps the marker inside the
        // arc for the whole test. The 300 ms sleep below is 3% of that day.
        sun.setTimeZone(TimeZone.getDefault().getID());
        sun.setSunrise(now - 5000);
        sun.setSunset(now + 5000);
        Circles first = new Circles();
        sun.draw(first);
        Thread.sleep(300);
        Circles later = new Circles();
        sun.draw(later);
        // No current time has been set, so the view reads the clock at each draw. The later
        // drawing's first circle therefore lies further right.
        assertTrue(later.xs.get(0) > first.xs.get(0));

        // 10:00 on 15 June at UTC+14, sunrise 00:30 there: still 14 June in the device's zone.
        sun.setTimeZone("Pacific/Kiritimati");
        sun.setSunrise(Instant.parse("2026-06-14T10:30:00Z").toEpochMilli());
        sun.setSunset(Instant.parse("2026-06-15T06:00:00Z").toEpochMilli());
        // setCurrentTime fixes the clock the view uses, so the drawing below does not depend on
        // when the test runs.
        sun.setCurrentTime(Instant.parse("2026-06-14T20:00:00Z").toEpochMilli());
        Circles zoned = new Circles();
        sun.draw(zoned);
        // The only check is that a circle is drawn at all when the city's day falls on a different
        // date in the device's zone.
        assertFalse(zoned.xs.isEmpty());
    }
}
