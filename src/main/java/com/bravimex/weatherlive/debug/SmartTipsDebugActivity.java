/*
 * Debug screen for testing smart weather tips. On each resume loadData picks the located city, or
 * else the current city, reads its WeatherInfo from WeatherDatabase and puts its alert and
 * headline texts into two editable fields, along with the stored alert and forecast times and the
 * notification cooldown. The save button writes non-empty edits back into that record; the alert
 * and forecast buttons run SmartTipTask in the background with the matching action; the reset
 * views zero the stored times. cityRecord is the state shared by loadData and saveEdits.
 */
package com.bravimex.weatherlive.debug;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.WeatherDatabase;
import com.bravimex.weatherlive.config.ConfigPreferences;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.model.PageInfo;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.tips.SmartTipTask;
import com.bravimex.weatherlive.tips.TipsPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SmartTipsDebugActivity extends Activity implements View.OnClickListener {
    private static final String TAG = SmartTipsDebugActivity.class.getName();

    private Context appContext;
    private WeatherDatabase database;
    private TipsPreferences tipsPreferences;

    private WeatherInfo cityRecord = null;

    private TextView titleText;
    private EditText alertInput;
    private EditText forecastInput;
    private Button saveButton;
    private Button alertButton;
    private Button forecastButton;
    private TextView alertTimeText;
    private TextView forecastTimeText;
    private TextView cooldownText;
    private TextView resetAlertView;
    private TextView resetForecastView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_tips);

        // Screen metrics are only written to the log; nothing below uses them.
        float density  = getResources().getDisplayMetrics().density;
        float xdpi = getResources().getDisplayMetrics().xdpi;
        float ydpi = getResources().getDisplayMetrics().ydpi;
        float width = getResources().getDisplayMetrics().widthPixels;
        float height = getResources().getDisplayMetrics().heightPixels;
        AppLog.infoFormat(TAG, "density: %f, xdpi:%f, ydpi:%f, x:%f, y:%f", density, xdpi, ydpi, width, height);

        appContext = getApplicationContext();
        database = WeatherDatabase.getInstance();
        tipsPreferences = TipsPreferences.getInstance(appContext);

        titleText = findViewById(R.id.txt_title_tip);
        alertInput = findViewById(R.id.et_content_alert_tid);
        forecastInput = findViewById(R.id.et_content_forecast_tid);
        alertTimeText = findViewById(R.id.txt_time_alert_tid);
        forecastTimeText = findViewById(R.id.txt_time_forecast_tid);
        cooldownText = findViewById(R.id.txt_cooldown_tid);
        saveButton = findViewById(R.id.btn_edit_save_tid);
        alertButton = findViewById(R.id.btn_alert_tid);
        forecastButton = findViewById(R.id.btn_forecast_tid);
        resetAlertView = findViewById(R.id.txt_reset_alert_tid);
        resetForecastView = findViewById(R.id.txt_reset_forecast_tid);

        // One listener serves all five views; onClick tells them apart by identity.
        saveButton.setOnClickListener(this);
        alertButton.setOnClickListener(this);
        forecastButton.setOnClickListener(this);
        resetAlertView.setOnClickListener(this);
        resetForecastView.setOnClickListener(this);

    }

    private void loadData() {
        // A located city takes priority; the current city is only the fallback.
        PageInfo city = database.getLocatedCity();
        if (city == null) {
            city = database.getCurrentCity();
        }
        // When neither city exists, cityRecord keeps whatever an earlier load stored, so saveEdits
        // may still write to that record.
        if (city != null) {
            cityRecord = database.getWeatherInfo(city.getCityId());
        }

        if (cityRecord != null) {
            // The location's city name wins; the record's own name is used only when it is empty,
            // and the title keeps its layout text when both are empty.
            String cityName = cityRecord.getLocation().cityName;
            if (TextUtils.isEmpty(cityName)) {
                cityName = cityRecord.getCityName();
            }
            if (!TextUtils.isEmpty(cityName)) {
                titleText.setText(cityName);
            }

            String alert = cityRecord.getCondition().alertText;

            if (!TextUtils.isEmpty(alert)) {
                alertInput.setText(alert);
                // Setting the selection to the text length puts the cursor after the loaded text.
                Editable editable = alertInput.getText();
                Selection.setSelection(editable, editable.length());
            } else {
                alertInput.setHint("No data, please input!");
            }

            String forecast = cityRecord.getCondition().headlineText;
            if (!TextUtils.isEmpty(forecast)) {
                forecastInput.setText(forecast);
                Editable editable = forecastInput.getText();
                Selection.setSelection(editable, editable.length());
            } else {
                forecastInput.setHint("No data, please input!");
            }
        }

        // A time of 0 means none is recorded and is shown as "0"; positive values are epoch
        // milliseconds formatted in local time.
        long alertTime = tipsPreferences.getDirtyAlertTime();
        String alertTimeStr = "0";
        if(alertTime > 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            alertTimeStr = format.format(new Date(alertTime));
        }
        alertTimeText.setText(alertTimeStr);

        long forecastTime = tipsPreferences.getDirtyForecastTime();
        String forecastTimeStr = "0";
        if(forecastTime > 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            forecastTimeStr = format.format(new Date(forecastTime));
        }
        forecastTimeText.setText(forecastTimeStr);

        // Two days in milliseconds is passed as the fallback, and the value is shown in whole
        // hours: 2 * 86400000 / 3600000 = 48, while integer division drops any remainder, so 90
        // minutes shows as 1 Hour.
        long cooldown = ConfigPreferences.getNotificationDur(appContext, 2 * AlarmManager.INTERVAL_DAY);
        String cooldownStr = String.format(Locale.ENGLISH, "%d Hour", cooldown / AlarmManager.INTERVAL_HOUR);
        cooldownText.setText(cooldownStr);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here rather than in onCreate refreshes the fields each time the screen becomes
        // visible again.
        loadData();
    }

    @Override
    public void onClick(View view) {
        if (view == saveButton) {
            saveEdits();
        } else if (view == alertButton) {
            // The action string tells SmartTipTask which tip to build; THREAD_POOL_EXECUTOR lets
            // it run in parallel instead of queueing behind other AsyncTasks on the serial
            // executor.
            new SmartTipTask(appContext, ConfigPreferences.getInstance(appContext).isAdAvailable())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "com.bravimex.weatherlive.tips.ACTION_SMART_ALERT");
        } else if (view == forecastButton) {
            new SmartTipTask(appContext, ConfigPreferences.getInstance(appContext).isAdAvailable())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "com.bravimex.weatherlive.tips.ACTION_SMART_FORECAST");
        } else if (view == resetAlertView) {
            // Zeroing the stored time makes it read as "none recorded"; the label is set directly
            // instead of reloading.
            TipsPreferences.getInstance(getApplicationContext()).setDirtyAlertTime(0L);
            alertTimeText.setText("0");
        } else if (view == resetForecastView) {
            TipsPreferences.getInstance(getApplicationContext()).setDirtyForecastTime(0L);
            forecastTimeText.setText("0");
        }
    }

    private void saveEdits() {
        // With no stored city there is no record to write the edits into.
        if (cityRecord == null) {
            Toast.makeText(appContext, "No data to save!", Toast.LENGTH_SHORT).show();
            return;
        }
        String alert = alertInput.getText().toString();
        // An empty field leaves the stored text unchanged, so a text cannot be cleared from this
        // screen.
        if (!TextUtils.isEmpty(alert)) {
            cityRecord.getCondition().alertText = alert;
        }

        String forecast = forecastInput.getText().toString();
        if (!TextUtils.isEmpty(forecast)) {
            cityRecord.getCondition().headlineText = forecast;
        }

        // The in-memory record is changed first, then written back whole.
        database.updateWeatherInfo(cityRecord);
        Toast.makeText(appContext, "Edit data successfully!", Toast.LENGTH_SHORT).show();
    }
}
