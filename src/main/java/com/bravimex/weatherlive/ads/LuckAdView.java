/*
 * Drives a small floating reward badge made of an icon and a text label. setTextView must run
 * before bind, since bind reads the label's layout params and text. bind measures the label,
 * pushes the container past its parent's end edge by that width, and picks a random reward icon.
 * startShake wiggles the icon. When the shake ends, playCycle slides the container in to reveal
 * the label, holds for one second and slides back, and it also starts the next shake, so the loop
 * runs until cancelAnimations clears the shake listener. Clicking the container opens
 * LuckAdActivity with the stored URL.
 */
package com.bravimex.weatherlive.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.weatherlive.R;

public class LuckAdView {
    private Context context;

    private ImageView imageView;
    private RelativeLayout container;
    private TextView textView;
    /**
     * Width of the label text in pixels plus the label's end margin; this is both the negative end
     * margin and the slide distance.
     */
    private int textWidth;
    private ViewGroup.MarginLayoutParams containerParams;
    private Animation rotateAnimation;
    private AnimationSet animationSet;
    /**
     * True while the slide-in runs, so the init path of updateState leaves the label showing.
     */
    private boolean animating;

    private TranslateAnimation slideAnimation = null;

    private RoundRectLayout roundRect;

    private RewardType rewardType;
    private RelativeLayout.LayoutParams textParams;

    public LuckAdView(Context context) {
        this.context = context;
    }

