/*
 * Shows the current city's daily forecast as a horizontal ForecastAdapter list, with a detail
 * panel for the selected day: sunrise and sunset, cloud cover and a real-feel range. onCreate
 * binds views and calls loadWeather, which reads the city and its weather from WeatherDatabase,
 * picks a time zone and passes the data to bindWeatherData. That method pads the list to ten days,
 * rebuilds the adapter and fills the details for selectedPosition. The orientation at creation, or
 * multi-window mode, chooses between a layout with panels and 5.5 cells per screen and one without
 * panels and 10 cells. An auto-update broadcast reloads the data.
 */
package com.bravimex.weatherlive.forecast.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.WeatherDatabase;
import com.bravimex.weatherlive.analytics.ActivityTracker;
import com.bravimex.weatherlive.core.model.PageInfo;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.forecast.adapter.ForecastAdapter;
import com.bravimex.weatherlive.prefs.AppSettings;
import com.bravimex.weatherlive.resources.WeatherResources;
import com.bravimex.weatherlive.util.CommonUtils;
import com.bravimex.weatherlive.util.StringUtils;
import com.bravimex.weatherlive.widget.MoreForecastView;
import com.bravimex.weatherlive.widget.SunriseComponent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class WeatherForecastActivity extends Activity implements View.OnClickListener {

    private FrameLayout contentContainer;
    private View statusBarView;
    private RelativeLayout infoLayout;
    private ImageView locationIcon;
    private TextView locationText;
    private ImageButton backButton;
    private ImageButton rotateButton;
    private RecyclerView forecastList;
    private LinearLayout detailPanel;
    private SunriseComponent sunriseView;
    private MoreForecastView precipitationView;
    private MoreForecastView temperatureRangeView;
    private LinearLayout bottomPanel;

    /**
     * Activity-owned list that the adapter copies; after bindWeatherData it holds at least ten
     * items.
     */
    private List<WeatherInfo.DailyForecast> dailyForecasts;
    private ForecastAdapter forecastAdapter;
    /**
     * Index into dailyForecasts; it is 0 by default and restored in onCreate from the retained
     * instance.
     */
    private int selectedPosition;

    private WeatherDatabase weatherDatabase;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private WeatherReceiver updateReceiver = new WeatherReceiver();
    /**
     * Set once weather with a condition has loaded; while it is non-empty, loadWeather(true) skips
     * rebinding the list.
     */
    private String cityName;
    /**
     * Zone used to parse sunrise and sunset in showDayDetails; it is the device default when the
     * weather has none.
     */
    private String timeZoneId;
    /**
     * Read once in onCreate; it fixes the orientation half of isSplitLayout for this instance.
     */
    private int initialOrientation;

    /**
     * Sizes the placeholder view to the system status bar height, because the fullscreen layout
     * flags let content extend under the status bar; this runs on every resume.
     */
    private void updateStatusBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams lp = statusBarView.getLayoutParams();
            lp.height = getSystemDimen("status_bar_height");
            statusBarView.setLayoutParams(lp);
        }
    }

    /**
     * Returns 0 when the android package has no dimension by that name.
     */
    private int getSystemDimen(String dimen) {
        int size = 0;
        int resourceId = getResources().getIdentifier(dimen, "dimen", "android");
        if (resourceId > 0) {
            size = getResources().getDimensionPixelSize(resourceId);
        }
        return size;
    }

    /**
     * With useCachedData true, the header and panel visibility are still refreshed, but the list
     * and details are rebound only while cityName is empty.
     */
    private void loadWeather(boolean useCachedData) {
        WeatherResources.getInstance();

        weatherDatabase = WeatherDatabase.getInstance();

        PageInfo pageInfo = weatherDatabase.getCurrentCity();
        // finish() does not end onCreate, which still registers the receiver after this return.
        if (pageInfo == null) {
            // Current city not found
            finish();
            return;
        }

        WeatherInfo weatherInfo = weatherDatabase.getWeatherInfo(pageInfo.getCityId());

        // Portrait or multi-window shows the city header and both panels; the landscape layout
        // hides the panels.
        if (isSplitLayout()) {
            showCurrentWeather(pageInfo);
            detailPanel.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.VISIBLE);
        } else {
            detailPanel.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
        }

        if (useCachedData && !StringUtils.isNullOrEmptyText(cityName)) {
            // Do not refresh weather status
            return;
        }

        // A city with no weather yet gets the placeholders of bindWeatherData(null).
        if (weatherInfo != null && weatherInfo.getCondition() != null) {
            cityName = weatherInfo.getCityName();
        }

        // Falls back to the device zone when the weather has no location or an empty zone.
        if (weatherInfo != null && weatherInfo.getLocation() != null
                && !StringUtils.isNullOrEmptyText(weatherInfo.getLocation().timeZone)) {
            timeZoneId = weatherInfo.getLocation().timeZone;
        } else {
            timeZoneId = TimeZone.getDefault().getID();
        }
        bindWeatherData(weatherInfo);
    }

    /**
     * On Lollipop and later, LAYOUT_FULLSCREEN lets the window draw under the status bar and
     * LAYOUT_STABLE keeps insets steady when system bars change; updateStatusBarHeight pads for
     * this.
     */
    private void setLayoutFullscreen() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    private void bindViews() {
        contentContainer = findViewById(R.id.content_container);
        statusBarView = findViewById(R.id.status_bar_view);
        infoLayout = findViewById(R.id.info_layout);
        locationIcon = findViewById(R.id.weather_warning_icon);
        locationText = findViewById(R.id.location_text);
        backButton = findViewById(R.id.back_button);
        rotateButton = findViewById(R.id.rotate_button);
        // Shown by default and hidden below when the activity starts in multi-window mode on
        // Android N and later; onMultiWindowModeChanged shows it again on leaving that mode.
        rotateButton.setVisibility(View.VISIBLE);
        forecastList = findViewById(R.id.forecast_list);
        detailPanel = findViewById(R.id.detail_panel);
        sunriseView = findViewById(R.id.sunrise_component);
        precipitationView = findViewById(R.id.more_precipitation);
        temperatureRangeView = findViewById(R.id.more_temp_range);
        bottomPanel = findViewById(R.id.bottom_panel);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
            rotateButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured before any view work, because isSplitLayout reads it from the first loadWeather
        // onward.
        initialOrientation = getResources().getConfiguration().orientation;

        setLayoutFullscreen();
        setContentView(R.layout.activity_weather_forecast);

        // Holds the selectedPosition returned by onRetainNonConfigurationInstance when the
        // activity is recreated after a configuration change, so the same day stays selected.
        Object oldInstance = getLastNonConfigurationInstance();
        if (oldInstance != null) {
            selectedPosition  = (Integer) oldInstance;
        }

        bindViews();

        // Change navigation color
        CommonUtils.setLightNavigationBar(this, !CommonUtils.isDarkMode(this));
        CommonUtils.setNavigationBarTransparent(this);

        // Views must be bound before loadWeather touches them; the receiver is registered last.
        setClickListeners();
        loadWeather(false);
        registerUpdateReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateStatusBarHeight();

        ActivityTracker.trackActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Starts this activity with an explicit intent.
     */
    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WeatherForecastActivity.class);
        context.startActivity(intent);
    }

    /**
     * True when the activity started in portrait or is now in multi-window mode; the multi-window
     * part is read live, the orientation part only at creation.
     */
    private boolean isSplitLayout() {
        boolean initialSplit;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            initialSplit = isInMultiWindowMode();
        } else {
            initialSplit = false;
        }
        return (initialOrientation == Configuration.ORIENTATION_PORTRAIT
                || initialSplit);
    }

    /**
     * Only leaving multi-window mode acts here. If the activity started in landscape,
     * loadWeather(false) hides the panels and rebuilds the list at 10 cells per screen; in either
     * case the rotate button returns.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        if (!isInMultiWindowMode) {
            if (!isSplitLayout()) {
                loadWeather(false);
                updateStatusBarHeight();
            }
            rotateButton.setVisibility(View.VISIBLE);
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    /**
     * Listens for the app's auto-update action and is registered with RECEIVER_NOT_EXPORTED.
     */
    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bravimex.weather.AUTO_UPDATED_BROADCAST");
        CommonUtils.registerReceiver(this, updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Fills the header; the icon view is shown only for cities marked as located.
     */
    private void showCurrentWeather(PageInfo pageInfo) {
        infoLayout.setVisibility(View.VISIBLE);
        locationText.setText(pageInfo.getCityName());
        if (pageInfo.isLocated()) {
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
    }

    /**
     * max takes the largest highTemperature and min the smallest lowTemperature, the range that the
     * adapter's chart spans.
     */
    private void setupForecastList(List<WeatherInfo.DailyForecast> forecasts, String timeZone) {
        // Needs a non-empty list, which bindWeatherData always supplies. Values stay in raw units
        // because the adapter converts them; for example, highs 20, 25, 18 and lows 10, 8, 12 give
        // max 25 and min 8.
        int max = StringUtils.parseIntSafe(forecasts.get(0).highTemperature);
        int min = StringUtils.parseIntSafe(forecasts.get(0).lowTemperature);
        for (WeatherInfo.DailyForecast item : forecasts) {
            int currentHigh = StringUtils.parseIntSafe(item.highTemperature);
            int currentLow = StringUtils.parseIntSafe(item.lowTemperature);

            if (currentHigh > max) {
                max = currentHigh;
            }
            if (currentLow < min) {
                min = currentLow;
            }
        }

        // Created on the first call only; later rebinds keep the same horizontal manager.
        if (forecastList.getLayoutManager() == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            forecastList.setLayoutManager(layoutManager);
        }

        forecastList.getMeasuredWidth();
        // 5.5 cells per screen width in the split layout, 10 in landscape.
        if (isSplitLayout()) {
            forecastAdapter = new ForecastAdapter(this, forecasts, min, max, selectedPosition, 5.5f, false, timeZone);
        } else {
            forecastAdapter = new ForecastAdapter(this, forecasts, min, max, selectedPosition, 10.0f, false, timeZone);
        }
        forecastList.setAdapter(forecastAdapter);

        // A tap updates selectedPosition first, so it is kept across configuration recreation,
        // then moves the highlight and refreshes the detail panel.
        forecastAdapter.setOnItemClickListener(new ForecastAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (forecastAdapter != null) {
                    selectedPosition = position;
                    forecastAdapter.setSelectedIndex(position);
                    showDayDetails(timeZoneId, dailyForecasts.get(selectedPosition));
                }
            }
        });
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
    }

    /**
     * Ends by rebuilding the list and the details for selectedPosition, so selectedPosition must
     * be below the list size.
     */
    private void bindWeatherData(WeatherInfo weatherInfo) {
        // This zone goes to the adapter for labelling today; it follows the same rule as
        // timeZoneId in loadWeather.
        String timeZone = TimeZone.getDefault().getID();
        // No weather, or weather without forecasts, gives ten blank items.
        if (weatherInfo == null) {
            fillEmptyForecasts();
        } else {
            if (weatherInfo.getLocation() != null && !StringUtils.isNullOrEmptyText(weatherInfo.getLocation().timeZone)) {
                timeZone = weatherInfo.getLocation().timeZone;
            }
            ArrayList<WeatherInfo.DailyForecast> forecasts = weatherInfo.getDailyForecasts();
            if (forecasts == null || forecasts.size() <= 0) {
                fillEmptyForecasts();
            } else {
                if (dailyForecasts == null) {
                    dailyForecasts = new ArrayList<>();
                } else {
                    dailyForecasts.clear();
                }

                dailyForecasts.addAll(forecasts);
                // Match forecast count
                if (dailyForecasts.size() < 10) {
                    int originalCount = dailyForecasts.size();
                    // Pads with blank days dated one day apart after the last real one. For
                    // example, seven forecasts ending at time D get three items at D + 1, 2 and 3
                    // days, at 86,400,000 ms per day. The int product stays in range because at
                    // most ten days are added. Items after an undated last day stay undated.
                    for (int i = 0; i < 10 - originalCount; i++) {
                        WeatherInfo.DailyForecast item = new WeatherInfo.DailyForecast();
                        if (originalCount > 0) {
                            long lastMillis = dailyForecasts.get(originalCount - 1).date;
                            if (lastMillis > 0) {
                                item.date = lastMillis + (i + 1) * 24 * 60 * 60 * 1000;
                            }
                        }
                        dailyForecasts.add(item);
                    }
                }
            }
        }

        // The adapter uses the zone computed here, while showDayDetails reads the timeZoneId
        // field.
        setupForecastList(dailyForecasts, timeZone);
        showDayDetails(timeZoneId, dailyForecasts.get(selectedPosition));
    }

    /**
     * Inner class, so it can call loadWeather on this activity; the cached reload keeps the
     * current list once cityName is known.
     */
    public class WeatherReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();

            if (action.equals("com.bravimex.weather.AUTO_UPDATED_BROADCAST")) {
                loadWeather(true);
            }
        }
    }

    private void unregisterUpdateReceiver() {
        unregisterReceiver(updateReceiver);
    }

    /**
     * sunrise and sunset are parsed as "yyyy-MM-dd HH:mm" in timeZoneId, while the timeZone
     * argument only goes to sunriseView. Missing values leave both times at 0; a ParseException is
     * logged and keeps whichever time was parsed before it.
     */
    private void showDayDetails(String timeZone, WeatherInfo.DailyForecast dailyForecast) {
        if (TextUtils.isEmpty(timeZoneId)) {
            // Just to avoid null timezone
            timeZoneId = TimeZone.getDefault().getID();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        long sunriseTime = 0;
        long sunsetTime = 0;
        if (!TextUtils.isEmpty(dailyForecast.sunrise) && !TextUtils.isEmpty(dailyForecast.sunset)) {
            try {
                sunriseTime = sdf.parse(dailyForecast.sunrise).getTime();
                sunsetTime = sdf.parse(dailyForecast.sunset).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        sunriseView.setTimeZone(timeZone);
        sunriseView.setSunriseTime(sunriseTime);
        sunriseView.setSunsetTime(sunsetTime);

        // Cloud cover follows the current clock, not the selected day: between sunrise and sunset
        // the day value is shown, otherwise the night value. With both times at 0, now <
        // sunsetTime fails, so the night value is used.
        if (dailyForecast.dayDetails != null && dailyForecast.nightDetails != null
                && !TextUtils.isEmpty(dailyForecast.dayDetails.cloudCover) && !TextUtils.isEmpty(dailyForecast.nightDetails.cloudCover)) {
            long now = System.currentTimeMillis();
            if (now > sunriseTime && now < sunsetTime) {
                precipitationView.setContent(AppSettings.formatIntegerValue(dailyForecast.dayDetails.cloudCover)+"%");
            } else {
                precipitationView.setContent(AppSettings.formatIntegerValue(dailyForecast.nightDetails.cloudCover)+"%");
            }
        } else {
            // Without both cloud-cover values, a string resource followed by "%" is shown.
            precipitationView.setContent(getString(R.string.precip_tip)+"%");
        }

        String tempRange = "";
        // Real-feel values are converted as strings, parsed to float and cast to int, which
        // truncates toward zero: 21.7 becomes 21 and -3.6 becomes -3.
        if (!TextUtils.isEmpty(dailyForecast.realFeelMin) && !TextUtils.isEmpty(dailyForecast.realFeelMax)) {
            String min = AppSettings.convertTemperatureString(dailyForecast.realFeelMin, this);
            String max = AppSettings.convertTemperatureString(dailyForecast.realFeelMax, this);
            float minValue = Float.valueOf(min);
            float maxValue = Float.valueOf(max);
            tempRange = getString(R.string.temp_range_tip, (int)minValue, (int)maxValue);
        } else {
            tempRange = getString(R.string.no_temp_range_tip);
        }
        temperatureRangeView.setContent(tempRange);
    }

    /**
     * Resets the list to ten default-constructed items, which the adapter shows as "--" when their
     * date is not positive.
     */
    private void fillEmptyForecasts() {
        if (dailyForecasts == null) {
            dailyForecasts = new ArrayList<>();
        } else {
            dailyForecasts.clear();
        }

        for (int i = 0; i < 10; i++) {
            WeatherInfo.DailyForecast item = new WeatherInfo.DailyForecast();
            dailyForecasts.add(item);
        }
    }

    /**
     * Hands the selected index to the recreated activity, which reads it through
     * getLastNonConfigurationInstance in onCreate.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return selectedPosition;
    }

    /**
     * In the split layout, back closes the activity; in the landscape layout it only requests
     * portrait orientation.
     */
    @Override
    public void onBackPressed() {
        if (isSplitLayout()) {
            finish();
        } else {
            // Leave fullscreen mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerUpdateReceiver in onCreate.
        unregisterUpdateReceiver();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_button) {
            finish();
        } else if (id == R.id.rotate_button) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Keeps the navigation bar icon style in step with the night-mode bits; an undefined night
        // mode leaves the bar unchanged.
        int currentNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        Log.i("ForecastLog", "onConfigurationChanged:" + newConfig.uiMode + ";" + currentNightMode);
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                // Night mode is not active, we're using the light theme
                CommonUtils.setLightNavigationBar(this, true);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                // Night mode is active, we're using dark theme
                CommonUtils.setLightNavigationBar(this, false);
                break;
        }
    }
}
