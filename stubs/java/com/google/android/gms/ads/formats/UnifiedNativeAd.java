// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves: just what the app calls.
package com.google.android.gms.ads.formats;

import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

/** A text-only native ad made from the unit id it was loaded for, so its card shows which unit filled. */
public class UnifiedNativeAd {
    private final String unitId;
    private final AdListener listener;
    private final VideoController videoController = new VideoController();

    public UnifiedNativeAd(String unitId, AdListener listener) {
        this.unitId = unitId;
        this.listener = listener;
    }

    public String getHeadline() {
        return "Ad unit " + unitId;
    }

    public String getBody() {
        return "A native ad filled by " + unitId;
    }

    public String getCallToAction() {
        return "Open " + unitId.substring(unitId.lastIndexOf('/') + 1);
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    public List<NativeAd.Image> getImages() {
        return Collections.emptyList();
    }

    public MediaContent getMediaContent() {
        return new MediaContent() {
        };
    }

    public VideoController getVideoController() {
        return videoController;
    }

    /** A click opens the ad; with no landing page here it closes again at once. */
    public void performClick(Bundle clickData) {
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
