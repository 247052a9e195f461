/*
 * Debug screen that shows the remote ad configuration, the detected country and the first-use
 * time. onCreate binds three text views, then loadConfigs asks ConfigCache for NWConfigsData and
 * fills the first-use line at once from local preferences. The config result arrives in
 * configListener, which renders the fields with showConfigs and, only after a usable result,
 * chains a CountryCache request whose listener fills the country line. The views must be bound
 * before loadConfigs runs, because both callbacks and showFirstEntry write into them.
 */
package com.bravimex.weatherlive.debug;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import app.remoteconfig.BaseCache;
import app.remoteconfig.ConfigCache;
import app.remoteconfig.CountryCache;

import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.config.NWConfigsData;
import com.bravimex.weatherlive.util.CommonUtils;

import java.util.Date;

public class AdwareDebugActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_adware);

        countryIdText = findViewById(R.id.txt_country_a_d);
        configText = findViewById(R.id.txt_configs_a_d);
        firstEntryText = findViewById(R.id.txt_first_a_d);

        loadConfigs();

        CommonUtils.setLightNavigationBar(this, true);
    }

    private void loadConfigs() {
        // The result comes back through configListener rather than as a return value;
        // showFirstEntry runs right after without waiting for it.
        ConfigCache.request(getApplication(), NWConfigsData.class, configListener);

        showFirstEntry();
    }

    private void showConfigs(NWConfigsData configs) {
        StringBuilder builder = new StringBuilder();
        // Each config entry is checked separately, so a missing entry prints an "is null" line
        // instead of throwing; a null configs object produces a single line.
        if (configs != null) {
            if (configs.getIsShowAds() != null) {
                builder.append("\nShowAds: ").append(configs.getIsShowAds().isValue());
            } else {
                builder.append("\nShowAds is null");
            }

            if (configs.getIsShowACLink() != null) {
                builder.append(",  ShowAcLink: ").append(configs.getIsShowACLink().isValue());
            } else {
                builder.append(",  ShowAcLink is null ");
            }

            if (configs.getBlockAdDurAfterClick() != null) {
                builder.append("\n\nBlockAdDurAfterClick: ").append(configs.getBlockAdDurAfterClick().getValue());
            } else {
                builder.append("\n\nBlockAdDurAfterClick is null");
            }

            if (configs.getAdsOrderList() != null) {
                builder.append("\n\nAdsOrderList:").append(configs.getAdsOrderList().getValue());
            } else {
                builder.append("\n\nAdsOrderList is null");
            }

            // These two values come from the networkConfigs preference file, not from configs, and
            // a missing key reads as 0.
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("networkConfigs", Context.MODE_PRIVATE);
            long updateDuring = preferences.getLong("update_data_dur", 0);
            long lastUpdateTime = preferences.getLong("last_update_time", 0);
            // Stored in milliseconds and shown in seconds, e.g. 3600000 prints 3600.
            builder.append("\n\nupdateDuring:").append(updateDuring / 1000);
            // A missing timestamp of 0 prints as the epoch date.
            Date lastUpdateDate = new Date(lastUpdateTime);
            builder.append(", lastUpdateTime:").append(lastUpdateDate);

            if (configs.getNotificationDur() != null) {
                builder.append("\n\nNotificationDur:").append(configs.getNotificationDur().getValue());
            } else {
                builder.append("\n\nNotificationDur is null");
            }
        } else {
            builder.append("\nConfigs is null.");
        }
        configText.setText(builder.toString());
    }

    private void showFirstEntry() {
        SharedPreferences prefs = getSharedPreferences("weather_data", Context.MODE_PRIVATE);
        // If first_use_time was never written it reads as 0, so During shows seconds since the
        // epoch rather than since first use.
        long firstTime = prefs.getLong("first_use_time", 0);
        long during = (System.currentTimeMillis() - firstTime) / 1000;

        Date date = new Date(firstTime);
        firstEntryText.setText("First entry: " + date.toString() + "\nDuring: " + during);
    }

    private ConfigCache.ConfigListener configListener = new ConfigCache.ConfigListener() {
        @Override
        public void onResult(Object cacheData, BaseCache.LoadSource source) {
            // An invalid load or null data shows the "Configs is null" text and skips the country
            // request.
            if (BaseCache.LoadSource.invalid == source || cacheData == null) {
                showConfigs(null);
            } else {
                // Data of another type is not shown, yet the country lookup still runs.
                if (cacheData instanceof NWConfigsData) {
                    showConfigs((NWConfigsData) cacheData);
                }
                CountryCache.requestCountry(getApplication(), countryListener);
            }
        }
    };

    private CountryCache.CountryListener countryListener = new CountryCache.CountryListener() {
        @Override
        public void onResult(String countryId, BaseCache.LoadSource source) {
            // Any source other than invalid counts as success, whatever the country string holds.
            if (BaseCache.LoadSource.invalid != source) {
                countryIdText.setText("Country id: " + countryId);
            } else {
                countryIdText.setText("Country id invalid");
            }
        }
    };

    private TextView countryIdText;
    private TextView configText;
    private TextView firstEntryText;
}
