/*
 * Serves the settings table of SettingsDatabaseHelper through a ContentProvider. The UriMatcher
 * tells a collection path apart from a single-row path with a numeric id, and each operation picks
 * its row filter from that match. Writes notify observers of the request URI only when a row
 * changed. Unmatched URIs return 0 or null without reading or writing rows.
 */
package com.bravimex.weatherlive.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class WeatherSettingsProvider extends ContentProvider {
    private SettingsDatabaseHelper dbHelper;
    /**
     * Unknown URIs fall through every switch below.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Code 1001 is the whole table. Code 1002 matches settings/# where # accepts only digits,
        // so for settings/7 the path segments are settings and 7, and get(1) is "7".
        uriMatcher.addURI("com.bravimex.weather3.settings.provider", "settings", 1001);
        uriMatcher.addURI("com.bravimex.weather3.settings.provider", "settings/#", 1002);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case 1001:
                count = db.delete("settings", selection, selectionArgs);
                break;
            case 1002:
                // The id is bound as an argument, and the caller's selection is ignored for a
                // single-row URI.
                count = db.delete("settings", "_id=?", new String[]{uri.getPathSegments().get(1)});
                break;
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, so no MIME type is reported.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri insertUri = null;
        switch (uriMatcher.match(uri)) {
            case 1001:
                long newId = db.insert("settings", null, contentValues);
                // db.insert returns -1 on failure, which keeps insertUri null and skips the
                // notification. Example: new id 4 yields the request URI with /4 appended. The
                // settings/# path never inserts.
                if (newId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, newId);
                }
                break;
        }
        if (insertUri != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return insertUri;
    }

    @Override
    public boolean onCreate() {
        // Returning true marks the provider as loaded; the database file is opened later, by the
        // first get*Database call.
        this.dbHelper = new SettingsDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case 1001:
                qb.setTables("settings");
                break;
            case 1002:
                qb.setTables("settings");
                // SQLiteQueryBuilder joins this fragment to the caller's selection with AND. The
                // id is numeric because # matches digits only.
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
        }
        Cursor cursor = null;
        // An unmatched URI never sets tables, so the builder's tables stay empty and the method
        // returns a null cursor.
        if (!TextUtils.isEmpty(qb.getTables())) {
            cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case 1001:
                count = db.update("settings", contentValues, selection, selectionArgs);
                break;
            case 1002:
                count = db.update("settings", contentValues, "_id=?", new String[]{uri.getPathSegments().get(1)});
                break;
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
