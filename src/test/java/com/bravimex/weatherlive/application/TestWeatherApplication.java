package com.bravimex.weatherlive.application;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import java.nio.charset.StandardCharsets;

/**
 * The app as Robolectric runs it (found by its name): signed, as an installed copy is, with the
 * certificate the stand-in weather API knows (stubs/data/whitelist.txt).
 */
public class TestWeatherApplication extends WeatherApplication {
    @Override
    public void onCreate() {
        // Set before super.onCreate, so anything the app's start reads from the package signature
        // sees this certificate.
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[]{new Signature("test signing certificate".getBytes(StandardCharsets.UTF_8))};
        super.onCreate();
    }
}
