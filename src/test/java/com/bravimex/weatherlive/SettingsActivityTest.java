/*
 * Exercises SettingsActivity by tapping preferences by key through DebugScreensTest.tap, then
 * checking stored values, scheduled alarms, posted notifications, toasts and EventBus events.
 * setUp resets the TipsAlarmScheduler singleton and reruns WeatherApplication's onCreate, so the
 * alarms the app schedules at start are registered with this test's AlarmManager; tests find them
 * by broadcast action through alarms(). ValueBox values are collected in posting order, and
 * tearDown unregisters the test so no later instance shares the subscription.
 */
package com.bravimex.weatherlive;

import static com.bravimex.weatherlive.TestHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Switch;

import com.bravimex.weatherlive.application.WeatherApplication;
import com.bravimex.weatherlive.debug.DebugScreensTest;
import com.bravimex.weatherlive.event.ValueBox;
import com.bravimex.weatherlive.preference.CustomSwitchPreference;
import com.bravimex.weatherlive.prefs.WeatherPrefs;
import com.bravimex.weatherlive.tips.TipsAlarmScheduler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen as the user works it: rows tapped in its list, back to leave. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Filled in posting order by onEvent; tests compare the whole list.
     */
    private final List<Integer> events = new ArrayList<>();
    private SettingsActivity settings;

    @Subscribe
    public void onEvent(ValueBox box) {
        events.add(box.value.getValue());
    }

    @Before
    public void setUp() {
        // One scheduler per process: the app's start schedules the alarms again with this test's host.
        ReflectionHelpers.setStaticField(TipsAlarmScheduler.class, "instance", null);
        WeatherApplication.getInstance().onCreate();
        EventBus.getDefault().register(this);
        // Built after registration, so events from the activity's setup are also seen, and after
        // the app's alarms exist.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private void tap(String key) {
        // Every tap goes through DebugScreensTest.tap, so rows are clicked the same way as in that
        // class.
        DebugScreensTest.tap(settings, key);
    }

    /** The app's alarms whose broadcast has this action. */
    private List<ScheduledAlarm> alarms(String action) {
        List<ScheduledAlarm> found = new ArrayList<>();
        // Reads every alarm on the app's AlarmManager; alarms with no PendingIntent operation are
        // skipped before its saved intent is read.
        for (ScheduledAlarm alarm : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // action.equals puts the known action first, so an intent whose action is null simply
            // does not match.
            if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                found.add(alarm);
            }
        }
        return found;
    }

    @Test
    public void fahrenheitIsStoredForOthersAndAnnouncedOnLeaving() {
        tap("settings_temperature_unit");
        // Item 1 of the unit dialog is expected to be Fahrenheit; the idle lets the click handler
        // run before the summary is read.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("°F", settings.findPreference("settings_temperature_unit").getSummary());
        // try-with-resources closes the cursor; moveToFirst assumes the provider returns at least
        // one row.
        try (Cursor c = app().getContentResolver().query(
                Uri.parse("content://com.bravimex.weather3.settings.provider/settings"), null, null, null, null)) {
            c.moveToFirst();
            assertEquals("1", c.getString(c.getColumnIndex("temp_unit")));
        }
        // The change is stored at once but announced only when the screen is left, so nothing is
        // posted yet.
        assertTrue(events.isEmpty());
        settings.onBackPressed();
        assertEquals(List.of(10000), events);
    }

    @Test
    public void notificationOffCancelsItsAlarmAndNotification() throws Exception {
        // Showing the notification needs the city's weather, so the server is started and London
        // is made the current city by the row id save returns.
        TestHost.start();
        WeatherDatabase.getInstance().setCurrentCity(TestHost.save("2006001", "London", TestHost.weather("2006001")));
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        // get(0) throws if app start scheduled no such alarm; send fires the alarm's PendingIntent
        // directly instead of moving the clock.
        alarms("com.bravimex.weatherlive.tips.ACTION_SHOW_WEATHER_NOTIFICATION").get(0).operation.send(); // 07:00
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one notification must be posted before the switch is turned off.
        assertEquals(1, shadowOf(notifications).size());

        tap("settings_notification");
        // Turning the switch off must remove both the scheduled alarm and the notification already
        // shown.
        assertTrue(alarms("com.bravimex.weatherlive.tips.ACTION_SHOW_WEATHER_NOTIFICATION").isEmpty());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void tipsOffCancelsTheTipAlarms() {
        // App start must have scheduled exactly one forecast alarm, so the tap below has something
        // to cancel.
        assertEquals(1, alarms("com.bravimex.weatherlive.tips.ACTION_SMART_FORECAST").size());
        tap("settings_tips");
        // One tap turns tips from on to off; both tip actions must then have no alarm left.
        assertEquals(settings.getString(R.string.setting_tips_disable), settings.findPreference("settings_tips").getSummary());
        assertTrue(alarms("com.bravimex.weatherlive.tips.ACTION_SMART_FORECAST").isEmpty());
        assertTrue(alarms("com.bravimex.weatherlive.tips.ACTION_SMART_ALERT").isEmpty());
    }

    @Test
    public void upgradeOfflineSaysSo() {
        // A null active network makes the app see no connection, so the upgrade row only toasts.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap("settings_app_upgrade");
        assertEquals(settings.getString(R.string.app_settings_network_error_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withdrawingConsentClosesSettings() {
        // Agreement is stored first so the dialog's checkbox opens checked and unchecking it is a
        // withdrawal.
        WeatherPrefs.putBoolean(app(), "privacy_statement_agree", true);
        tap("settings_privacy_statement");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CheckBox agree = dialog.findViewById(R.id.privacy_check_box);
        assertTrue(agree.isChecked());
        agree.setChecked(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The read defaults to true, so this passes only if false was actually written.
        assertFalse(WeatherPrefs.getBoolean(app(), "privacy_statement_agree", true));
        // Withdrawing posts exactly one event and closes the screen.
        assertEquals(List.of(10004), events);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aTappedCustomSwitchIsStoredAndShownAgain() {
        // Built by hand with no attributes and added at runtime, so the test does not depend on
        // the screen's XML.
        CustomSwitchPreference custom = new CustomSwitchPreference(settings, null);
        custom.setKey("custom_switch");
        settings.getPreferenceScreen().addPreference(custom);
        ((Switch) custom.getView(null, settings.getListView()).findViewById(R.id.toggle)).performClick();
        assertTrue(settings.getPreferenceManager().getSharedPreferences().getBoolean("custom_switch", false));
        // getView with a null convertView builds a fresh view, so the checked state must come from
        // what was stored rather than from the clicked view.
        assertTrue(((Switch) custom.getView(null, settings.getListView()).findViewById(R.id.toggle)).isChecked());
    }
}
