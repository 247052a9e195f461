/*
 * Keeps one coordinate pair in the weather_data preference file as two strings and decides whether
 * a new fix lies close to it. load returns null unless both strings are non-empty; clear blanks
 * them so the next load returns null; save writes the current pair. isNear measures the
 * great-circle distance with distanceMeters against a 2000 m limit.
 */
package com.bravimex.weatherlive.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 本地保存的定位坐标，
 * 只要定位坐标与本地存储的坐标距离小于2000米，
 * 就认为是同一个位置。
 */

public class SavedLocation {
    private double latitude;
    private double longitude;

    /**
     * Used only by load, which fills both fields right after.
     */
    private SavedLocation() {

    }

    public static void clear(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "weather_data", Context.MODE_PRIVATE).edit();
        // Empty strings rather than removed keys; load treats both alike.
        editor.putString("location_latitude", "");
        editor.putString("location_longitude", "");
        // commit writes synchronously, so a load right after sees the cleared values.
        editor.commit();
    }

    /**
     * 两点间的球面距离（米，取整）
     */
    public static double distanceMeters(double lon1, double lat1,
                                        double lon2, double lat2) {
        double radLat1 = toRadians(lat1);
        double radLat2 = toRadians(lat2);
        double latDelta = radLat1 - radLat2;
        double lonDelta = toRadians(lon1) - toRadians(lon2);
        // Haversine formula giving the central angle in radians; note the arguments are longitude
        // first.
        double distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(latDelta / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(lonDelta / 2), 2)));
        // Multiplying by 6378137, the WGS-84 equatorial radius in meters, turns the angle into
        // meters.
        distance = distance * 6378137.0;
        // Math.round returns a long, so dividing by the int 10000 truncates to whole meters: a
        // 0.01° latitude step gives 1113.19 m, 11131949 after rounding, then 1113.
        distance = Math.round(distance * 10000) / 10000;
        return distance;
    }

    public static SavedLocation load(Context context) {
        SavedLocation location = null;
        SharedPreferences preference = context.getSharedPreferences(
                "weather_data", Context.MODE_PRIVATE);
        String latitudeStr = preference.getString("location_latitude", "");
        String longitudeStr = preference.getString("location_longitude", "");
        if (!TextUtils.isEmpty(latitudeStr) && !TextUtils.isEmpty(longitudeStr)) {
            location = new SavedLocation();
            // Double.valueOf throws NumberFormatException if a stored string is not a number.
            location.latitude = Double.valueOf(latitudeStr);
            location.longitude = Double.valueOf(longitudeStr);
        }
        return location;
    }

    private static double toRadians(double deg) {
        return (deg * Math.PI / 180.0);
    }

    public boolean isNear(LocationBean location) {
        double distance = distanceMeters(this.longitude, this.latitude,
                location.getLongitude(), location.getLatitude());
        // The test is strict, so exactly 2000 m does not count as near.
        return distance < 2000.0;
    }

    public void save(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "weather_data", Context.MODE_PRIVATE).edit();
        editor.putString("location_latitude", String.valueOf(this.latitude));
        editor.putString("location_longitude", String.valueOf(this.longitude));
        editor.commit();
    }

    @Override
    public String toString() {
        return "mLatitude:" + this.latitude + ", mLongitude:" + this.longitude;
    }

    public SavedLocation(LocationBean location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }
}
