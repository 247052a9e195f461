/*
 * Tests the city manager: its list shows each saved city with its temperature and marks the
 * current one. It reloads when a value event arrives on the shared EventBus. Deleting the current
 * city and tapping another makes the tapped city current and sends value events. The test
 * registers itself as a subscriber after the screen is set up and records the value of every event
 * in the order they arrive.
 */
package com.bravimex.weatherlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.weatherlive.event.TaggedValue;
import com.bravimex.weatherlive.event.ValueBox;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The city manager the main screen's location button opens. */
@RunWith(RobolectricTestRunner.class)
public class ManagerCityActivityTest {
    /**
     * A copy-on-write list accepts additions from whatever thread the bus delivers an event on.
     */
    private final List<Integer> told = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onMessageEvent(ValueBox box) {
        // Only the value inside each event is kept, in arrival order, for the check at the end.
        told.add(box.value.getValue());
    }

    @After
    public void tearDown() {
        // The default bus is shared by the whole process, so the test unregisters to stop
        // receiving events after it ends.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void deletesACityAndMakesAnotherCurrentAndTellsTheMainScreen() throws Exception {
        TestHost.start();
        WeatherDatabase db = WeatherDatabase.getInstance();
        db.setCurrentCity(TestHost.save("2006001", "London", TestHost.weather("2006001")));
        TestHost.save("2007001", "Paris", TestHost.weather("2007001"));
        ManagerCityActivity activity = Robolectric.buildActivity(ManagerCityActivity.class).setup().get();
        // Registering after setup means only events sent from here on are recorded.
        EventBus.getDefault().register(this);
        ListView list = activity.findViewById(R.id.city_list);
        View london = list.getAdapter().getView(0, null, list);
        // London's row is activated because London is the current city.
        assertTrue(london.isActivated());
        assertEquals(db.getWeatherInfo("2006001").getTemperature() + "\u00b0",
                ((TextView) london.findViewById(R.id.cur_temperature)).getText().toString());

        TestHost.save("2008001", "Berlin", TestHost.weather("2008001"));
        // The test receives its own 10003 event too, which is why 10003 comes first in the list
        // checked at the end.
        EventBus.getDefault().post(new ValueBox(TaggedValue.of(10003))); // added elsewhere
        assertEquals(3, list.getCount());

        // Deleting London, the current city, removes it from the database and leaves two rows.
        london.findViewById(R.id.delete).performClick();
        assertFalse(db.isCityExists("2006001"));
        assertEquals(2, list.getCount());
        // Tapping the first row, now Paris, makes it the current city and finishes the screen.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("2007001", db.getCurrentCity().getCityId());
        assertEquals(List.of(10003, 10002), told);
        assertTrue(activity.isFinishing());
    }
}
