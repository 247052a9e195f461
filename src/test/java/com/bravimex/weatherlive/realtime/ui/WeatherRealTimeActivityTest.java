/*
 * Opens the real-time conditions screen for a saved current city and compares its texts with the
 * stored weather. assertShows reads the store rather than the fetch result, so it checks what the
 * screen draws against what was saved. One test starts with an empty weather record and waits for
 * the automatic update to fill the screen. The last test builds a TemperatureLayout in code,
 * outside any activity.
 */
package com.bravimex.weatherlive.realtime.ui;

import static org.junit.Assert.assertEquals;
import android.view.View;
import android.widget.TextView;

import com.bravimex.weatherlive.AutoUpdateJobService;
import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.TestHost;
import com.bravimex.weatherlive.WeatherDatabase;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.realtime.widget.TemperatureLayout;
import com.bravimex.weatherlive.util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The current conditions of the current city, and their refresh by the automatic update. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRealTimeActivityTest {
    private final WeatherDatabase db = WeatherDatabase.getInstance();

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Temperature, wind and pressure as the screen shows what the store holds. */
    private static void assertShows(WeatherRealTimeActivity activity, WeatherInfo weather) {
        // The temperature field shows the digits without a minus sign, so "-3" is expected as "3".
        assertEquals(weather.getTemperature().replace("-", ""),
                text(activity.findViewById(R.id.temp_current).findViewById(R.id.temp_text)));
        // Wind gets a km/h suffix and pressure an mb suffix, each appended straight to the stored
        // string.
        assertEquals(weather.getAtmosphere().windSpeed + "km/h", text(activity.findViewById(R.id.wind_speed)));
        assertEquals(weather.getAtmosphere().pressure + "mb", text(activity.findViewById(R.id.pressure)));
    }

    @Test
    public void showsTheSavedWeather() {
        db.setCurrentCity(TestHost.save("2006001", "London", TestHost.weather("2006001")));
        WeatherRealTimeActivity activity = Robolectric.setupActivity(WeatherRealTimeActivity.class);
        assertEquals("London", text(activity.findViewById(R.id.city)));
        assertShows(activity, db.getWeatherInfo("2006001"));
        WeatherInfo.ConditionInfo condition = db.getWeatherInfo("2006001").getCondition();
        assertEquals(condition.cloudCover + "%", text(activity.findViewById(R.id.cloudage)));
        assertEquals(condition.ceilingValue + "m", text(activity.findViewById(R.id.altitude)));
    }

    @Test
    public void fillsInWhenTheAutomaticUpdateBringsWeather() throws Exception {
        // An empty WeatherInfo leaves the wind field blank until the update arrives.
        db.setCurrentCity(TestHost.save("2007001", "Paris", new WeatherInfo()));
        WeatherRealTimeActivity activity = Robolectric.setupActivity(WeatherRealTimeActivity.class);
        assertEquals("", text(activity.findViewById(R.id.wind_speed)));

        // Schedules the update. startService then runs the job, so Paris is fetched within the
        // test.
        CommonUtils.startAutoUpdateForCity(TestHost.app(), null);
        TestHost.startService(AutoUpdateJobService.class);
        // The broadcast is recorded on the service's thread before its delivery reaches the main looper.
        TestHost.await(() -> !text(activity.findViewById(R.id.wind_speed)).isEmpty());
        // Compared with the store as it stands after the update, not with fixed values.
        assertShows(activity, db.getWeatherInfo("2007001"));
    }

    @Test
    public void aTemperatureMadeInCodeShowsInTheTemperatureColourWithItsDegreeSign() {
        TemperatureLayout made = new TemperatureLayout(TestHost.app());
        // The value is passed with its degree sign already attached.
        made.setTempValue("21°");
        assertEquals(TestHost.app().getColor(R.color.tr_temperature_color),
                ((TextView) made.findViewById(R.id.temp_text)).getCurrentTextColor());
        // The temp_idot view is visible after this value is set.
        assertEquals(View.VISIBLE, made.findViewById(R.id.temp_idot).getVisibility());
    }
}