    /**
     * 滑动
     */
    private void slideIn() {
        // Moves the container left by textWidth from where it is laid out, bringing the hidden
        // label into view.
        slideAnimation = new TranslateAnimation(0, -textWidth, 0, 0); // 平移
        slideAnimation.setDuration(1000); // 动画持续时间
        // Keeps the container at the shifted position once the slide ends, instead of snapping
        // back.
        slideAnimation.setFillAfter(true);

        container.startAnimation(slideAnimation);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
                // At the start of the slide, the background becomes transparent and state 0 shows
                // the label with the open icon.
                container.setBackgroundResource(R.drawable.transparent);
                updateState(0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                // Holds the revealed label for 1000 ms, then plays the reverse slide from
                // -textWidth back to 0.
                container.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        slideAnimation.cancel();
                        slideAnimation = new TranslateAnimation(-textWidth, 0, 0, 0); // 平移
                        slideAnimation.setDuration(1000); // 动画持续时间
                        slideAnimation.setFillAfter(true);

                        container.startAnimation(slideAnimation);
                        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // After sliding back, state 1 hides the label and restores the
                                // closed icon.
                                container.setBackground(null);
                                updateState(1);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                }, 1 * 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * State 0 is open: the label is visible, the margin is -textWidth and the open icon shows.
     * State 1 is idle: the label is gone, the margin is 0 and the closed icon shows. Any other
     * value is init. The first three lines run for every state, so states 1 and init undo them
     * when needed.
     */
    private void updateState(int state) {
        textView.setVisibility(View.VISIBLE);
        containerParams.setMarginEnd(-textWidth);
        container.setLayoutParams(containerParams);

        if (state == 0) {
            // in
            switch (rewardType) {
                case REDPACKAGE:
                    imageView.setImageResource(R.drawable.luckad_redpackage_open);
                    break;
                case YUANBAO:
                    imageView.setImageResource(R.drawable.luckad_yuanbao_open);
                    break;
                case GIFTPACKAGE:
                    imageView.setImageResource(R.drawable.luckad_giftpackage_open);
                    break;

                default:
                    imageView.setImageResource(R.drawable.luckad_redpackage_open);
                    break;
            }
        } else if (state == 1) {
            // idel
            textView.setVisibility(View.GONE);
            containerParams.setMarginEnd(0);
            container.setLayoutParams(containerParams);
            switch (rewardType) {
                case REDPACKAGE:
                    imageView.setImageResource(R.drawable.luckad_redpackage);
                    break;
                case YUANBAO:
                    imageView.setImageResource(R.drawable.luckad_yuanbao);
                    break;
                case GIFTPACKAGE:
                    imageView.setImageResource(R.drawable.luckad_giftpackage);
                    break;

                default:
                    imageView.setImageResource(R.drawable.luckad_redpackage);
                    break;
            }
        } else {
            //init
            if (!this.animating) {
                textView.setVisibility(View.GONE);
                containerParams.setMarginEnd(0);
                container.setLayoutParams(containerParams);
            }

            // The drawing cache is enabled only for the check below and is disabled again
            // afterward.
            imageView.setDrawingCacheEnabled(true);
            // Picks a reward type when the image has no cached drawing or none is picked yet.
            // Roughly 0-0.3 gives YUANBAO, 0.3-0.6 GIFTPACKAGE, the rest REDPACKAGE; 0.3 itself
            // goes to YUANBAO.
            if (imageView.getDrawingCache() == null || rewardType == null) {
                double value = Math.random();
                if (value > 0.3f && value < 0.6f) {
                    imageView.setImageResource(R.drawable.luckad_giftpackage);
                    rewardType = RewardType.GIFTPACKAGE;
                } else if (value >= 0.0 && value <= 0.3f) {
                    imageView.setImageResource(R.drawable.luckad_yuanbao);
                    rewardType = RewardType.YUANBAO;
                } else {
                    imageView.setImageResource(R.drawable.luckad_redpackage);
                    rewardType = RewardType.REDPACKAGE;
                }
                // The background is cleared only when a new reward type is picked.
                container.setBackground(null);
            }
            imageView.setDrawingCacheEnabled(false);
        }
    }

    /**
     * Starts a new shake only when the label's layout width is 0 or equals textWidth, but slides
     * in on every call. Because the shake's end listener calls back here, each round shakes and
     * slides at the same time.
     */
    private void playCycle() {
        if (textParams.width == 0 || textParams.width == textWidth) {
            startShake(10, 1000);
        }
        slideIn();
    }

    /**
     * Stops all three animations; the shake's end listener is dropped first, so its playCycle does
     * not restart the loop.
     */
    public void cancelAnimations() {
        if (slideAnimation != null) {
            slideAnimation.cancel();
        }
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        if (animationSet != null) {
            animationSet.setAnimationListener(null);
            animationSet.cancel();
        }
    }

    @SuppressLint("ResourceAsColor")
    public void bind(ImageView imageView, RelativeLayout container) {
        this.imageView = imageView;
        this.container = container;

        roundRect = new RoundRectLayout(context);
        roundRect.setCornerRadius(500);
        roundRect.setRoundMode(4);

        textParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();

        textView.setText(AdPrefs.getLuckAdText(context.getApplicationContext()));
        textView.setTextColor(Color.WHITE);

        TextPaint paint = new TextPaint();
        paint.setTextSize(textView.getTextSize());

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        // For example, a label measuring 120 px with an 8 px end margin gives textWidth 128, so
        // the container's end margin becomes -128 and the label sits off the edge.
        textWidth = (int) paint.measureText(textView.getText().toString(), 0, textView.getText().length()) + layoutParams.getMarginEnd();

        containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        containerParams.setMarginEnd(-textWidth);
        container.setLayoutParams(containerParams);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL can be null if setLuckAdUrl has not been called.
                LuckAdActivity.launch(context, context.getString(R.string.topball_luckad_feedback_title), AdPrefs.getLuckAdUrl(context));
            }
        });
        // Any value other than 0 or 1 runs the init branch, which collapses the label and picks
        // the reward icon.
        updateState(2);
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public void setTextView(View view) {
        this.textView = (TextView) view;
    }

    @SuppressLint("WrongConstant")
    public void startShake(float degrees, long duration) {
        rotateAnimation = new RotateAnimation(-degrees, degrees, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(duration / 10);
        rotateAnimation.setRepeatMode(RotateAnimation.REVERSE);
        rotateAnimation.setRepeatCount(10);

        animationSet = new AnimationSet(false);
        animationSet.addAnimation(rotateAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Resets both animations so they can be restarted, then calls playCycle to
                // continue the loop.
                animationSet.reset();
                rotateAnimation.reset();
                playCycle();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageView.startAnimation(animationSet);
    }

    /**
     * Picked once in the init path; it selects the open and closed icon drawables.
     */
    private enum RewardType {
        REDPACKAGE, YUANBAO, GIFTPACKAGE
    }
}
