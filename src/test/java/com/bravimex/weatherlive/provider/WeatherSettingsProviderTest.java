/*
 * Runs one settings row through insert, update, query and delete on the provider's settings URI.
 * It then checks that an unknown path is answered with null instead of a cursor.
 */
package com.bravimex.weatherlive.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another app writes and reads the settings row through a ContentResolver, as the manifest declares it. */
@RunWith(RobolectricTestRunner.class)
public class WeatherSettingsProviderTest {
    private static final Uri SETTINGS = Uri.parse("content://com.bravimex.weather3.settings.provider/settings");

    @Test
    public void writesAndReadsTheSettingsRow() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("temp_unit", "c");
        values.put("weather_used", 1);
        // insert returns the new row's URI, which is used below both to update the row and to take
        // its id.
        Uri row = resolver.insert(SETTINGS, values);
        assertNotNull(row);

        // values still holds weather_used 1, so the update rewrites both columns but only
        // temp_unit changes.
        values.put("temp_unit", "f");
        assertEquals(1, resolver.update(row, values, null, null));
        try (Cursor c = resolver.query(SETTINGS, new String[]{"temp_unit", "weather_used"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("f", c.getString(0));
            assertEquals(1, c.getInt(1));
        }
        // The delete URI is rebuilt from the parsed id. Removing that one row leaves the table
        // empty.
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(SETTINGS, ContentUris.parseId(row)), null, null));
        try (Cursor c = resolver.query(SETTINGS, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        assertNull(resolver.query(Uri.parse("content://com.bravimex.weather3.settings.provider/other"), null, null, null, null));
    }
}
