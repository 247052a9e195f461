// Stand-in for Firebase Analytics (firebase-analytics), whose served package is an empty shell: just what the app
// calls. Events and user properties go to the log (tag "FA"), as the SDK's own log shows them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private boolean enabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Here the event is only logged; the SDK also uploads it to Analytics.
        if (enabled) Log.i("FA", "Logging event: " + name + ", " + params);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUserProperty(String name, String value) {
        if (enabled) Log.i("FA", "Setting user property: " + name + ", " + value);
    }

    public void setSessionTimeoutDuration(long milliseconds) {
        Log.i("FA", "Session timeout: " + milliseconds + " ms");
    }
}
