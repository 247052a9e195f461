/*
 * Debug menu built from a preference list: clicking any of its four entries opens one of the debug
 * screens, namely the general network settings, TipsDebugActivity, the ad screen or the smart tips
 * screen.
 */
package com.bravimex.weatherlive.debug;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.bravimex.weatherlive.R;

/**
 * debug主页面，用于选择调试哪个选项
 */

public class MainDebugActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.main_preference);

        // findPreference returns null for a key absent from main_preference, so each of these keys
        // must exist in that XML.
        findPreference("pre_key_debug_server").setOnPreferenceClickListener(this);
        findPreference("pre_key_debug_weather").setOnPreferenceClickListener(this);
        findPreference("pre_key_debug_ads").setOnPreferenceClickListener(this);
        findPreference("pre_key_debug_smart_tips").setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if ("pre_key_debug_server".equals(preference.getKey())) {
            // The activity is started from the application context, and starting an activity from
            // a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent(getApplicationContext(), GeneralDebugActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        } else if ("pre_key_debug_weather".equals(preference.getKey())) {
            Intent intent = new Intent(getApplicationContext(), TipsDebugActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        } else if ("pre_key_debug_ads".equals(preference.getKey())) {
            Intent intent = new Intent(getApplicationContext(), AdwareDebugActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        } else if ("pre_key_debug_smart_tips".equals(preference.getKey())) {
            Intent intent = new Intent(getApplicationContext(), SmartTipsDebugActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        }
        // True marks the click as handled, even for a key that matches no branch.
        return true;
    }
}
