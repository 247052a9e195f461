/*
 * Runs the app's first start end to end with the local weather, config and upgrade servers, GPS
 * enabled and location permissions granted. The launcher's splash, the privacy statement and the
 * main screen are each opened as the system would open them, and each is drawn to a PNG whose
 * visible texts are printed. Between steps host() does the system's part: it runs the services the
 * app started and its pending jobs, then lets the main looper run for two seconds. A simulated GPS
 * fix at Paris makes the app send its location broadcast before the main screen is shown.
 */
package com.bravimex.weatherlive;

import static com.bravimex.weatherlive.TestHost.app;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;

import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

import stubs.ConfigServer;
import stubs.UpgradeServer;
import stubs.WeatherServer;

/**
 * The start, as README's command runs it: the stand-in servers, the launcher launched as the system would, the host
 * doing its part, a screenshot of each screen reached in target/ and its visible texts on standard output.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStartExample {
    /**
     * The decor view must already be laid out, since Bitmap.createBitmap rejects a zero width or
     * height. The PNG is written at quality 100 into target/, which must already exist.
     */
    private static void show(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (target/" + name + ".png): " + MainScreenTest.texts(decor));
    }

    /** The services and job services the host started, kept for the run as the system keeps them. */
    private static final List<Service> HOSTED = new ArrayList<>();

    /** The host's part: the looper, the services the app started, its scheduled jobs, its broadcasts. */
    private static void host() throws Exception {
        // Takes started-service intents until the queue returns null, so every service started
        // since the last call runs once; each is created and given startCommand with flags 0 and
        // startId 1.
        for (Intent s; (s = shadowOf(app()).getNextStartedService()) != null; ) {
            HOSTED.add(Robolectric.buildService(Class.forName(s.getComponent().getClassName())
                    .asSubclass(Service.class), s).create().startCommand(0, 1).get());
        }
        JobScheduler jobs = app().getSystemService(JobScheduler.class);
        // Cancelling each job before running it keeps a later host() call from running it a second
        // time.
        for (JobInfo job : jobs.getAllPendingJobs()) {
            jobs.cancel(job.getId());
            // The JobParameters arguments are built from the first public constructor's parameter
            // types: an int gets the job id, a boolean gets false, a PersistableBundle gets the
            // job's extras, and any other type gets null.
            Constructor<?> c = JobParameters.class.getConstructors()[0];
            Object[] args = new Object[c.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                Class<?> t = c.getParameterTypes()[i];
                args[i] = t == int.class ? (Object) job.getId() : t == boolean.class ? false
                        : t == android.os.PersistableBundle.class ? job.getExtras() : null;
            }
            JobService service = Robolectric.buildService(Class.forName(job.getService().getClassName())
                    .asSubclass(JobService.class)).create().get();
            HOSTED.add(service);
            System.out.println("job run: " + job.getService().getShortClassName());
            // A RuntimeException thrown by a job is printed, and the remaining jobs still run.
            try {
                service.onStartJob((JobParameters) c.newInstance(args));
            } catch (RuntimeException e) {
                System.out.println("job " + job.getService().getShortClassName() + ": " + e);
            }
        }
        // Lets the main looper run for 2000 ms so that posted and delayed work from these services
        // and jobs is done.
        MainScreenTest.idle(2000);
    }

    @Test
    public void start() throws Exception {
        // The servers start before the launch, so the app's first requests reach them.
        WeatherServer.start();
        ConfigServer.start();
        UpgradeServer.start();
        // The device: location on, at Paris, and the app allowed to use it.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ShadowLocationManager gps = shadowOf(app().getSystemService(LocationManager.class));
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Activity splash = MainScreenTest.launch(new Intent());
        show(splash, "1-splash");
        Activity statement = MainScreenTest.next(splash);
        show(statement, "2-privacy-statement");
        ((CheckBox) statement.findViewById(R.id.cb_allow)).performClick();
        statement.findViewById(R.id.tv_continue).performClick();
        Activity main = MainScreenTest.next(statement);
        // Runs the services and jobs that the main screen started, among them the one that waits
        // for a location fix.
        host();
        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.85);
        paris.setLongitude(2.36);
        gps.simulateLocation(paris);
        // Waits until the app has sent its location broadcast for the Paris fix. host() then runs
        // the work that followed before the screen is drawn.
        TestHost.await(() -> TestHost.broadcast("com.bravimex.weather.LOCATION_UPDATED_BROADCAST") != null);
        host();
        show(main, "3-main");
    }
}
