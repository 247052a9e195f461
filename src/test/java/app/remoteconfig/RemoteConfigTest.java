/*
 * Each test starts ConfigServer and clears the static instance of both caches, then asks for the
 * country or the config through a callback. The callback stores its arguments in result, and await
 * waits on that field through TestHost.awaitValue. The assertions then check the returned value,
 * its LoadSource, and the "local_info" and "networkConfigs" preferences the caches write.
 */
package app.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.bravimex.weatherlive.TestHost;
import com.bravimex.weatherlive.config.NWConfigsData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.ConfigServer;

/** The country and the remote config, fetched from the stand-in CDN as the app asks for them. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Object[] result;

    @Before
    public void setUp() throws Exception {
        ConfigServer.start();
        // Without this reset, a cache left by an earlier test would answer, and the first load
        // would not come from the network.
        ReflectionHelpers.setStaticField(ConfigCache.class, "instance", null);
        ReflectionHelpers.setStaticField(CountryCache.class, "instance", null);
    }

    private Object[] await() throws InterruptedException {
        Object[] r = TestHost.awaitValue(() -> result);
        // Clearing result makes the next await wait for a new callback rather than return the
        // previous array.
        result = null;
        return r;
    }

    private Object[] country() throws InterruptedException {
        // The callback stores country and source as a two-element array, read back as r[0] and
        // r[1].
        CountryCache.requestCountry(context, (country, source) -> result = new Object[]{country, source});
        return await();
    }

    private Object[] config() throws InterruptedException {
        ConfigCache.request(context, NWConfigsData.class, (data, source) -> result = new Object[]{data, source});
        return await();
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void countryComesFromTheNetworkThenFromTheCache() throws Exception {
        // the stand-in's table gives 127.0.0.1 the country US
        Object[] r = country();
        assertEquals("US", r[0]);
        assertEquals(BaseCache.LoadSource.fromNetwork, r[1]);
        assertEquals("US", prefs("local_info").getString("country_id", null));
        // The second request finds the country saved by the first, so it is answered from the
        // cache.
        assertEquals(BaseCache.LoadSource.fromCache, country()[1]);
    }

    @Test
    public void configOfTheCountryFillsTheFields() throws Exception {
        Object[] r = config();
        assertEquals(BaseCache.LoadSource.fromNetwork, r[1]);
        NWConfigsData config = (NWConfigsData) r[0];
        assertTrue(config.getIsShowAds().isValue());
        assertFalse(config.getAdFastShow().isValue());
        assertEquals(6L, (long) config.getNotificationDur().getValue());
        assertEquals(600L, (long) config.getBlockAdDurAfterClick().getValue());
        assertEquals("Daily reward", config.getLuckAdText().getValue());
        assertTrue(config.getAdsOrderList().getValue().startsWith("AdMobNativeAdvanced:"));
        // The saved raw config holds the whole response, not only the fields read above.
        assertTrue(prefs("networkConfigs").getString("data", "").contains("openScreenAdList"));
    }

    @Test
    public void countryWithoutConfigClearsTheCachedConfig() throws Exception {
        // commit writes synchronously, so the cache sees these values before the request starts.
        prefs("networkConfigs").edit().putString("data", "[{\"param\":\"isShowAds\",\"value\":true}]").commit();
        // A fresh last_update_time makes GB the cached country; with no config served for GB, the
        // config call yields null and invalid and empties the saved data.
        prefs("local_info").edit().putString("country_id", "GB").putLong("last_update_time", System.currentTimeMillis()).commit();
        Object[] r = config();
        assertNull(r[0]);
        assertEquals(BaseCache.LoadSource.invalid, r[1]);
        assertEquals("", prefs("networkConfigs").getString("data", ""));
    }

    @Test
    public void offlineTheExpiredCacheIsGivenOut() throws Exception {
        // Fills both caches from the network before they are aged.
        config();
        ConfigCache.setUpdateInterval(context, 0);
        CountryCache.setUpdateInterval(context, 0);
        // An interval of 0 plus a short sleep makes both cached entries expired.
        Thread.sleep(5);
        // With no active network the caches cannot refresh, so they hand back the expired values
        // as fromCacheTimeout.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(BaseCache.LoadSource.fromCacheTimeout, country()[1]);
        Object[] r = config();
        assertEquals(BaseCache.LoadSource.fromCacheTimeout, r[1]);
        assertEquals(6L, (long) ((NWConfigsData) r[0]).getNotificationDur().getValue());
    }
}
