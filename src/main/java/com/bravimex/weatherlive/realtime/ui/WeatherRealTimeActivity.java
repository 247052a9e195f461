/*
 * Shows the real-time weather for the current city. onCreate lets the window draw behind the
 * system bars, binds the views and the back button, fills the header and weather panel from
 * WeatherDatabase, and registers a receiver for auto-update broadcasts. Both onCreate and that
 * receiver go through loadWeatherInfo, which reads the current city (finishing the activity if
 * there is none) and passes its WeatherInfo to setTodayWeatherInfo, which formats each field with
 * "--" fallbacks. onResume sizes the status and navigation bar spacer views and applies the
 * multi-window text sizes, and onDestroy unregisters the receiver.
 */
package com.bravimex.weatherlive.realtime.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.WeatherDatabase;
import com.bravimex.weatherlive.analytics.ActivityTracker;
import com.bravimex.weatherlive.core.model.PageInfo;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.prefs.AppSettings;
import com.bravimex.weatherlive.realtime.widget.TemperatureLayout;
import com.bravimex.weatherlive.resources.WeatherResources;
import com.bravimex.weatherlive.util.CommonUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements OnClickListener so the back button can route its clicks to onClick.
 */
public class WeatherRealTimeActivity extends Activity implements View.OnClickListener {
    private WeatherResources mWeatherResources;
    private WeatherDatabase weatherDatabase;

    private FrameLayout mLytContent;
    private View mViewStatusBar;
    private View mViewNavigationBar;
    private RelativeLayout mRlytTitle;
    private ImageView mImgLocation;
    private TextView mTxtCity;
    private ImageButton mImgBack;
    private TemperatureLayout mTempCurrent;
    private ImageView mImgIconToday;
    private TemperatureLayout mTempToday;
    private TextView mTxtTempHigh;
    private TextView mTxtTempLow;
    private LinearLayout mAirStatus;
    private TextView mTxtAirQuality;
    private TextView mTxtWindSpeed;
    private TextView mTxtWeather;
    private TextView mTxtVisibility;
    private TextView mTxtPressure;
    private TextView mTxtWindDir;
    private TextView mTxtFeelLike;
    private TextView mTxtHumidity;
    private TextView mTxtCloudage;
    private TextView mTxtAltitude;
    private LinearLayout mLytActual;
    private TextView mTxtActual;
    /**
     * Created with the activity so that registerWeatherReceiver and unregisterWeatherReceiver work
     * on the same instance.
     */
    private WeatherReceiver weatherReceiver = new WeatherReceiver();
    /**
     * Raw temperature text from the last condition shown. It stays null until setTodayWeatherInfo
     * first runs, and loadWeatherInfo(true) checks it to decide whether an auto-update may fill
     * the panel.
     */
    private String currentTemperatureText;
    private LinearLayout mTempLayout;

