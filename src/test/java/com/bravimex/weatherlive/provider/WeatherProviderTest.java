/*
 * Saves two cities, makes only the second one current, and queries the provider's current-weather
 * URI as another app would.
 */
package com.bravimex.weatherlive.provider;

import static com.bravimex.weatherlive.TestHost.app;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.bravimex.weatherlive.TestHost;
import com.bravimex.weatherlive.WeatherDatabase;
import com.bravimex.weatherlive.core.model.WeatherInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another app asks the provider for the current city's weather. */
@RunWith(RobolectricTestRunner.class)
public class WeatherProviderTest {
    @Test
    public void answersTheCurrentWeather() throws Exception {
        WeatherInfo weather = new WeatherInfo();
        weather.getCondition().temperature = "21";
        // Madrid is stored but not current. A single returned row therefore shows that the
        // provider answers for the current city only.
        TestHost.save("2009001", "Madrid", new WeatherInfo());
        WeatherDatabase.getInstance().setCurrentCity(TestHost.save("2012001", "Istanbul", weather));
        try (Cursor c = app().getContentResolver().query(WeatherProvider.CURRENT_WEATHER_URI,
                new String[]{"name", "temperature"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Istanbul", c.getString(0));
            // The temperature, stored as the string "21", is read back as an integer column.
            assertEquals(21, c.getInt(1));
        }
    }
}
