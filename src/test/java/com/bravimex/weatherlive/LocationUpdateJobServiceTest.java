/*
 * Tests the location job service with only the GPS provider enabled. In the first test a simulated
 * fix at Paris is turned into a city through the weather server. The app then saves the city, its
 * weather, its country and the location, and sends a location broadcast to its own package. In the
 * second test location is turned off, and the broadcast carries an error code and the manual flag
 * passed in.
 */
package com.bravimex.weatherlive;

import static com.bravimex.weatherlive.TestHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.bravimex.weatherlive.core.location.LocationFinder;
import com.bravimex.weatherlive.core.model.City;
import com.bravimex.weatherlive.location.SavedLocation;
import com.bravimex.weatherlive.util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

/** Locating: the device's position becomes the located city, and the app is told how it went. */
@RunWith(RobolectricTestRunner.class)
public class LocationUpdateJobServiceTest {
    private static final String LOCATED = "com.bravimex.weather.LOCATION_UPDATED_BROADCAST";
    private ShadowLocationManager host;
    /**
     * Keeping a reference keeps the service object alive until the simulated fix arrives.
     */
    private LocationUpdateJobService service; // kept until its result is in, as the system keeps a started service

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        // Clearing the finder's static instance makes each test build its own finder on this
        // test's LocationManager.
        ReflectionHelpers.setStaticField(LocationFinder.class, "instance", null); // one per process
        host = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        host.setLocationEnabled(true);
        // With passive and network providers off, the only fix the service can get is the GPS one
        // simulated below.
        host.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        host.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        host.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void savesTheLocatedCityAndItsWeather() throws Exception {
        // The false passed here is the value that comes back as the broadcast's manual flag; the
        // second test passes true and reads it back.
        CommonUtils.startLocationService(app(), false);
        service = TestHost.startService(LocationUpdateJobService.class);
        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.85);
        paris.setLongitude(2.36);
        host.simulateLocation(paris);
        // The broadcast arrives only after the fix has been turned into a city, so every check
        // below runs on saved results.
        TestHost.await(() -> TestHost.broadcast(LOCATED) != null);

        Intent located = TestHost.broadcast(LOCATED);
        // A successful locate reports code 1000, and the located city object is sent as a
        // serializable extra.
        assertEquals(1000, located.getIntExtra("extra_located_code", 0));
        assertEquals(app().getPackageName(), located.getPackage());
        assertEquals("2007001", ((City) located.getSerializableExtra("extra_located_object")).getCityId());
        WeatherDatabase db = WeatherDatabase.getInstance();
        assertEquals("Paris", db.getLocatedCity().getCityName());
        assertNotNull(db.getWeatherInfo("2007001").getTemperature());
        // The country code FR comes from the city info saved for the Paris fix.
        assertEquals("FR", CommonUtils.loadCityInfo(app()).getCountryCode());
        assertNotNull(SavedLocation.load(app()));
    }

    @Test
    public void reportsTheErrorWhenLocationIsOff() throws Exception {
        host.setLocationEnabled(false);
        CommonUtils.startLocationService(app(), true);
        TestHost.startService(LocationUpdateJobService.class);
        // No wait is needed, because with location off the broadcast has already been sent when
        // startService returns.
        Intent located = TestHost.broadcast(LOCATED);
        assertEquals(-1003, located.getIntExtra("extra_located_code", 0));
        assertTrue(located.getBooleanExtra("extra_located_manual", false));
    }
}
