// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves: just what the app calls.
package com.google.android.gms.ads;

/** The stand-in's ads carry no video, so there are no video events. */
public class VideoController {
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    /**
     * Always false here; the SDK gives true for an ad that has video.
     */
    public boolean hasVideoContent() {
        return false;
    }

    public float getAspectRatio() {
        return 0f;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
