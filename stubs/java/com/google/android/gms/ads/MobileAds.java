// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves: just what the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** Like the SDK, fails without the AdMob application id in the manifest; completes on the main thread. */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        Bundle meta;
        try {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (meta == null || meta.getString("com.google.android.gms.ads.APPLICATION_ID") == null) {
            throw new IllegalStateException("Missing meta-data com.google.android.gms.ads.APPLICATION_ID in AndroidManifest.xml");
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }
}
