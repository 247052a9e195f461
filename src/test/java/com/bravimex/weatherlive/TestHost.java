package com.bravimex.weatherlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.bravimex.weatherlive.core.CityRequestManager;
import com.bravimex.weatherlive.core.model.City;
import com.bravimex.weatherlive.core.model.WeatherInfo;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.WeatherServer;

/** What the tests of the app's background parts share: the stand-in weather API and the host's part. */
public final class TestHost {
    /**
     * The Application Robolectric created for the current test.
     */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Tests that fetch weather call this first so requests reach WeatherServer.
     */
    public static void start() throws Exception {
        WeatherServer.start();
    }

    /** Lets the main looper run until the app's threads are done (10 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // false is mapped to null so that awaitValue keeps polling.
        awaitValue(() -> done.getAsBoolean() ? Boolean.TRUE : null);
    }

    /** Lets the main looper run until the value is there (10 s at most), and gives it. */
    public static <T> T awaitValue(Supplier<T> value) throws InterruptedException {
        T t = value.get();
        // 1000 rounds with a 10 ms sleep gives about 10 s, plus the time spent idling.
        for (int i = 0; i < 1000 && t == null; i++) {
            // Runs what the app's background threads posted back to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            t = value.get();
        }
        // Fails the test on a timeout rather than handing back null.
        assertNotNull(t);
        return t;
    }

    /** The last broadcast the app sent with this action, or null. */
    public static Intent broadcast(String action) {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // Walks newest first, so the last matching broadcast is the one returned.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    /** Starts the service the app last asked to start, as the system would. */
    public static <T extends Service> T startService(Class<T> service) {
        // Robolectric only records the start request. Checking the class makes an unexpected
        // service fail here.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
    }

    /** The weather the stand-in gives for a city. */
    public static WeatherInfo weather(String cityId) {
        // The listener is ignored; the result is taken from get().
        return (WeatherInfo) CityRequestManager.getInstance().fetchWeatherQuick(cityId, (t, c, m, r) -> { }).get();
    }

    /** Stores a city with its weather as an added city is stored, and returns its row id. */
    public static int save(String cityId, String name, WeatherInfo weather) {
        City city = new City();
        city.setCityId(cityId);
        city.setName(name);
        // The weather carries the same id, so the city and its weather are stored under one key.
        weather.setCityId(cityId);
        WeatherDatabase db = WeatherDatabase.getInstance();
        // saveCityWeather returns the city id when the save succeeds.
        assertEquals(cityId, db.saveCityWeather(city, weather));
        // This is the value callers pass to setCurrentCity.
        return db.findCityById(cityId).getPageIndex();
    }
}
