/*
 * Works the debug preference and tips screens as a developer would, through Robolectric's shadows
 * of alert dialogs, popup menus and toasts. Every test starts the test host first. The network
 * test points the debug override at a second local server and checks which request reaches it. The
 * tips tests edit a day, save it and reload the store. They also check the wind level derived from
 * the stored speed, and the toast shown when no city is current.
 */
package com.bravimex.weatherlive.debug;

import static com.bravimex.weatherlive.TestHost.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.TestHost;
import com.bravimex.weatherlive.WeatherDatabase;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The debug screens as a developer works them. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {
    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    /** Taps the row of a preference in the screen's list. */
    public static void tap(PreferenceActivity screen, String key) {
        // Rows are matched by identity with the Preference object, and every row holding it is
        // clicked.
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == screen.findPreference(key)) {
                list.performItemClick(null, i, i);
            }
        }
        // Idling the main looper lets the click's dialog or toggle finish before the caller looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkOverrideSendsTheNextWeatherRequestThere() throws Exception {
        TestHost.weather("2006001"); // logged in through the usual server
        // The handler runs on the server's own thread, hence a list that is safe to add to from
        // there.
        List<String> seen = new CopyOnWriteArrayList<>();
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", ex -> {
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            // Answers 404 with no body. The test checks only that the request arrived, not what
            // the app makes of the answer.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        other.start();
        try {
            GeneralDebugActivity screen = Robolectric.buildActivity(GeneralDebugActivity.class).setup().get();
            tap(screen, "key_general_scheme");
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // http
            tap(screen, "key_general_method");
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // GET
            tap(screen, "key_general_authority");
            ((EditTextPreference) screen.findPreference("key_general_authority")).getEditText()
                    .setText("127.0.0.1:" + other.getAddress().getPort());
            // The OK button commits the text typed into the preference's EditText.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            tap(screen, "key_general_enable");

            TestHost.weather("2006001");
            // Exactly one request reached the other server: its method and path, with any query
            // string left out by getPath.
            assertEquals(List.of("GET /WeatherRest/v3/queryForecastByWoeid"), seen);
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void editedDayIsWhatTheStoreReturns() {
        WeatherDatabase.getInstance().setCurrentCity(TestHost.save("2006001", "London", TestHost.weather("2006001")));
        TipsDebugActivity screen = Robolectric.buildActivity(TipsDebugActivity.class).setup().get();
        // The view with id day2 edits the second forecast day, which is read back below as index
        // 1.
        View day = screen.findViewById(R.id.day2);
        ((EditText) day.findViewById(R.id.max)).setText("-5"); // the low
        ((EditText) day.findViewById(R.id.min)).setText("12"); // the high
        day.findViewById(R.id.icon).performClick();
        PopupMenu icons = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly with the item at index 31. The store then holds that
        // choice as accCode 32.
        shadowOf(icons).getOnMenuItemClickListener().onMenuItemClick(icons.getMenu().getItem(31)); // windy
        screen.findViewById(R.id.save).performClick();

        WeatherDatabase.getInstance().setContext(app()); // as a new process loads the store
        WeatherInfo.DailyForecast saved = WeatherDatabase.getInstance().getWeatherInfo("2006001").getDailyForecast(1);
        assertEquals("12", saved.highTemperature);
        assertEquals("-5", saved.lowTemperature);
        assertEquals("32", saved.accCode);
    }

    @Test
    public void stormWindShowsTheTopLevel() {
        WeatherInfo weather = TestHost.weather("2006001");
        weather.getAtmosphere().setWindSpeed("150"); // km/h, above the last limit
        WeatherDatabase.getInstance().setCurrentCity(TestHost.save("2006001", "London", weather));
        TipsDebugActivity screen = Robolectric.buildActivity(TipsDebugActivity.class).setup().get();
        // The screen derives a level from the stored wind speed and shows it in the limited field;
        // a speed of 150 gives 11.
        assertEquals("11", ((EditText) screen.findViewById(R.id.limited)).getText().toString());
    }

    @Test
    public void savingWithNoCityStoredSaysThereIsNothingToSave() {
        // Only the host is started, so no city is current and the store holds nothing to save.
        TipsDebugActivity tips = Robolectric.buildActivity(TipsDebugActivity.class).setup().get();
        tips.findViewById(R.id.save).performClick();
        assertEquals("No data to save!", ShadowToast.getTextOfLatestToast());

        // Clears the first toast, so the next assertion can pass only on the smart-tips screen's
        // own toast.
        ShadowToast.reset();
        SmartTipsDebugActivity smart = Robolectric.buildActivity(SmartTipsDebugActivity.class).setup().get();
        ((EditText) smart.findViewById(R.id.et_content_alert_tid)).setText("Storm tonight");
        smart.findViewById(R.id.btn_edit_save_tid).performClick();
        assertEquals("No data to save!", ShadowToast.getTextOfLatestToast());
    }
}
