/*
 * Builds a windmill from an inflated layout and spins its blade image with a view animation. The
 * constructors chain to the three-argument one, which finds the blade and hub images and tints
 * both drawables. startSpin loads one Animation lazily, reuses it, and starts it only while the
 * animating flag is false. The listener callbacks set and clear that flag. stopSpin only clears
 * the blade's animation.
 */
package com.bravimex.weatherlive.power;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.bravimex.weatherlive.R;

/**
 * Layout showing a windmill whose blades can spin.
 **/
public class WindmillView extends RelativeLayout implements Animation.AnimationListener{
    private ImageView bladeImage, hubImage;
    private Animation animation;
    /**
     * Set by onAnimationStart and cleared by onAnimationEnd; startSpin does not restart the spin
     * while it is true.
     */
    private boolean animating = false;
    private int animResId;

    public WindmillView(Context context) {
        this(context, null);
    }

    public WindmillView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindmillView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.windmill, this);

        bladeImage = findViewById(R.id.blade);
        hubImage = findViewById(R.id.hub);

        // tint vector drawables with the indicator color
        Drawable bladeDrawable = getResources().getDrawable(R.drawable.blade).mutate();
        // mutate() gives this view its own drawable state, so the color filter is not shared with
        // other users of the same resource; only VectorDrawable instances are tinted, others are
        // shown as loaded.
        if(bladeDrawable instanceof VectorDrawable) {
            bladeDrawable.setColorFilter(getResources().getColor(R.color.indicator_color), PorterDuff.Mode.SRC_IN);
        }
        bladeImage.setImageDrawable(bladeDrawable);

        Drawable hubDrawable = getResources().getDrawable(R.drawable.hub).mutate();
        if(hubDrawable instanceof VectorDrawable) {
            hubDrawable.setColorFilter(getResources().getColor(R.color.indicator_color), PorterDuff.Mode.SRC_IN);
        }
        hubImage.setImageDrawable(hubDrawable);

        animResId = R.anim.anim_windmill;
    }

    public void startSpin(long duration, Rect drawingRect) {
        if (drawingRect != null) {
            // getLocalVisibleRect fills drawingRect and returns false when no part of this view is
            // visible; then any blade animation is cleared and no spin starts. A null drawingRect
            // skips this check.
            if (!getLocalVisibleRect(drawingRect)) {
                bladeImage.clearAnimation();
                return;
            }
        }
        if (animation == null) {
            animation = AnimationUtils.loadAnimation(getContext(), animResId);
            animation.setInterpolator(new LinearInterpolator());
            animation.setAnimationListener(this);
        }
        if (!animating) {
            bladeImage.clearAnimation();
            // The duration is applied only when a spin starts; a call made while spinning keeps
            // the running animation and its duration.
            animation.setDuration(duration);
            bladeImage.setAnimation(animation);
            animation.start();
        }
    }

    public void stopSpin() {
        bladeImage.clearAnimation();
    }

    @Override
    public void onAnimationStart(Animation animation) {
        animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
