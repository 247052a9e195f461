package com.bravimex.weatherlive.core.schema;

import android.net.Uri;

/**
 * CityFlagsUri is the base of URI for querying CityFlags tables
 */
public final class CityFlagsUri {
    /** Uri for querying the CityFlags table */
    public static final Uri uri =
            Uri.parse("content://com.bravimex.weather3.provider/city_flags");
}
