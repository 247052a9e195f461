package com.bravimex.weatherlive.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Tints the status bar of an activity; the colour applies only while the tint is enabled.
 */
public class StatusBarHelper {
    private final Activity activity;
    private boolean tintEnabled;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public void setTintEnabled(boolean enabled) {
        // Disabling only stops later colour changes. The window flag and the colour already set
        // remain.
        tintEnabled = enabled;
        if (enabled) {
            // Without this flag the window does not draw the status bar background, so
            // setStatusBarColor would have no visible effect.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    public void setTintColor(int color) {
        if (tintEnabled) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
