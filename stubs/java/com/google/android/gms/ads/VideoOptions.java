// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves: just what the app calls.
package com.google.android.gms.ads;

public class VideoOptions {
    private VideoOptions() {
    }

    public static class Builder {
        /**
         * The flag is ignored here, unlike the SDK, which applies it to video ads.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
