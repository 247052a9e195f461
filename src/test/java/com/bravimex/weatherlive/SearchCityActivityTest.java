/*
 * Drives SearchCityActivity through Robolectric the way a user would: typing into the search box,
 * tapping a listed or hot city, or granting the location permissions, then waiting for the
 * activity to finish and checking what WeatherDatabase holds. Each test starts the server through
 * TestHost.start and registers itself on the default EventBus, so every ValueBox posted while it
 * runs is added to told; tearDown unregisters it so a later test's instance does not share the
 * subscription. The activity is built with is_from_main set to true. All waiting goes through
 * TestHost.await, which idles the main looper and sleeps in 10 ms steps until a condition holds.
 */
package com.bravimex.weatherlive;

import static android.os.Looper.getMainLooper;
import static com.bravimex.weatherlive.TestHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.weatherlive.core.location.LocationFinder;
import com.bravimex.weatherlive.core.model.City;
import com.bravimex.weatherlive.core.model.PageInfo;
import com.bravimex.weatherlive.event.ValueBox;
import com.bravimex.weatherlive.services.HotCityUpdateJobService;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Adding a city from the main page's header, as a user does, against the stand-in weather API. */
@RunWith(RobolectricTestRunner.class)
public class SearchCityActivityTest {
    /**
     * With EventBus's default delivery, onMessageEvent runs on whichever thread posts, so this
     * list may be written by a worker thread while the test thread polls and reads it.
     */
    private final List<Integer> told = new CopyOnWriteArrayList<>();
    /**
     * The process-wide instance, the same one the activity writes to, so assertions see what a tap
     * stored.
     */
    private final WeatherDatabase db = WeatherDatabase.getInstance();
    private SearchCityActivity activity;
    private Service service; // kept until its result is in, as the system keeps a started service

    /**
     * Tests compare the whole list, so a missing or extra post fails them: List.of(10001) demands
     * exactly one event with that value.
     */
    @Subscribe
    public void onMessageEvent(ValueBox box) {
        told.add(box.value.getValue());
    }

    @Before
    public void setUp() throws Exception {
        // The server is started before the activity is built, since building it can already send
        // requests (aHotCityTapAddsIt relies on the job the empty hot list asks for during setup).
        TestHost.start();
        // Registering before the activity is built means events posted during its setup are
        // counted as well.
        EventBus.getDefault().register(this);
        activity = Robolectric.buildActivity(SearchCityActivity.class,
                new Intent(app(), SearchCityActivity.class).putExtra("is_from_main", true)).setup().get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** Taps the search box over the hot cities, types, and waits out the pause for the list. */
    private ListView search(String typed) throws InterruptedException {
        activity.findViewById(R.id.search_box).performClick();
        // Runs the work posted by the click, so the input field is in place before text is set
        // into it.
        shadowOf(getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.input_loc_find)).setText(typed);
        // Moves the main looper's clock 500 ms ahead, so work the text change posted with a delay
        // of up to that long has run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView list = activity.findViewById(R.id.list_view);
        // Results arrive off the main thread, so this polls until the adapter has a row; after
        // about 1000 tries (10 s) awaitValue's assertNotNull fails the test.
        TestHost.await(() -> list.getCount() > 0);
        return list;
    }

