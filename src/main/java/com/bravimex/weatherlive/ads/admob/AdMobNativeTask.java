/*
 * Loads one native ad through the Google Mobile Ads SDK. load starts the SDK, builds an AdLoader
 * for the unit id with muted video, and on success inflates the card layout, fills it from the ad,
 * hands the view to the listener and marks the task loaded. On failure it reports the error, marks
 * the task loaded and turns off this task type's persisted enabled flag; a later success turns it
 * back on. Ad open and close events go to the inherited callback as a click or a close.
 */
package com.bravimex.weatherlive.ads.admob;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.ads.AdPrefs;
import com.bravimex.weatherlive.ads.AdTask;
import com.bravimex.weatherlive.ads.AdTaskListener;
import com.bravimex.weatherlive.ads.AdType;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.widget.ShakeTextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.List;

public class AdMobNativeTask extends AdTask {

    /**
     * Holds the most recently inflated card so destroy can release it.
     */
    private UnifiedNativeAdView adView;
    /**
     * Kept separate from the inherited callback. After clearListener, load results are no longer
     * delivered, although a loaded view is still kept in adView.
     */
    private AdTaskListener taskListener;

    public AdMobNativeTask(Context context, String unitId) {
        super(context, unitId);
    }

    /**
     * Runs on every load. The completion listener is empty, so load goes on building the request
     * without waiting for setup to finish.
     */
    private void initSdk(){
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    @Override
    public AdType getType() {
        return AdType.AdMobNativeAdvanced;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void clearListener() {
        taskListener = null;
    }

    @Override
    public void destroy() {
        // adView is set to null after destroy, so calling this again does nothing.
        if(adView != null){
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void load(final AdTaskListener listener) {
        AppLog.debug("AdMobNativeAdvancedTask", "[requestAd]");
        // Stored before the request is sent so the loaded and failed callbacks can reach it.
        this.taskListener = listener;

        initSdk();

        AdLoader.Builder builder = new AdLoader.Builder(context, unitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                AppLog.info("AdMobNativeAdvancedTask", "[onUnifiedNativeAdLoaded]");
                // Re-enables this task type in case an earlier failure had disabled it.
                setEnabled(true);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(R.layout.ad_unified_item_card, null);
                AdMobNativeTask.this.adView = adView;
                populateAdView(ad, adView);
                if (taskListener != null) {
                    taskListener.onAdLoaded(adView, AdMobNativeTask.this);
                }
                // Set only after the listener has been told about the view.
                setLoaded(true);
            }
        });

        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        videoOptionsBuilder.setStartMuted(true);
        VideoOptions videoOptions = videoOptionsBuilder.build();

        NativeAdOptions.Builder nativeAdOptionsBuilder = new NativeAdOptions.Builder();
        nativeAdOptionsBuilder.setVideoOptions(videoOptions);
        nativeAdOptionsBuilder.setAdChoicesPlacement(1);
        builder.withNativeAdOptions(nativeAdOptionsBuilder.build());

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AppLog.debug("AdMobNativeAdvancedTask", "[onAdClosed]");
                // The outside callback may be null, in which case the event is only logged.
                if (callback != null) {
                    callback.onAdClosed();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AppLog.info("AdMobNativeAdvancedTask", "[onAdFailedToLoad] : errorCode = " + errorCode);
                if (taskListener != null) {
                    taskListener.onAdFailed(errorCode, "Failed to load native ad", AdMobNativeTask.this);
                }
                // loaded becomes true on failure as well, so it means the request has finished,
                // not that it succeeded. setEnabled(false) stores false under this class's simple
                // name, so isEnabled returns false for every AdMobNativeTask until a later success
                // sets it back.
                setLoaded(true);
                setEnabled(false);
            }

            @Override
            public void onAdOpened() {
                AppLog.debug("AdMobNativeAdvancedTask", "[onAdOpened]");
                // An opened ad is reported to the callback as a click.
                if (callback != null) {
                    callback.onAdClicked();
                }
            }
        });
        AdLoader adLoader = builder.build();
        if (adLoader != null) {
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Keeps the aspect ratio. A 1200×628 image at width 1080 gives 1080 / 1200 × 628 = 565.2,
     * which truncates to 565.
     */
    private int scaledHeight(int newWidth, int oldWidth, int oldHeight){
        return  (int)((double)newWidth/ oldWidth * oldHeight);
    }

    /**
     * Registers the card's asset views, fills in the text, shake, icon and media size, and then
     * binds the ad. The media view's params are cast to LinearLayout.LayoutParams, so its parent
     * in the card layout must be a LinearLayout.
     */
    private void populateAdView(UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        VideoController vc = ad.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks(){
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        // The call-to-action is a ShakeTextView so it can shake when isAdShake is on, which is the
        // default.
        ShakeTextView shakeTextView = adView.findViewById(R.id.ad_call_to_action);
        adView.setCallToActionView(shakeTextView);
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        adView.getMediaView().setMediaContent(ad.getMediaContent());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());

        if(AdPrefs.isAdShake(context)){
            shakeTextView.shake();
        }
        // The icon may be missing, so check before displaying it.
        if (ad.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            adView.getIconView().setVisibility(View.VISIBLE);
            ((ImageView) adView.getIconView()).setImageDrawable(
                    ad.getIcon().getDrawable());
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A freshly inflated card has not been laid out and has width 0, so the screen width is
        // used. A positive maxWidth overrides both.
        int width = adView.getWidth() > 0 ? adView.getWidth() : dm.widthPixels;
        if(maxWidth > 0){
            width = maxWidth;
        }

        // Size the media view from the video aspect ratio, or else from the first image
        if (vc.hasVideoContent()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mediaView.getLayoutParams();
            // For example, width 1080 and an aspect ratio of 16/9 gives a height of 607.
            params.height = (int) (width / vc.getAspectRatio());
            mediaView.setLayoutParams(params);
        } else {
            List<NativeAd.Image> images = ad.getImages();
            // With no video and no images, the media view keeps the height set in the layout.
            if(images.size() > 0){
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mediaView.getLayoutParams();
                params.height = scaledHeight(width, images.get(0).getDrawable().getIntrinsicWidth(), images.get(0).getDrawable().getIntrinsicHeight());
                mediaView.setLayoutParams(params);
            }
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(ad);
    }

}
