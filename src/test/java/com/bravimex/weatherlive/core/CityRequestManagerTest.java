/*
 * Calls CityRequestManager's quick fetch methods. Each returns an object whose get() yields the
 * parsed result, and each also reports a status code to a listener. Both listeners only copy that
 * code into one volatile field, which the assertions read after get() returns. Every test starts
 * the local weather server first. Two tests go below the manager: one drives OkHttpTask against a
 * throwaway HttpServer to see how a rejected response is released, and one feeds ReaderInputStream
 * a character its charset cannot encode. The last switches the debug network override to the
 * apache task and turns it off in a finally block.
 */
package com.bravimex.weatherlive.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bravimex.weatherlive.core.location.NetworkConfig;
import com.bravimex.weatherlive.core.location.exception.ApiException;
import com.bravimex.weatherlive.core.location.util.io.ReaderInputStream;
import com.bravimex.weatherlive.core.model.City;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.core.service.net.TaskOption;
import com.bravimex.weatherlive.core.service.net.okhttp.OkHttpTask;
import com.bravimex.weatherlive.core.task.listener.DetailListener;
import com.bravimex.weatherlive.core.task.listener.InfoListListener;

import com.sun.net.httpserver.HttpServer;

import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.WeatherServer;

/** City search, lookups, hot cities and weather through CityRequestManager, against the stand-in weather API. */
@RunWith(RobolectricTestRunner.class)
public class CityRequestManagerTest {
    private final CityRequestManager manager = CityRequestManager.getInstance();
    /**
     * Volatile, so a write made on another thread is seen by the test thread.
     */
    private volatile int code;
    private final InfoListListener cities = (task, code, message, result) -> this.code = code;
    private final DetailListener weather = (task, code, message, result) -> this.code = code;

    @Before
    public void setUp() throws Exception {
        WeatherServer.start();
    }

    @SuppressWarnings("unchecked")
    private static List<City> list(Object result) {
        return (List<City>) result;
    }

    @Test
    public void searchesCitiesByName() {
        // The lowercase query "san" still finds five cities, and every one of their names begins
        // with a capital "San".
        List<City> found = list(manager.fetchCityByNameQuick("san", cities).get());
        assertEquals(1000, code);
        assertEquals(5, found.size());
        for (City city : found) {
            assertTrue(city.getName(), city.getName().startsWith("San"));
        }
        // A name with no match yields null rather than an empty list, and the listener gets -1000
        // instead of 1000.
        assertNull(manager.fetchCityByNameQuick("Atlantis", cities).get());
        assertEquals(-1000, code);
    }

    @Test
    public void looksCitiesUpByWoeidAndPosition() {
        City london = list(manager.fetchCityByWoeidQuick("2006001", cities).get()).get(0);
        assertEquals("London", london.getName());
        assertEquals("GB", london.getCountryCode());
        assertEquals("Europe/London", london.getTimezone());
        assertEquals("51.51", london.getLatitude());

        // Lookup by latitude and longitude rather than by id. The first city returned for this
        // point carries the id 2007001 and its first-level admin area.
        City near = list(manager.fetchCityByGeoQuick("48.80", "2.10", cities).get()).get(0);
        assertEquals(1000, code);
        assertEquals("2007001", near.getCityId());
        assertEquals("Ile-de-France", near.getAdmin1());
    }

    @Test
    public void listsTheHotCitiesOfACountry() {
        // The first argument is passed as "0", and the second entry's city type comes back as that
        // same "0".
        List<City> hot = list(manager.fetchHotCitiesQuick("0", "GB", cities).get());
        assertEquals(2, hot.size());
        assertEquals("London", hot.get(0).getName());
        assertEquals("Manchester", hot.get(1).getName());
        assertEquals("0", hot.get(1).getCityType());
    }

