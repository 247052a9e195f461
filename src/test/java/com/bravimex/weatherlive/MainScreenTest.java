/*
 * Drives the launcher's splash, the privacy statement and the main screen the way a user would,
 * with the local config and upgrade servers running. Cities and weather are saved to the database
 * before the main screen opens. Each screen is started from the intent the previous one sent and
 * is recorded in opened, so tearDown can destroy it. Shared helpers read visible texts, advance
 * the main looper, send a pull gesture and find which screen a tap started; AppStartExample reuses
 * texts, idle, next and launch.
 */
package com.bravimex.weatherlive;

import static com.bravimex.weatherlive.TestHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.prefs.WeatherPrefs;
import com.bravimex.weatherlive.forecast.ui.WeatherForecastActivity;
import com.bravimex.weatherlive.realtime.ui.WeatherRealTimeActivity;
import com.bravimex.weatherlive.widget.LineChart;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.remoteconfig.ConfigCache;
import app.remoteconfig.CountryCache;

import stubs.ConfigServer;
import stubs.UpgradeServer;

/** The start and the main screen, from the launcher as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /** The screens a test opened; closed after it, so that a late answer (upgrade check, picture) finds them closed. */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    /**
     * The database is a process-wide instance, so each test's saved cities are what the main
     * screen reads.
     */
    private final WeatherDatabase db = WeatherDatabase.getInstance();

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        ConfigServer.start();
        UpgradeServer.start();
        // Clearing these static instances makes each test build new preferences and config caches
        // on its own application.
        ReflectionHelpers.setStaticField(WeatherPrefs.class, "prefs", null); // one per process
        ReflectionHelpers.setStaticField(ConfigCache.class, "instance", null); // so is the config's, with its prefs and country
        ReflectionHelpers.setStaticField(CountryCache.class, "instance", null);
    }

    @After
    public void tearDown() {
        // Pausing, stopping and destroying each opened screen lets a late answer find it closed
        // and keeps it from affecting the next test.
        for (ActivityController<? extends Activity> screen : opened) {
            screen.pause().stop().destroy();
        }
        opened.clear();
    }

    /** The visible texts under a view, in drawing order. */
    static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    static void idle(long millis) {
        // Advances the main looper's clock by this many milliseconds and runs every task that
        // falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity the given one started last, as the system would. */
    static Activity next(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so each call starts the next
        // screen only once.
        return start(shadowOf(from).getNextStartedActivity()).get();
    }

    private static ActivityController<? extends Activity> start(Intent intent) {
        try {
            // setup() carries the new activity through create, start and resume, and makes it
            // visible.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            opened.add(screen);
            return screen;
        } catch (ClassNotFoundException e) {
            // A component class that cannot be loaded fails the test.
            throw new AssertionError(e);
        }
    }

    /** The launcher's splash, launched as the system launches the app's icon (or with these extras). */
    static DetailActivity launch(Intent extras) {
        // The package's launch intent is the one the launcher's icon uses; putExtras copies in any
        // extras the caller passes.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        DetailActivity splash = (DetailActivity) start(intent.putExtras(extras)).get();
        // One second of looper time lets the splash run the delayed work that starts the next
        // screen.
        idle(1000);
        return splash;
    }

    /** The main screen the splash opens once the privacy statement is agreed to, kept to drive its life cycle. */
    @SuppressWarnings("unchecked")
    private static ActivityController<DetailActivityMain> mainScreen(Intent extras) {
        // With the agreement already stored, the splash opens the main screen directly rather than
        // the privacy statement.
        WeatherPrefs.putBoolean(app(), "privacy_statement_agree", true);
        Intent intent = shadowOf(launch(extras)).getNextStartedActivity();
        assertEquals(DetailActivityMain.class.getName(), intent.getComponent().getClassName());
        ActivityController<DetailActivityMain> main = (ActivityController<DetailActivityMain>) start(intent);
        idle(1000);
        return main;
    }

    private DetailActivityMain main(Intent extras) {
        return mainScreen(extras).get();
    }

    private void twoCities() {
        // London is saved first and made current, so it is page 0 and Paris page 1.
        db.setCurrentCity(TestHost.save("2006001", "London", TestHost.weather("2006001")));
        TestHost.save("2007001", "Paris", TestHost.weather("2007001"));
    }

    private static String name(Activity main) {
        return ((TextView) main.findViewById(R.id.city_name)).getText().toString();
    }

    private static View page(Activity main, int index) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        return pager.getChildAt(index);
    }

    private static String temperature(View page) {
        // The temperature is all the visible texts in the temperature layout joined together, for
        // example "12" and "°" give "12°".
        return String.join("", texts(page.findViewById(R.id.temperature_layout)));
    }

    /** Drags the page down by 300 px and lets go, as a finger pulls to refresh. */
    private static void pull(View page) {
        View refresh = page.findViewById(R.id.scrollview);
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 250},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            // Each event uses x 100 and the same down and event time. y goes 100, 250, 400 and is
            // released at 400, a 300 px drag downward.
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
    }

    private static String opened(Activity main, View tapped) {
        tapped.performClick();
        // Takes the intent of the last screen started, so each call sees only the screen its own
        // tap opened.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartShowsThePrivacyStatementAndConsentReachesTheMainScreen() {
        Activity statement = next(launch(new Intent()));
        assertTrue(statement instanceof PrivacyStatementActivity);
        View go = statement.findViewById(R.id.tv_continue);
        // Continue starts disabled and is clicked only after the consent box.
        assertFalse(go.isEnabled());
        statement.findViewById(R.id.cb_allow).performClick();
        go.performClick();
        assertTrue(WeatherPrefs.getBoolean(app(), "privacy_statement_agree", false));
        assertTrue(next(statement) instanceof DetailActivityMain);
    }

    @Test
    public void twoCitiesGiveTwoPagesAndSwipingMakesTheSecondCurrent() {
        twoCities();
        DetailActivityMain main = main(new Intent());
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("London", name(main));
        assertEquals(TestHost.weather("2006001").getTemperature() + "°", temperature(page(main, 0)));
        assertEquals(TestHost.weather("2007001").getTemperature() + "°", temperature(page(main, 1)));
        pager.beginFakeDrag(); // a finger swiping left
        // Dragging by 0.7 of the width moves past half a page, so the pager settles on page 1.
        pager.fakeDragBy(-0.7f * pager.getWidth());
        pager.endFakeDrag();
        idle(1000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Paris", name(main));
        assertEquals("2007001", db.getCurrentCity().getCityId());
    }

    @Test
    public void pullToRefreshUpdatesThePageAndItsDayLinksAndSaysWhenOffline() throws Exception {
        WeatherInfo stale = TestHost.weather("2006001");
        // The 99 degrees and the stale link make it visible whether the refresh replaced the saved
        // data.
        stale.getCondition().temperature = "99";
        stale.getDailyForecast(0).link = "https://stale.example/day";
        db.setCurrentCity(TestHost.save("2006001", "London", stale));
        DetailActivityMain main = main(new Intent());
        assertEquals("99°", temperature(page(main, 0)));
        // The config (US here) shows the day links once it lands, whether before or after the page's first bind.
        TestHost.await(() -> PreferenceManager.getDefaultSharedPreferences(main).getBoolean("show_ac_link", false));
        pull(page(main, 0));
        WeatherInfo now = TestHost.weather("2006001");
        String fresh = now.getTemperature() + "°";
        TestHost.await(() -> fresh.equals(temperature(page(main, 0))));
        ((RecyclerView) page(main, 0).findViewById(R.id.daily_list)).getChildAt(0).performClick();
        // The day row opens the link from the refreshed forecast, not the stale one saved earlier.
        assertEquals(now.getDailyForecast(0).link, shadowOf(main).getNextStartedActivity().getDataString());

        // A null active network makes the app treat the device as offline, so this pull ends in
        // the no-network toast.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        pull(page(main, 0));
        TestHost.await(() -> main.getString(R.string.no_network_connection_toast).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingTheMainScreenAndComingBackShowsThePageWithItsLogo() throws Exception {
        db.setCurrentCity(TestHost.save("2006001", "London", TestHost.weather("2006001")));
        ActivityController<DetailActivityMain> main = mainScreen(new Intent());
        // Pause, stop, restart, start and resume follow the order the system uses when the user
        // leaves with Home and comes back.
        main.pause().stop().restart().start().resume(); // Home, then the app again
        idle(1000);
        assertEquals("London", name(main.get()));
        ImageView logo = page(main.get(), 0).findViewById(R.id.logo_image);
        assertEquals(View.VISIBLE, logo.getVisibility());
        TestHost.await(() -> logo.getDrawable() != null); // the stand-in's picture, through Glide
    }

    @Test
    public void eachTapOpensItsScreen() {
        twoCities();
        // DE's remote config shows no condition link, so the card opens the real-time screen whenever the config lands.
        app().getSharedPreferences("local_info", Context.MODE_PRIVATE).edit().putString("debug_country_id", "DE").commit();
        DetailActivityMain main = main(new Intent());
        View page = page(main, 0);
        assertEquals(WeatherRealTimeActivity.class.getName(), opened(main, page.findViewById(R.id.condition_card)));
        assertEquals(WeatherForecastActivity.class.getName(), opened(main, page.findViewById(R.id.daily_card)));
        assertEquals(SearchCityActivity.class.getName(), opened(main, page.findViewById(R.id.main_weather_container)));
        assertEquals(ManagerCityActivity.class.getName(), opened(main, main.findViewById(R.id.location_button)));
        assertEquals(SettingsActivity.class.getName(), opened(main, main.findViewById(R.id.detail_set_tip)));
    }

    @Test
    public void aNotificationForACityShowsItsPage() {
        twoCities();
        // The notification extras name Paris, so the screen opens on Paris's page rather than the
        // current city, London.
        DetailActivityMain main = main(new Intent().putExtra("notification", true)
                .putExtra("notification_city_id", "2007001").putExtra("notification_time", System.currentTimeMillis()));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("Paris", name(main));
    }

    @Test
    public void backShowsTheRateDialogTheTwentiethTime() {
        twoCities();
        DetailActivityMain main = main(new Intent());
        // The dialog showing now is the one that the 20th back press must replace.
        Dialog before = ShadowAlertDialog.getLatestDialog(); // the location permission's
        // Presses 1 to 19 let the screen finish without any new dialog.
        for (int i = 1; i < 20; i++) {
            main.onBackPressed();
        }
        assertTrue(main.isFinishing());
        assertSame(before, ShadowAlertDialog.getLatestDialog());
        main.onBackPressed();
        assertNotSame(before, ShadowAlertDialog.getLatestDialog());
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theHourlyChartTakesItsLayoutIdAndDrawsItsPointsInsideItself() {
        db.setCurrentCity(TestHost.save("2006001", "London", TestHost.weather("2006001")));
        View chart = page(main(new Intent()), 0).findViewById(R.id.chart_view);
        assertTrue(chart instanceof LineChart);
        // The chart is laid out 600 by 240 starting at x 200, and the bitmap below has the same
        // size.
        chart.layout(200, 0, 800, 240); // away from its parent's left edge
        chart.draw(new Canvas(Bitmap.createBitmap(600, 240, Bitmap.Config.ARGB_8888)));
        LineChart line = (LineChart) chart;
        assertTrue(line.startX + 4 * line.columnWidth < line.getWidth()); // the last of its five points
    }
}
