/*
 * Callbacks that tell a caller an ad loaded, failed, was clicked or closed.
 */
package com.bravimex.weatherlive.ads;

import android.view.View;

public interface AdLoadListener {
    void onAdClosed();
    void onAdLoaded(View view);
    void onAdFailed(int code, String msg);

    void onAdClicked();
}
