/*
 * Builds an AdManager over a list of AdMobNativeAdvanced unit ids and records each listener
 * callback as a string, so every test compares the exact sequence. load builds a bare activity and
 * container, calls reloadAd and idles the main looper so the loads finish before any assertion.
 * Units are tried in order: a unit with no fill passes on to the next, and only a failure on the
 * last unit reaches onAdFailed. adView holds the view from the latest onAdLoaded, and text reads
 * one of its children.
 */
package com.bravimex.weatherlive.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.weatherlive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The banner's waterfall as DetailActivityMain.initAdsManager drives it, against the ad SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final List<String> events = new ArrayList<>();
    private View adView;

    private AdManager load(String... unitIds) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<AdConfig> configs = new ArrayList<>();
        for (String id : unitIds) configs.add(new AdConfig(AdType.AdMobNativeAdvanced, id));
        AdManager manager = new AdManager(activity, new RelativeLayout(activity), 1000, configs);
        manager.setListener(new AdLoadListener() {
            public void onAdClosed() { events.add("closed"); }
            public void onAdLoaded(View view) { adView = view; events.add("loaded"); }
            public void onAdFailed(int code, String msg) { events.add("failed " + code); }
            public void onAdClicked() { events.add("clicked"); }
        });
        manager.reloadAd();
        // Load results are delivered through the main looper, so idling here completes the
        // waterfall.
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    private String text(int id) {
        return ((TextView) adView.findViewById(id)).getText().toString();
    }

    @Test
    public void firstUnitFillsAndAClickOpensAndClosesIt() {
        load("ca-app-pub-1/111", "ca-app-pub-1/222");
        // One loaded and nothing else: once the first unit fills, the second is not reported.
        assertEquals(Arrays.asList("loaded"), events);
        // The expected headline and button text name the unit that filled, such as Open 111 for
        // ca-app-pub-1/111.
        assertEquals("Ad unit ca-app-pub-1/111", text(R.id.ad_headline));
        assertEquals("Open 111", text(R.id.ad_call_to_action));
        adView.findViewById(R.id.ad_call_to_action).performClick();
        // A single click gives clicked followed by closed.
        assertEquals(Arrays.asList("loaded", "clicked", "closed"), events);
    }

    @Test
    public void noFillFallsThroughToTheNextUnit() {
        // " " passes AdManager's empty check and reaches the SDK trimmed to an empty id: no fill
        AdManager manager = load(" ", "ca-app-pub-1/222");
        assertEquals(Arrays.asList("loaded"), events);
        assertEquals("Ad unit ca-app-pub-1/222", text(R.id.ad_headline));
        // After destroyAds, a click on the released view adds no event.
        manager.destroyAds();
        adView.findViewById(R.id.ad_call_to_action).performClick();
        assertEquals(Arrays.asList("loaded"), events);
    }

    @Test
    public void noFillOnTheLastUnitReachesTheListener() {
        load(" ");
        // Only the last unit's failure is reported, with code 3.
        assertEquals(Arrays.asList("failed 3"), events);
    }

    @Test
    public void reloadReleasesTheEarlierRoundsAds() {
        AdManager manager = load("ca-app-pub-1/111");
        View first = adView;
        // Two reloads back to back with one idle after them; the final list holds two loaded
        // events in all, one from load and one from these reloads.
        manager.reloadAd();
        manager.reloadAd();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicks on the first round's view, and on the latest view after destroyAds, must add no
        // events.
        first.findViewById(R.id.ad_call_to_action).performClick();
        manager.destroyAds();
        adView.findViewById(R.id.ad_call_to_action).performClick();
        assertEquals(Arrays.asList("loaded", "loaded"), events);
    }
}
