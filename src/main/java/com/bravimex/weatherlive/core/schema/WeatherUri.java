package com.bravimex.weatherlive.core.schema;

import android.net.Uri;

/**
 * WeatherUri holds the content URI of the weather_new table
 */
public final class WeatherUri extends ProviderUri {
    /** Uri for querying the weather_new table */
    public static final Uri uri =
            Uri.parse("content://com.bravimex.weather3.provider/weather_new");
}
