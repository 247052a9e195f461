package com.bravimex.weatherlive;

import static com.bravimex.weatherlive.TestHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.bravimex.weatherlive.application.WeatherApplication;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The automatic update refreshes every saved city and its time zone from the weather server and tells the screens. */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateJobServiceTest {
    /**
     * Paris is current and Tokyo is not, so this run must refresh more than the current city.
     */
    @Test
    public void refreshesEverySavedCity() throws Exception {
        TestHost.start();
        WeatherDatabase db = WeatherDatabase.getInstance();
        db.setCurrentCity(TestHost.save("2007001", "Paris", new WeatherInfo()));
        TestHost.save("2018001", "Tokyo", new WeatherInfo()); // no weather, no time zone yet
        // Tokyo starts with no phrase, so any phrase found later can only have come from this run.
        assertNull(db.getWeatherInfo("2018001").getCondition().phrase);

        // Null asks for no extra city; the job is then started directly, so the test does not wait
        // on the scheduler.
        CommonUtils.startAutoUpdateForCity(app(), null);
        TestHost.startService(AutoUpdateJobService.class);
        // The whole condition is polled at once because the stores and broadcasts finish on other
        // threads, and no part may be checked early.
        TestHost.await(() -> db.getWeatherInfo("2007001").getCondition().phrase != null
                && db.getWeatherInfo("2018001").getCondition().phrase != null
                && "Asia/Tokyo".equals(db.findCityById("2018001").getTimeZone())
                && TestHost.broadcast("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST") != null
                && TestHost.broadcast("com.bravimex.weather.AUTO_UPDATED_BROADCAST") != null); // sent last
        // Ten daily entries show that Tokyo got its full forecast, not only the current condition.
        assertEquals(10, db.getWeatherInfo("2018001").getDailyForecasts().size());
        assertTrue(CommonUtils.getUpdateTime(app()) > 0);
        // The notification broadcast names this package, so only the app's own receivers get it.
        assertEquals(app().getPackageName(),
                TestHost.broadcast("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST").getPackage());
    }

    /** With no current city set, the saved city's weather is still stored. */
    @Test
    public void refreshesCitiesWithoutACurrentCity() throws Exception {
        TestHost.start();
        WeatherDatabase db = WeatherDatabase.getInstance();
        TestHost.save("2018001", "Tokyo", new WeatherInfo());
        CommonUtils.startAutoUpdateForCity(app(), null);
        TestHost.startService(AutoUpdateJobService.class);
        TestHost.await(() -> db.getWeatherInfo("2018001").getCondition().phrase != null);
    }

    /** The plain update service does the same. */
    @Test
    public void theUpdateServiceRefreshesCitiesWithoutACurrentCity() throws Exception {
        TestHost.start();
        WeatherDatabase db = WeatherDatabase.getInstance();
        TestHost.save("2018001", "Tokyo", new WeatherInfo());
        Robolectric.buildService(AutoUpdateService.class, new Intent(app(), AutoUpdateService.class)).create().startCommand(0, 1);
        TestHost.await(() -> db.getWeatherInfo("2018001").getCondition().phrase != null);
    }

    /** A default city is added beside the current one, and the service ends once it is stored. */
    @Test
    public void addsADefaultCityAndEnds() throws Exception {
        TestHost.start();
        WeatherDatabase db = WeatherDatabase.getInstance();
        db.setCurrentCity(TestHost.save("2007001", "Paris", new WeatherInfo()));
        CommonUtils.startAutoUpdateForCity(app(), "2018001");
        AutoUpdateJobService service = TestHost.startService(AutoUpdateJobService.class);
        TestHost.await(() -> shadowOf(service).isStoppedBySelf());
        assertNotNull(db.getWeatherInfo("2018001").getCondition().phrase);
        assertEquals("2007001", db.getCurrentCity().getCityId());
    }

    /** A later start of the process leaves the periodic job as it is, so a run that started the process goes on. */
    @Test
    public void aLaterStartKeepsThePeriodicJob() {
        // Nothing here calls TestHost.start, so pending job 1001 must come from the application's
        // own startup.
        JobScheduler jobs = app().getSystemService(JobScheduler.class);
        JobInfo scheduled = jobs.getPendingJob(1001);
        assertNotNull(scheduled);
        // A second onCreate stands for a new process start; a fresh schedule would store a
        // different JobInfo, and assertSame would then fail.
        WeatherApplication.getInstance().onCreate();
        assertSame(scheduled, jobs.getPendingJob(1001));
    }
}
