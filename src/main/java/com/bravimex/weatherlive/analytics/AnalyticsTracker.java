/*
 * Sends analytics events and user properties through one FirebaseAnalytics instance that all
 * callers share. getInstance creates the tracker on its first call and keeps it, so only the
 * Context passed first sets up the analytics client. Each log method sends one event with one
 * string parameter, and setUserProperties fills in device properties.
 */
package com.bravimex.weatherlive.analytics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import app.remoteconfig.BaseCache;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {

    private static FirebaseAnalytics firebaseAnalytics;
    private static AnalyticsTracker instance;

    private AnalyticsTracker(Context context){
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    public static AnalyticsTracker getInstance(Context context){
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    /**
     * Returns "Other" when the build property is missing or empty, and a fixed ROM label for any
     * other value.
     */
    private static String getRomType() {
        String buildType = BaseCache.getSystemProperty("ro.internal.build.version", "");
        String romType;
        if (TextUtils.isEmpty(buildType)) {
            romType = "Other";
        } else {
            romType = "Contoso";
        }

        return romType;
    }

    public void logActivitySelected(String activityName) {
        Bundle bundle = new Bundle();
        bundle.putString("activity_id", activityName);
        firebaseAnalytics.logEvent("select_content", bundle);
    }

    public void logLaunchFrom(String launchFrom) {
        Bundle bundle = new Bundle();
        bundle.putString("launch_from", launchFrom);
        firebaseAnalytics.logEvent("app_launched", bundle);
    }


    public void setUserProperties () {

        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        String brand = BaseCache.getBrand();
        // A null or empty brand is passed on unchanged.
        if (!TextUtils.isEmpty(brand))
            brand = brand.toUpperCase();

        firebaseAnalytics.setUserProperty("brand", brand);
        firebaseAnalytics.setUserProperty("model", Build.MODEL);
        firebaseAnalytics.setUserProperty("manufacturer", getRomType());
        // The timeout argument is in milliseconds.
        firebaseAnalytics.setSessionTimeoutDuration(1L);
    }

}
