/*
 * Handles preference clicks without consuming them: it returns false for every preference.
 */
package com.bravimex.weatherlive;

import android.preference.Preference;

class PreferenceClickListener implements Preference.OnPreferenceClickListener {

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}
}
