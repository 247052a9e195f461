/*
 * Stores the realtime flag under the "new_realtime" key in the default shared preferences, written
 * synchronously with commit before returning.
 */
package com.bravimex.weatherlive.settings.realtime;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class RealtimeSettings {
	public static void setRealtime(Context context, boolean realTime) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("new_realtime", realTime);
		editor.commit();
	}
}
