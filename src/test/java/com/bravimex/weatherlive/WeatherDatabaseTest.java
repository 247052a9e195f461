/*
 * Checks WeatherDatabase against weather fetched through TestHost: a saved city's weather must
 * come back equal after the store reloads, and on a first run the default city must be added, made
 * current and given its weather. The server is started in setUp for both tests, and db is the
 * process-wide instance the app also uses.
 */
package com.bravimex.weatherlive;

import static com.bravimex.weatherlive.TestHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.util.CommonUtils;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The local store of cities and weather, and the default city of the first run. */
@RunWith(RobolectricTestRunner.class)
public class WeatherDatabaseTest {
    private final WeatherDatabase db = WeatherDatabase.getInstance();

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @Test
    public void reloadsSavedWeatherFieldForField() throws Exception {
        WeatherInfo fetched = TestHost.weather("2006001");
        TestHost.save("2006001", "London", fetched);
        db.setContext(app()); // as a new process loads the store
        WeatherInfo loaded = db.getWeatherInfo("2006001");
        assertEquals("London", loaded.getCityName());
        // Pairs each fetched part with its reloaded counterpart; every public field is compared by
        // reflection, so a public field added later is checked too, with its name as the failure
        // message.
        Object[][] parts = {{fetched.getCondition(), loaded.getCondition()}, {fetched.getAtmosphere(), loaded.getAtmosphere()},
                {fetched.getAstronomy(), loaded.getAstronomy()}, {fetched.getLink(), loaded.getLink()}};
        for (Object[] part : parts) {
            // getFields returns the public fields, inherited ones included.
            for (Field field : part[0].getClass().getFields()) {
                if (!field.getName().equals("chill")) { // the store has no column for it
                    assertEquals(field.getName(), field.get(part[0]), field.get(part[1]));
                }
            }
        }
        // Forecast lists are compared by length only.
        assertEquals(fetched.getDailyForecasts().size(), loaded.getDailyForecasts().size());
        assertEquals(fetched.getHourlyForecasts().size(), loaded.getHourlyForecasts().size());
    }

    @Test
    public void addsTheDefaultCityOnTheFirstRun() throws Exception {
        ShadowBuild.setBrand("QMobile"); // the brand whose default city the code names
        // The default city is added through AutoUpdateJobService: startService fails unless that
        // is the next service the app asked to start, and the await then waits for the added flag.
        db.checkDefaultCity(false);
        TestHost.startService(AutoUpdateJobService.class);
        TestHost.await(() -> CommonUtils.isDefaultCityAdded(app()));
        assertNotNull(db.findCityById("20070149"));
        assertEquals("20070149", db.getCurrentCity().getCityId());
        // broadcast gives null if no such broadcast was sent, which fails the next line.
        Intent added = TestHost.broadcast("com.bravimex.weather.AUTO_UPDATED_BROADCAST");
        assertTrue(added.getBooleanExtra("default_city_added", false));
        assertNotNull(db.getWeatherInfo("20070149").getTemperature());
    }
}
