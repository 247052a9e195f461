/*
 * Opens WeatherDetailActivity with detail_url and detail_title extras and reads the WebView's last
 * loaded URL from Robolectric's shadow. One test checks that an https URL is loaded and its title
 * shown on the action bar; the other checks that a file URL is never loaded, null meaning no load
 * reached the WebView.
 */
package com.bravimex.weatherlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The in-app page of a detail link, opened by an explicit intent. (Destroying it ends the process, so no test does.) */
@RunWith(RobolectricTestRunner.class)
public class WeatherDetailActivityTest {
    private static WeatherDetailActivity open(String url) {
        // These extra names must match the keys the activity reads.
        Intent intent = new Intent(TestHost.app(), WeatherDetailActivity.class)
                .putExtra("detail_url", url).putExtra("detail_title", "Live map");
        return Robolectric.buildActivity(WeatherDetailActivity.class, intent).setup().get();
    }

    private static String loaded(WeatherDetailActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view_detail)).getLastLoadedUrl();
    }

    @Test
    public void loadsItsUrlUnderItsTitle() {
        String url = "https://forecast-primary.example/WeatherRest/web/now?woeid=2006001";
        WeatherDetailActivity activity = open(url);
        assertEquals(url, loaded(activity));
        assertEquals("Live map", activity.getActionBar().getTitle());
    }

    @Test
    public void loadsNoPageThatIsNotOnTheWeb() {
        // Null, rather than some other URL, shows that no load was made at all.
        assertNull(loaded(open("file:///sdcard/page.html")));
    }
}