    /**
     * Puts no extras in the intent; the activity reads everything it shows from WeatherDatabase.
     */
    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WeatherRealTimeActivity.class);
        context.startActivity(intent);
    }

    /**
     * Treats null, "" and the literal text "null" as missing, so a field stored as "null" shows as
     * "--" rather than the word.
     */
    private boolean isInvalidate(String value) {
        return TextUtils.isEmpty(value) || "null".equals(value);
    }

    /**
     * Returns null for missing or unparseable text. For example, "21.7" gives 21.7f, while "abc"
     * prints the exception and returns null.
     */
    private Float getFloat(String str) {
        Float ret = null;
        if (isInvalidate(str)) {
            return null;
        }

        try {
            ret = Float.valueOf(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Applies the same sizes as onMultiWindowModeChanged. It is called from onResume so that a
     * window already in multi-window mode when resumed gets the smaller sizes. Below API 24
     * nothing changes and the layout's own sizes stay.
     */
    private void updateMultiWindowUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInMultiWindowMode()) {
                mTempToday.setTempSize(getResources().getDimensionPixelSize(R.dimen.tr_temperature_left_size_multiwindow));
                mTempToday.setTempMinusSize(getResources().getDimensionPixelSize(R.dimen.tr_temperature_left_size_multiwindow));
                mTempToday.setTempIdotSize(getResources().getDimensionPixelSize(R.dimen.tr_temperature_left_idot_size_multiwindow));

                // Only the start padding changes; top, end and bottom are set to 0.
                mTempLayout.setPaddingRelative(
                        getResources().getDimensionPixelSize(
                                R.dimen.tr_temperature_panel_padding_start_multiwindow),
                        0,
                        0,
                        0);
            } else {
                mTempToday.setTempSize(getResources().getDimensionPixelSize(R.dimen.tr_temperature_left_size));
                mTempToday.setTempMinusSize(getResources().getDimensionPixelSize(R.dimen.tr_temperature_left_size));
                mTempToday.setTempIdotSize(getResources().getDimensionPixelSize(R.dimen.tr_temperature_left_idot_size));

                mTempLayout.setPaddingRelative(getResources().getDimensionPixelSize(
                        R.dimen.tr_temperature_panel_padding_start),
                        0,
                        0,
                        0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The spacer views take the place of the system bars, because enableTransparentSystemUi lets
     * content draw behind them. Below KitKat the spacers keep their layout heights.
     */
    private void applySystemBarHeights() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!AppSettings.hasNavigationBar(this)) {
                mViewNavigationBar.setVisibility(View.GONE);
            } else {
                // getSystemDimen returns 0 when the framework has no such dimen, which collapses
                // the spacer.
                int height = getSystemDimen("navigation_bar_height");
                ViewGroup.LayoutParams layoutParams = mViewNavigationBar.getLayoutParams();
                layoutParams.height = height;
                mViewNavigationBar.setLayoutParams(layoutParams);
                mViewNavigationBar.setVisibility(View.VISIBLE);
            }
            // The status bar spacer is always resized on KitKat and above, whether or not a
            // navigation bar exists.
            int height = getSystemDimen("status_bar_height");
            ViewGroup.LayoutParams layoutParams = mViewStatusBar.getLayoutParams();
            layoutParams.height = height;
            mViewStatusBar.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the layout draw under the status and navigation bars; the spacer views sized in
        // onResume keep content clear of them.
        enableTransparentSystemUi();
        setContentView(R.layout.tr_activity_weather_realtime);
        initUI();
        bindListener();
        // False makes the first load fill the panel whenever the stored condition has a code.
        loadWeatherInfo(false);

        // Registered after the first load, so later broadcasts reload with dbChange set to true.
        registerWeatherReceiver();
    }

    private void enableTransparentSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Every id must exist in tr_activity_weather_realtime. mTempLayout and mTempToday must be
     * bound here, because onResume and onMultiWindowModeChanged use them without null checks.
     */
    private void initUI() {
        mLytContent = findViewById(R.id.tr_content_layout);
        mViewStatusBar = findViewById(R.id.tr_v_status_bar);
        mViewNavigationBar = findViewById(R.id.tr_v_navigation_bar);
        mRlytTitle = findViewById(R.id.tr_header_rlyt);
        mImgLocation = findViewById(R.id.left_alert);
        mTxtCity = findViewById(R.id.city);
        mImgBack = findViewById(R.id.back);
        mTempCurrent = findViewById(R.id.temp_current);
        mImgIconToday = findViewById(R.id.icon_today);
        mTempToday = findViewById(R.id.temp_today);
        mTxtTempHigh = findViewById(R.id.temp_high);
        mTxtTempLow = findViewById(R.id.temp_low);
        mAirStatus = findViewById(R.id.air_status);
        mTxtAirQuality = findViewById(R.id.air_quality);
        mTxtWindSpeed = findViewById(R.id.wind_speed);
        mTxtWeather = findViewById(R.id.weather);
        mTxtVisibility = findViewById(R.id.visibility);
        mTxtPressure = findViewById(R.id.pressure);
        mTxtWindDir = findViewById(R.id.wind_dir);
        mTxtFeelLike = findViewById(R.id.feel_like);
        mTxtHumidity = findViewById(R.id.humidty);
        mTxtCloudage = findViewById(R.id.cloudage);
        mTxtAltitude = findViewById(R.id.altitude);
        mLytActual = findViewById(R.id.actual_time_layout);
        mTxtActual = findViewById(R.id.actual_txt);
        mTempLayout = findViewById(R.id.temp_layout);
    }

    private void bindListener() {
        mImgBack.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterWeatherReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Called from API 24 onward. It repeats the sizing from updateMultiWindowUI for the new mode
     * and then calls super.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        if (isInMultiWindowMode) {
            mTempToday.setTempSize(getResources().getDimensionPixelSize(R.dimen.tr_temperature_left_size_multiwindow));
            mTempToday.setTempMinusSize(getResources().getDimensionPixelSize(R.dimen.tr_temperature_left_size_multiwindow));
            mTempToday.setTempIdotSize(getResources().getDimensionPixelSize(R.dimen.tr_temperature_left_idot_size_multiwindow));

            mTempLayout.setPaddingRelative(
                    getResources().getDimensionPixelSize(
                            R.dimen.tr_temperature_panel_padding_start_multiwindow),
                    0,
                    0,
                    0);
        } else {
            mTempToday.setTempSize(getResources().getDimensionPixelSize(R.dimen.tr_temperature_left_size));
            mTempToday.setTempMinusSize(getResources().getDimensionPixelSize(R.dimen.tr_temperature_left_size));
            mTempToday.setTempIdotSize(getResources().getDimensionPixelSize(R.dimen.tr_temperature_left_idot_size));

            mTempLayout.setPaddingRelative(getResources().getDimensionPixelSize(
                    R.dimen.tr_temperature_panel_padding_start),
                    0,
                    0,
                    0);
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        applySystemBarHeights();

        // Reports this activity to ActivityTracker on each resume.
        ActivityTracker.trackActivity(this);

        updateMultiWindowUI();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Only the back button is handled; any other id is ignored.
        switch (v.getId()) {
            case R.id.back: {
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Fetches the singletons on every call. The header is shown as soon as a city exists, but the
     * panel is filled only when the condition has a non-empty accCode; otherwise the earlier
     * values stay. For example, an auto-update (dbChange true) after a temperature is already on
     * screen leaves the panel unchanged.
     */
    private void loadWeatherInfo(boolean dbChange) {
        mWeatherResources = WeatherResources.getInstance();
        weatherDatabase = WeatherDatabase.getInstance();
        PageInfo pageInfo = weatherDatabase.getCurrentCity();
        if (pageInfo == null) {
            finish();
            return;
        }
        showHeader(pageInfo);

        WeatherInfo info = weatherDatabase.getWeatherInfo(pageInfo.getCityId());
        if (info != null && info.getCondition() != null && !TextUtils.isEmpty(info.getCondition().accCode)) {
            if (dbChange) {
                // an automatic update only fills in the data while no temperature has been shown yet
                if (isInvalidate(currentTemperatureText)) {
                    setTodayWeatherInfo(info);
                }
            } else {
                setTodayWeatherInfo(info);
            }
        }
    }

    /**
     * The location icon is visible only for a city marked as located.
     */
    private void showHeader(PageInfo pageInfo) {
        mRlytTitle.setVisibility(View.VISIBLE);
        mTxtCity.setText(pageInfo.getCityName());
        boolean located = pageInfo.isLocated();
        if (located) {
            mImgLocation.setVisibility(View.VISIBLE);
        } else {
            mImgLocation.setVisibility(View.GONE);
        }
    }

    /**
     * get the size by name.
     */
    private int getSystemDimen(String name) {
        int result = 0;
        int resourceId = getResources().getIdentifier(name, "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Precondition: the condition is non-null with a non-empty accCode, which loadWeatherInfo
     * checks. Each view is set on its own, so a missing field shows "--" or is hidden without
     * affecting the others.
     */
    private void setTodayWeatherInfo(WeatherInfo info) {
        currentTemperatureText = info.getCondition().temperature;
        Float tempNow = getFloat(currentTemperatureText);
        String strTempNow = "";
        if (tempNow != null) {
            // The int cast truncates toward zero, so "21.7" becomes 21 and "-3.6" becomes -3,
            // before localizeNumber converts the text.
            strTempNow = localizeNumber(Integer.toString((int) tempNow.floatValue()));
        }
        // An empty string reaches TemperatureLayout, which shows it as "--".
        mTempCurrent.setTempValue(strTempNow);

        int code = 0;
        String codeText = info.getCondition().accCode;
        // A condition code stored as the text "null" maps to code 0 for the icon lookup.
        if (isInvalidate(codeText)) {
            code = 0;
        } else {
            code = Integer.valueOf(codeText).intValue();
        }
        Drawable icon = ContextCompat.getDrawable(this,
                mWeatherResources.getLargeIconRes(code));
        // Vector icons are tinted with tr_actual_bg_color using SRC_IN; other drawables keep their
        // own colours.
        if (icon instanceof VectorDrawable) {
            icon.setColorFilter(
                    ContextCompat.getColor(this, R.color.tr_actual_bg_color),
                    PorterDuff.Mode.SRC_IN);
        }

        mImgIconToday.setImageDrawable(icon);

        String realFeel = info.getCondition().realFeelValue;
        // The realFeelValue text is localized directly without being parsed, unlike the current
        // temperature.
        mTempToday.setTempValue(localizeNumber(realFeel));

        ArrayList<WeatherInfo.DailyForecast> dailyForecasts = info.getDailyForecasts();
        String strHigh;
        String strLow;
        if (dailyForecasts != null && dailyForecasts.size() > 0) {
            // The first forecast entry is taken as today.
            WeatherInfo.DailyForecast today = dailyForecasts.get(0);
            if (today != null) {
                if (!isInvalidate(today.highTemperature)) {
                    // For example, "25" is passed through localizeNumber and then formatted as
                    // "25°".
                    strHigh = String.format(Locale.getDefault(), "%s\u00B0",
                            localizeNumber(today.highTemperature));
                } else {
                    strHigh = "--";
                }

                if (!isInvalidate(today.lowTemperature)) {
                    strLow = String.format(Locale.getDefault(), "%s\u00B0",
                            localizeNumber(today.lowTemperature));
                } else {
                    strLow = "--";
                }
            } else {
                strHigh = "--";
                strLow = "--";
            }

        } else {
            strHigh = "--";
            strLow = "--";
        }
        mTxtTempHigh.setText(strHigh);
        mTxtTempLow.setText(strLow);

        // Hidden first on every call so that an earlier air quality does not remain when the new
        // data lacks one; INVISIBLE keeps its space in the layout.
        mAirStatus.setVisibility(View.INVISIBLE);
        if (info.getAirQuality() != null) {
            String airQuality = info.getAirQuality().quality;
            if (!isInvalidate(airQuality)) {
                mAirStatus.setVisibility(View.VISIBLE);
                mTxtAirQuality.setText(airQuality);
            }
        }

        // The fallback reads "-- km/h" with a space, while real values are joined without one, as
        // in "12km/h".
        String windSpeed = String.format(Locale.getDefault(), "%s km/h", "--");
        if (info.getAtmosphere() != null && !isInvalidate(info.getAtmosphere().windSpeed)) {
            windSpeed = String.format(Locale.getDefault(), "%skm/h",
                    info.getAtmosphere().windSpeed);
        }
        mTxtWindSpeed.setText(windSpeed);


        // Phrase and headline are joined with two spaces, so "Sunny" and "Warm" give "Sunny
        // Warm". Either one alone is shown alone, and if both are missing "--" is shown.
        String weatherCond = "";
        if (!isInvalidate(info.getCondition().phrase)) {
            weatherCond = info.getCondition().phrase;
        }
        if (!isInvalidate(info.getCondition().getHeadlineText())) {
            if (!isInvalidate(weatherCond)) {
                weatherCond += "  ";
            }
            weatherCond += info.getCondition().getHeadlineText();
        }
        if (isInvalidate(weatherCond)) {
            weatherCond = "--";
        }
        mTxtWeather.setText(weatherCond);

        String visibility = String.format(Locale.getDefault(), "%s km", "--");
        if (info.getAtmosphere() != null
                && !isInvalidate(info.getAtmosphere().visibility)) {
            visibility = String.format(Locale.getDefault(), "%skm",
                    info.getAtmosphere().visibility);
        }
        mTxtVisibility.setText(visibility);

        String pressure = String.format(Locale.getDefault(), "%s mb", "--");
        if (info.getAtmosphere() != null
                && !isInvalidate(info.getAtmosphere().pressure)) {
            pressure = String.format(Locale.getDefault(), "%smb",
                    info.getAtmosphere().pressure);
        }
        mTxtPressure.setText(pressure);

        // The wind direction view is shown only when a value exists and is removed from the layout
        // (GONE) otherwise.
        String windDir = info.getAtmosphere().windDirection;
        if (!isInvalidate(windDir)) {
            mTxtWindDir.setVisibility(View.VISIBLE);
            mTxtWindDir.setText(windDir);
        } else {
            mTxtWindDir.setVisibility(View.GONE);
        }

        String feelsLike;
        // Taken from the atmosphere data, separately from the condition's realFeelValue shown in
        // mTempToday.
        if (!isInvalidate(info.getAtmosphere().feelsLike)) {
            feelsLike = String.format(Locale.getDefault(), "%s\u00B0",
                    localizeNumber(info.getAtmosphere().feelsLike));
        } else {
            feelsLike = "--";
        }
        mTxtFeelLike.setText(feelsLike);

        String humidity = "--";
        if (info.getAtmosphere() != null
                && !isInvalidate(info.getAtmosphere().humidity)) {
            // For example, "60" becomes "60%".
            humidity = info.getAtmosphere().humidity + "%";
        }
        mTxtHumidity.setText(humidity);

        String cloudage;
        if (!isInvalidate(info.getCondition().cloudCover)) {
            cloudage = info.getCondition().cloudCover + "%";
        } else {
            cloudage = "--";
        }
        mTxtCloudage.setText(cloudage);

        // The unit is appended with no space, so "1200" and "m" give "1200m". Without a value the
        // text is "-- m", and without a unit the bare value is shown.
        String altitude = String.format(Locale.getDefault(), "%s m", "--");
        if (!isInvalidate(info.getCondition().getCeilingValue())) {
            altitude = info.getCondition().getCeilingValue();
            if (!isInvalidate(info.getCondition().getCeilingUnit())) {
                altitude = altitude + info.getCondition().getCeilingUnit();
            }
        }
        mTxtAltitude.setText(altitude);

        String dewPoint = info.getCondition().dewPointValue;
        // Reset to invisible first, so a missing value hides any earlier one.
        mLytActual.setVisibility(View.INVISIBLE);
        if (!isInvalidate(dewPoint)) {
            mLytActual.setVisibility(View.VISIBLE);
            mTxtActual.setText(dewPoint);
        }
    }

    /**
     * Every temperature shown passes through here, using AppSettings.convertTemperatureString with
     * this activity as context.
     */
    private String localizeNumber(String value) {
        return AppSettings.convertTemperatureString(value, this);
    }

    /**
     * Listens only for the auto-update action and asks for a registration that is not exported.
     */
    private void registerWeatherReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bravimex.weather.AUTO_UPDATED_BROADCAST");
        CommonUtils.registerReceiver(this, weatherReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterWeatherReceiver() {
        unregisterReceiver(weatherReceiver);
    }

    /**
     * A non-static inner class, so that onReceive can call loadWeatherInfo on the enclosing
     * activity.
     */
    public class WeatherReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // Reloads with dbChange set to true, so a temperature already on screen is not
            // replaced.
            if (action.equals("com.bravimex.weather.AUTO_UPDATED_BROADCAST")) {
                loadWeatherInfo(true);
            }
        }
    }
}
