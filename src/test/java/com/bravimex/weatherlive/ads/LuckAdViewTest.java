/*
 * Binds LuckAdView to an icon and a background layout inside a bare activity, starts the shake and
 * steps the main looper's clock to watch which drawable the icon shows, told apart by resource
 * entry name. The first test checks that the text stored in AdPrefs is shown, that the icon goes
 * closed, open, then closed again, and that tapping the background starts LuckAdActivity with the
 * stored URL, which then loads it. The second checks that binding after layout still ends on an
 * open image.
 */
package com.bravimex.weatherlive.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.weatherlive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The lucky ad as DetailActivityMain binds it on a page: a tap opens the configured page. */
@RunWith(RobolectricTestRunner.class)
public class LuckAdViewTest {
    private static String imageName(ImageView icon) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so a name such as
        // luckad_redpackage can be read; names ending in _open count as open.
        return icon.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapOpensLuckAdActivityWithTheConfiguredUrl() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "https://luck.example/reward";
        // Stored before bind and startShake, since the text is asserted right after startShake.
        AdPrefs.setLuckAdUrl(activity, url);
        AdPrefs.setLuckAdText(activity, "Open your gift");
        RelativeLayout background = new RelativeLayout(activity);
        ImageView icon = new ImageView(activity);
        TextView text = new TextView(activity);
        background.addView(icon);
        // -2 is LayoutParams.WRAP_CONTENT.
        background.addView(text, new RelativeLayout.LayoutParams(-2, -2));
        RelativeLayout page = new RelativeLayout(activity);
        page.addView(background, new RelativeLayout.LayoutParams(-2, -2));
        activity.setContentView(page);

        LuckAdView luckAd = new LuckAdView(activity);
        luckAd.setTextView(text);
        luckAd.bind(icon, background);
        luckAd.startShake(10f, 1000L);
        assertEquals("Open your gift", text.getText().toString());
        // the shake hands over to the slide-out, which opens the icon; it slides back closed
        String seen = "";
        // 40 steps of 100 ms cover 4 s of animation, one letter per step.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            seen += imageName(icon).endsWith("_open") ? "o" : "c";
        }
        // c*o+c+ means any closed steps, then at least one open, then at least one closed; e.g.
        // ccooooccc passes while all c or ending on o fails; the string itself is the failure
        // message.
        assertTrue(seen, seen.matches("c*o+c+"));

        background.performClick();
        // Robolectric records the started activity instead of launching it, so its intent can be
        // checked.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LuckAdActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("detail_url"));

        // The page is built from the very intent the tap sent.
        LuckAdActivity luckPage = Robolectric.buildActivity(LuckAdActivity.class, started).setup().get();
        assertEquals(url, shadowOf((WebView) luckPage.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(luckPage.getString(R.string.title_news_reward), luckPage.getActionBar().getTitle());
    }

    @Test
    public void bindOnALaidOutIconStillPicksTheRewardTheSlideOpens() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout background = new RelativeLayout(activity);
        ImageView icon = new ImageView(activity);
        icon.setImageResource(R.drawable.luckad_redpackage);
        TextView text = new TextView(activity);
        background.addView(icon);
        background.addView(text, new RelativeLayout.LayoutParams(-2, -2));
        activity.setContentView(background);
        // Idling runs the layout pass first, so bind meets an icon that is already laid out.
        shadowOf(Looper.getMainLooper()).idle();

        LuckAdView luckAd = new LuckAdView(activity);
        luckAd.setTextView(text);
        luckAd.bind(icon, background);
        luckAd.startShake(10f, 1000L);
        // 2 s of clock is expected to reach the open image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(imageName(icon), imageName(icon).endsWith("_open"));
    }
}
