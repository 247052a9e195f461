/*
 * Reads user settings from the default shared preferences and string-array resources, converts and
 * localizes temperature and number strings for display, and checks navigation bar and network
 * state. The stored temperature unit is a string used two ways: "1" selects Fahrenheit, and the
 * value is also an index into the unit label array, so the options and labels arrays must stay
 * aligned. Each call rereads preferences or resources and keeps no state.
 */
package com.bravimex.weatherlive.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;

import com.bravimex.weatherlive.R;

import java.util.Locale;

public class AppSettings {

    /**
     * Only its language code is used, compared with the default locale to decide whether numbers
     * are reformatted with locale digits.
     */
    public static final Locale ARABIC_LOCALE = new Locale("ar");

    /**
     * Under an Arabic default locale a non-null value is parsed and rendered with one decimal in
     * the locale's digits, e.g. "12.34" with unit "°" becomes 12.3 then the unit; otherwise, or if
     * parsing throws, value and unit are joined as given.
     */
    public static String formatDecimalWithUnit(String value, String unit) {
        String decimal = "";
        try {
            if (Locale.getDefault().getLanguage().equals(ARABIC_LOCALE.getLanguage()) && value != null) {
                float val = Float.parseFloat(value);
                decimal = String.format(Locale.getDefault(), "%.1f" + unit, val);
            } else {
                decimal = value + unit;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            decimal = value + unit;
        }
        return decimal;
    }

    /**
     * Returns "--" for a null or empty reading; with unit "1" the Celsius string becomes
     * Fahrenheit truncated toward zero by the int cast, e.g. "21.5" gives 70.7 then "70", and an
     * unparseable string gives null; any other unit returns the input unchanged.
     */
    public static String convertTemperatureString(String temperature, Context ctx) {
        String temp = temperature;
        if (temperature == null || temperature.isEmpty()) {
            return "--";
        }
        if ("1".equals(getTemperatureUnit(ctx))) {
            try {
                int fahrenheit = (int) (Float.parseFloat(temperature) * 9 / 5 + 32);
                temp = String.valueOf(fahrenheit);
            } catch (Exception ex) {
                temp = null;
                ex.printStackTrace();
            }
        }
        return temp;
    }

    /**
     * Integer form of convertTemperatureString, e.g. 25 becomes 77 when the unit is "1".
     */
    public static int convertTemperature(int temperature, Context ctx) {
        if ("1".equals(getTemperatureUnit(ctx))) {
            temperature = (int) (temperature * 9.0F / 5.0F + 32);
        }
        return temperature;
    }

    public static String formatIntegerValue(String value) {
        return formatIntegerWithUnit(value, "");
    }

    /**
     * Like formatDecimalWithUnit but drops the fraction by int truncation, so under an Arabic
     * locale "18.9" becomes 18 in the locale's digits.
     */
    public static String formatIntegerWithUnit(String value, String unit) {
        String formatted = "";
        try {
            if (Locale.getDefault().getLanguage().equals(ARABIC_LOCALE.getLanguage()) && value != null) {
                float val = Float.parseFloat(value);
                formatted = String.format(Locale.getDefault(), "%d" + unit, (int) val);
            } else {
                formatted = value + unit;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            formatted = value + unit;
        }
        return formatted;
    }

    public static boolean isNotificationEnabled(SharedPreferences prefs) {
        return prefs.getBoolean("settings_notification", true);
    }

    public static String getTemperatureUnitName(Context ctx) {
        String[] unitNames = AppSettings.getTemperatureUnitLabels(ctx);
        // The stored unit must parse to an index inside the label array, else
        // NumberFormatException or an index exception is thrown.
        return unitNames[Integer.valueOf(getTemperatureUnit(ctx))];
    }

    public static String getTemperatureUnit(Context ctx) {
        String[] unitValues = AppSettings.getTemperatureUnitOptions(ctx);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // With nothing saved, the first entry of the options array is returned, so that entry is
        // the default unit.
        return sharedPrefs.getString("settings_temperature_unit", unitValues[0]);
    }

    /**
     * Same key as isWifiUpdateEnabled, read from a caller-supplied preferences object.
     */
    public static boolean isWifiUpdateOnly(SharedPreferences prefs) {
        return prefs.getBoolean("settings_wifi_update", false);
    }

    /**
     * value is an index kept as a string and must parse to an int within the array's bounds; the
     * other label getters below follow the same rule.
     */
    public static String getSchemeLabel(Context ctx, String value) {
        String[] options = ctx.getResources().getStringArray(R.array.settings_option_1_labels);
        return options[Integer.valueOf(value)];
    }

    public static String getMethodLabel(Context ctx, String value) {
        String[] options = ctx.getResources().getStringArray(R.array.settings_option_2_labels);
        return options[Integer.valueOf(value)];
    }

    public static String getNetworkLabel(Context ctx, String value) {
        String[] options = ctx.getResources().getStringArray(R.array.settings_option_3_labels);
        return options[Integer.valueOf(value)];
    }

    private static String[] getTemperatureUnitLabels(Context ctx) {
        return ctx.getResources().getStringArray(R.array.settings_temperature_unit_label);
    }

    public static String getTemperatureLabel(Context ctx, String value) {
        String[] options = getTemperatureUnitLabels(ctx);
        return options[Integer.valueOf(value)];
    }

    private static String[] getTemperatureUnitOptions(Context ctx) {
        return ctx.getResources().getStringArray(R.array.settings_temperature_unit_options);
    }

    public static boolean hasNavigationBar(Activity ctx) {
        // -1 is returned when the system setting is absent, which hands the check to the metrics
        // comparison; 0 means no bar and any other value means a bar.
        int navigationBarStatus = Settings.System.getInt(ctx.getContentResolver(), "navigation_bar_status", -1);
        if (navigationBarStatus == -1) {
            return detectNavigationBarFromMetrics(ctx);
        }
        return navigationBarStatus != 0;
    }

    public static boolean detectNavigationBarFromMetrics(Activity ctx) {
        Display display = ctx.getWindowManager().getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        // Real metrics are read only from API 17; below that both real sizes stay at the zero of a
        // new DisplayMetrics, so the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(realDisplayMetrics);
        }

        // 手机总的高度
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // 手机除去状态栏和虚拟导航栏的可显示高度
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // A real size larger than the usable size means decorations take space, e.g. real height
        // 2340 against usable 2214 leaves 126 pixels and gives true.
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    public static boolean isAutoUpdateEnabled(Context ctx) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sharedPrefs.getBoolean("settings_auto_update", true);
    }

    public static boolean isNetworkConnected(Context ctx) {
        boolean connected = false;
        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            // Both availability and a CONNECTED state are required; no active network gives false.
            connected = networkInfo.isAvailable() && networkInfo.getState() == NetworkInfo.State.CONNECTED;
        }
        return connected;
    }

    public static boolean isWifiUpdateEnabled(Context ctx) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sharedPrefs.getBoolean("settings_wifi_update", false);
    }

    public static boolean isTipsEnabled(Context ctx) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Tips count as enabled only while auto update is also on.
        return isAutoUpdateEnabled(ctx) && sharedPrefs.getBoolean("settings_tips", true);
    }

    public static boolean isWifiConnected(Context ctx) {
        boolean connected = false;
        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            // Availability is not checked here; the active network must be connected and of Wi-Fi
            // type.
            connected = networkInfo.getState() == NetworkInfo.State.CONNECTED
                    && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return connected;
    }
}