    private static void tap(ListView list, int position) {
        // performItemClick needs a row view; a fresh one is built with no convertView, and the
        // position is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Runs a service once the app has asked for it, as the system would. */
    private <T extends Service> void run(Class<T> type) throws InterruptedException {
        // started() stays null until the app has called startService for this class, so this waits
        // for that request rather than assuming it was made already.
        TestHost.await(() -> started(type) != null);
        // create followed by startCommand(0, 1) mirrors the system's calls, with no flags and
        // start id 1, on the exact intent the app sent.
        service = Robolectric.buildService(type, started(type)).create().startCommand(0, 1).get();
    }

    private static Intent started(Class<?> service) {
        // Scans every service start the shadow application recorded and returns the first whose
        // component class matches; null if there is none.
        for (Intent intent : shadowOf(app()).getAllStartedServices()) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Taps locate me and allows the location permissions it asks for (request code 1). */
    private void allowLocating() {
        activity.findViewById(R.id.location).performClick();
        // Robolectric records the permission request instead of showing a prompt, so it is read
        // back here.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        // Granting on the shadow application makes later permission checks pass; the result
        // callback is then delivered by a direct call, as nothing else delivers it here.
        shadowOf(app()).grantPermissions(asked.requestedPermissions);
        // A fresh int array is all zeros, which is PackageManager.PERMISSION_GRANTED for each
        // requested permission.
        activity.onRequestPermissionsResult(1, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
    }

    @Test
    public void typedNameListsCitiesAndATapSavesOneWithItsWeather() throws Exception {
        ListView list = search("1san");
        // The exact count of five ties this test to what the server returns for this query.
        assertEquals(5, list.getCount());
        City city = (City) list.getItemAtPosition(1);
        // The row's city_name text must equal the item's full name, so the adapter shows the same
        // data it returns.
        assertEquals(city.getFullName(), ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.city_name)).getText().toString());
        assertTrue(city.getFullName().startsWith("San"));

        // Finishing the activity is the signal that the tap's save and fetch are done.
        tap(list, 1);
        TestHost.await(activity::isFinishing);
        assertEquals(city.getCityId(), db.getCurrentCity().getCityId());
        assertNotNull(db.getWeatherInfo(city.getCityId()).getTemperature());
        assertEquals(List.of(10001), told);
    }

    @Test
    public void addingASavedCityAgainSaysItExists() throws Exception {
        // Paris is stored first under id 2007001, so the first search result is expected to be
        // that saved city; the activity must stay open and only toast.
        TestHost.save("2007001", "Paris", TestHost.weather("2007001"));
        tap(search("Paris"), 0);
        assertEquals(activity.getString(R.string.city_exists), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void addingPastTheLimitSaysMax() throws Exception {
        // Stores nine cities with ids "2001001" to "2001009" ("200100" + 9 gives "2001009"); the
        // count staying 9 after the tap shows nine is where adding is refused.
        for (int i = 1; i <= 9; i++) {
            TestHost.save("200100" + i, "City " + i, TestHost.weather("200100" + i));
        }
        tap(search("Paris"), 0);
        assertEquals(activity.getString(R.string.city_max), ShadowToast.getTextOfLatestToast());
        assertEquals(9, db.getCityCount());
    }

    @Test
    public void aHotCityTapAddsIt() throws Exception {
        run(HotCityUpdateJobService.class); // the empty hot list asked for it
        GridView grid = activity.findViewById(R.id.hot_city_container);
        TestHost.await(() -> grid.getCount() > 0);
        PageInfo hot = (PageInfo) grid.getItemAtPosition(0);
        // The click goes to the city_name child of a freshly built cell, where a user's tap on the
        // cell's name lands.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.city_name).performClick();
        TestHost.await(activity::isFinishing);
        assertEquals(hot.getCityName(), db.findCityById(hot.getCityId()).getCityName());
        assertEquals(List.of(10001), told);
    }

    @Test
    public void locateMeAddsTheLocatedCityOnceAllowed() throws Exception {
        // Clearing the singleton lets the next LocationFinder be made against this test's
        // LocationManager.
        ReflectionHelpers.setStaticField(LocationFinder.class, "instance", null); // one per process
        ShadowLocationManager host = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        // Only GPS is left enabled, so the fix must come from that provider; the simulated
        // Location is made for the same provider.
        host.setLocationEnabled(true);
        host.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        host.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        host.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        allowLocating();
        // The job service is run before the fix is simulated, so anything it registers for updates
        // is in place to receive it.
        run(LocationUpdateJobService.class);
        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.85);
        paris.setLongitude(2.36);
        // These coordinates are expected to resolve to id 2007001, the id the other tests store as
        // Paris.
        host.simulateLocation(paris);

        TestHost.await(activity::isFinishing);
        assertEquals("2007001", db.getLocatedCity().getCityId());
        assertEquals(activity.getString(R.string.locate_success), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(10001), told);
    }

    @Test
    public void removingTheHotCitiesWhileLocatingClosesTheirDialog() {
        // No provider is set up here; the test only needs the dialog allowLocating leaves showing.
        allowLocating();
        Dialog locating = ShadowDialog.getLatestDialog();
        assertTrue(locating.isShowing());
        // commitNow removes the fragment tagged hot at once, so the dialog's state can be checked
        // right after.
        activity.getFragmentManager().beginTransaction()
                .remove(activity.getFragmentManager().findFragmentByTag("hot")).commitNow();
        assertFalse(locating.isShowing());
    }
}
