/*
 * Repeats a shake animation on the text, once a second after each run ends, starting from the
 * first shake call. The request is remembered, so detaching stops the loop by dropping pending
 * runs and reattaching starts it again.
 */
package com.bravimex.weatherlive.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bravimex.weatherlive.R;

public class ShakeTextView extends FontTextView implements Animation.AnimationListener{

    private Animation shakeAnimation;

    private boolean shakeRequested = false;
    private boolean attached = false;

    public ShakeTextView(Context context) {
        super(context);
    }

    public void shake(){

        shakeRequested = true;

        if( shakeAnimation == null ) {
            // The animation is loaded once and reused, with this view as its listener.
            shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
            shakeAnimation.setAnimationListener( this );
        }
        // Dropping any pending run first keeps repeated shake calls from queueing several
        // animations.
        removeCallbacks( shakeTask );
        post(shakeTask);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Chaining the next run from the end of the last one is what makes the shake repeat;
        // nothing is queued while detached.
        if( attached ) postDelayed( shakeTask, 1000 );
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;

        if( shakeRequested ) shake();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;

        if( shakeRequested ) removeCallbacks(shakeTask );

    }

    private Runnable shakeTask = new Runnable() {

        @Override
        public void run() {
            startAnimation(shakeAnimation);
        }
    };

    public ShakeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShakeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
