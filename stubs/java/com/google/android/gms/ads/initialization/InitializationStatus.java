// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves: just what the app calls.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