    @Test
    public void fetchesWeatherIntoWeatherInfo() {
        WeatherInfo info = (WeatherInfo) manager.fetchWeatherQuick("2017001", weather).get();
        assertEquals(1000, code);
        assertEquals("2017001", info.getCityId());
        assertEquals("Beijing", info.getCityName());
        assertEquals("39.9", info.getLocation().geoLat);
        assertEquals("116.4", info.getLocation().geoLong);
        // There is no assertion here: parseInt throws if the temperature is not a whole number,
        // and that fails the test.
        Integer.parseInt(info.getTemperature());
        assertFalse(info.getCondition().phrase.isEmpty());
        assertNotEquals("0", info.getCondition().type);
        assertEquals(10, info.getDailyForecasts().size());
        assertEquals(24, info.getHourlyForecasts().size());
        WeatherInfo.DailyForecast first = info.getDailyForecast(0);
        // Days are in ascending date order, the first day's low is below its high, and the first
        // hourly entry is not in the future.
        assertTrue(first.date < info.getDailyForecast(1).date);
        assertTrue(Integer.parseInt(first.lowTemperature) < Integer.parseInt(first.highTemperature));
        assertTrue(info.getHourlyForecasts().get(0).timestamp <= System.currentTimeMillis());
        assertEquals(1, info.getSuggestion().exists);
    }

    @Test
    public void logsInAgainWhenTheTokenHasExpired() {
        // Builds a token stamped one second before now and installs it, so the fetch that follows
        // must log in again.
        String expired = WeatherServer.jwt("uuid", System.currentTimeMillis() - 1000);
        NetworkConfig.getInstance().setToken(expired);
        assertEquals(24, ((WeatherInfo) manager.fetchWeatherQuick("2001001", weather).get()).getHourlyForecasts().size());
        assertEquals(1000, code);
        // The stored token was replaced during the fetch.
        assertNotEquals(expired, NetworkConfig.getInstance().getToken());
    }

    @Test
    public void closesTheResponseItRejects() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress when
        // building the task.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Every response carries status 200, a two-byte body and this jwt-status header. The
            // task turns that response into an ApiException.
            ex.getResponseHeaders().set("jwt-status", "-1002");
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        server.start();
        // apply is overridden to return the option unchanged, so the task targets this server
        // exactly as given.
        OkHttpTask task = new OkHttpTask(new TaskOption("http", "127.0.0.1:" + server.getAddress().getPort()) {
            @Override
            public TaskOption apply() {
                return this;
            }
        });
        try {
            assertThrows(ApiException.class, task::execute);
            // One idle connection in the task's client pool shows the rejected response was
            // released. OkHttp returns a connection to its pool only once the response body is
            // closed or fully read.
            OkHttpClient client = ReflectionHelpers.getField(task, "client");
            assertEquals(1, client.connectionPool().idleConnectionCount());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failsOnACharacterTheCharsetCannotEncode() throws Exception {
        // The last character has no US-ASCII mapping. The 16 is passed as the stream's buffer
        // size.
        ReaderInputStream in = new ReaderInputStream(new StringReader("caf\u00e9"), StandardCharsets.US_ASCII.newEncoder(), 16);
        // The read runs on a daemon thread with a ten-second wait. A read that never returns
        // therefore fails the test instead of hanging the run. The ExecutionException wraps
        // whatever the read threw.
        FutureTask<Integer> read = new FutureTask<>(() -> in.read(new byte[8]));
        Thread reader = new Thread(read);
        reader.setDaemon(true);
        reader.start();
        ExecutionException failed = assertThrows(ExecutionException.class, () -> read.get(10, TimeUnit.SECONDS));
        assertTrue(failed.getCause() instanceof CharacterCodingException);
    }

    @Test
    public void reportsTheServersErrorCode() {
        // Woeid 999 gets an error from the server: the result is null and the code is -2000.
        assertNull(manager.fetchWeatherQuick("999", weather).get());
        assertEquals(-2000, code);
    }

    @Test
    public void fetchesOverApacheTask() {
        // Fully qualified, because the other NetworkConfig, which holds the login token, is
        // imported by its short name.
        com.bravimex.weatherlive.core.service.model.NetworkConfig debug =
                com.bravimex.weatherlive.core.service.model.NetworkConfig.getInstance();
        debug.setScheme("https");
        debug.setMethod("POST");
        debug.setAuthority("forecast-secondary.example");
        debug.setTaskName("apache");
        // The override lives in a singleton, so the finally switches it off even when an assertion
        // fails. This keeps later requests on the normal route.
        debug.setEnabled(true);
        try {
            WeatherInfo info = (WeatherInfo) manager.fetchWeatherQuick("2019001", weather).get();
            assertEquals(1000, code);
            assertEquals("Sydney", info.getCityName());
        } finally {
            debug.setEnabled(false);
        }
    }
}
