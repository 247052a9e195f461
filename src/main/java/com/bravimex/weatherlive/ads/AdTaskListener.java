package com.bravimex.weatherlive.ads;

import android.view.View;

/**
 * Receives either a loaded ad view or an error code with a message from a task.
 */
public interface AdTaskListener {
    void onAdLoaded(View view, AdTask adTask);

    void onAdFailed(int errorCode, String error, AdTask adTask);

}
