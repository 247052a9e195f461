/*
 * Debug settings screen for the weather service's network options: an enable switch, the URL
 * scheme, the request method, the network library and the server authority. onCreate inflates the
 * preferences, shows the stored values as summaries and registers itself as change listener for
 * all five. onPreferenceChange turns each new value into a label and pushes it into the
 * NetworkConfig singleton. onResume calls WeatherApplication.applyConfig each time the screen
 * comes to the foreground.
 */
package com.bravimex.weatherlive.debug;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.application.WeatherApplication;
import com.bravimex.weatherlive.core.CityRequestManager;
import com.bravimex.weatherlive.core.service.model.NetworkConfig;
import com.bravimex.weatherlive.core.service.net.OptionBuilder;
import com.bravimex.weatherlive.core.service.net.TaskOption;
import com.bravimex.weatherlive.core.service.net.okhttp.OkHttpTask;
import com.bravimex.weatherlive.prefs.AppSettings;

/**
 * 天气服务的调试配置：开关、scheme、请求方式、网络库、authority
 */

public class GeneralDebugActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    private ListPreference schemeList;
    private ListPreference methodList;
    private EditTextPreference authorityText;
    private CheckBoxPreference enableCheck;
    private SharedPreferences prefs;
    private ListPreference networkList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called only for its effect; the returned instance is not kept.
        CityRequestManager.getInstance();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        addPreferencesFromResource(R.xml.general_preference);

        enableCheck = (CheckBoxPreference) findPreference("key_general_enable");
        schemeList = (ListPreference) findPreference("key_general_scheme");
        methodList = (ListPreference) findPreference("key_general_method");
        networkList = (ListPreference) findPreference("key_general_network");
        authorityText = (EditTextPreference) findPreference("key_general_authority");

        // Stored list values are index strings; AppSettings turns them into the labels shown as
        // summaries, with "0" as the scheme fallback.
        String schemeLabel = AppSettings.getSchemeLabel(this, prefs.getString("key_general_scheme", "0"));
        // The fallback follows the built-in option: "1" when OptionBuilder uses GET, otherwise
        // "0".
        String defaultMethod = OptionBuilder.NETWORK_METHOD == TaskOption.METHOD.GET ? "1" : "0";
        String methodLabel = AppSettings.getMethodLabel(this, prefs.getString("key_general_method", defaultMethod));
        String defaultNetwork = "1";
        // Likewise "1" stands for the OkHttp task class being the built-in network task, "0" for
        // any other.
        if (!OptionBuilder.NETWORK_TASK.equals(OkHttpTask.class.getName())) {
            defaultNetwork = "0";
        }
        String networkLabel = AppSettings.getNetworkLabel(this, prefs.getString("key_general_network", defaultNetwork));
        String authorityUrl = prefs.getString("key_general_authority", "server.example");

        schemeList.setSummary(schemeLabel);
        schemeList.setDefaultValue("0");

        methodList.setSummary(methodLabel);
        methodList.setDefaultValue(defaultMethod);

        networkList.setSummary(networkLabel);
        networkList.setDefaultValue(defaultNetwork);

        authorityText.setText(authorityUrl);
        authorityText.setSummary(authorityUrl);

        enableCheck.setOnPreferenceChangeListener(this);
        schemeList.setOnPreferenceChangeListener(this);
        methodList.setOnPreferenceChangeListener(this);
        networkList.setOnPreferenceChangeListener(this);
        authorityText.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Keys match those bound in onCreate; NetworkConfig receives the label text rather than
        // the stored index, except the authority, which is passed as typed.
        if ("key_general_scheme".equals(preference.getKey())) {
            String scheme = AppSettings.getSchemeLabel(this, String.valueOf(newValue));
            NetworkConfig.getInstance().setScheme(scheme);
            schemeList.setSummary(scheme);
        } else if ("key_general_method".equals(preference.getKey())) {
            String method = AppSettings.getMethodLabel(this, String.valueOf(newValue));
            NetworkConfig.getInstance().setMethod(method);
            methodList.setSummary(method);
        } else if ("key_general_authority".equals(preference.getKey())) {
            authorityText.setText(newValue.toString());
            authorityText.setSummary(newValue.toString());
            NetworkConfig.getInstance().setAuthority(newValue.toString());
        } else if ("key_general_enable".equals(preference.getKey())) {
            // The checkbox value is parsed from its string form, so anything but "true" gives
            // false.
            boolean enable = Boolean.valueOf(newValue.toString());
            NetworkConfig.getInstance().setEnabled(enable);
        } else if ("key_general_network".equals(preference.getKey())) {
            String task = AppSettings.getNetworkLabel(this, String.valueOf(newValue));
            NetworkConfig.getInstance().setTaskName(task);
            networkList.setSummary(task);
        }

        // Returning true lets the framework store the new value, so the stored prefs and
        // NetworkConfig stay in step.
        return true;
    }

    private void applyAppConfig() {
        WeatherApplication.applyConfig(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate.
        applyAppConfig();
    }
}
