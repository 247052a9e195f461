package com.bravimex.weatherlive.core.schema;

import android.net.Uri;

/**
 * CityUri holds the content URI of the City table
 */
public final class CityUri {
    /** Uri for querying the City table */
    public static final Uri uri =
            Uri.parse("content://com.bravimex.weather3.provider/city");
}
