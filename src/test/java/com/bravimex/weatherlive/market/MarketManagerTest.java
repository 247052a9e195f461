/*
 * Exercises the rate-us prompt that MarketManager shows over a plain activity. Its check counts
 * calls and shows the dialog on the twentieth. It reports to a callback, counted here in done.
 * Answering the dialog stops further prompts. The dialog's two buttons are checked through the
 * intents the application records.
 */
package com.bravimex.weatherlive.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bravimex.weatherlive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** The rate-us dialog as DetailActivityMain.showExitDialog asks for it on Back. */
@RunWith(RobolectricTestRunner.class)
public class MarketManagerTest {
    @Test
    public void twentiethCheckShowsTheDialogWhoseButtonsFireTheirIntents() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] done = {0};
        MarketManager manager = new MarketManager(activity, () -> done[0]++);
        // Calls one to nineteen return false and each runs the callback once, which makes 19.
        for (int i = 1; i < 20; i++) {
            assertFalse(manager.checkAndShowComment());
        }
        assertEquals(19, done[0]);
        assertTrue(manager.checkAndShowComment());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ShadowApplication app = shadowOf(activity.getApplication());
        dialog.findViewById(R.id.mark_star_positive_yes).performClick();
        Intent market = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.bravimex.weatherlive", market.getDataString());
        dialog.findViewById(R.id.mark_star_positive_no).performClick();
        Intent mail = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@contact.example", mail.getDataString());
        // That is 19 from the silent checks plus two more by the time both buttons have been
        // clicked.
        assertEquals(21, done[0]);

        // answered: never asked again
        assertFalse(manager.checkAndShowComment());
    }

    @Test
    public void answerClosesTheDialogAndUndimsTheWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Storing 19 under market_check_count makes the next check the twentieth, so the dialog
        // shows at once. commit writes synchronously, before the manager reads the value.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("market_check_count", 19).commit();
        assertTrue(new MarketManager(activity, null).checkAndShowComment());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.mark_star_positive_no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // After the answer and the looper idle, the activity window's alpha is back at 1.
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0f);
    }
}
