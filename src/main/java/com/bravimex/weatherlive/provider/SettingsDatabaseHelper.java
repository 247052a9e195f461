/*
 * Opens weather_settings.db at version 1001. On first creation it builds one settings table
 * holding an auto-incremented _id, an integer weather_used and a text temp_unit. The empty
 * onUpgrade leaves an existing schema unchanged when the version rises.
 */
package com.bravimex.weatherlive.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SettingsDatabaseHelper extends SQLiteOpenHelper {

    public SettingsDatabaseHelper(Context context) {
        super(context, "weather_settings.db", null, 1001);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        final StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ")
            .append("settings")
            .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT, ")
            .append("weather_used").append(" INTEGER, ")
            .append("temp_unit").append(" TEXT")
            .append(");");
        db.execSQL(builder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
