/*
 * Draws expanding, fading white rings around the view's center, one frame every 30 ms, and reports
 * through RippleCallback once the last ring has faded. Each RippleCircle in the list holds a
 * radius and an alpha. onDraw paints each ring, grows it by one pixel and lowers its alpha, then
 * drops it when it fades out or reaches the maximum size. Drawing happens only while running is
 * true, and stop cancels the pending frame.
 */
package com.bravimex.weatherlive.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bravimex.weatherlive.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RippleView extends View {

    public interface RippleCallback {
        void onRippleFinished();
    }

    private List<RippleCircle> ripples;
    private Paint paint;
    private int minRadius;
    private int maxRadius;
    private float alphaStep;
    private boolean running = false;
    private RippleCallback callback;

    public RippleView(Context context) {
        super(context);
        ripples = new ArrayList<>();
        init();
    }

    private void init(){

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        final int spacing = (int) getResources().getDimension(R.dimen.main_weather_btn_w_h);
        final int strokeWidth = (int) getResources().getDimension(R.dimen.main_weather_btn_padding);

        // Rings grow from the inner edge of the button's padding to its outer edge, e.g. spacing
        // 48 and padding 4 give min 20 and max 24.
        minRadius = (spacing - (strokeWidth *2))/2;
        maxRadius = spacing/2;
        // Alpha falls by 45 in total over the full growth; with the numbers above, each step is
        // 11.25.
        alphaStep = 45f/ Float.valueOf(maxRadius-minRadius);

    }

    public void stop(){
        running = false;
        removeCallbacks( invalidateTask );
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if( !running ) return;

        setBackgroundColor(Color.TRANSPARENT);

        Iterator<RippleCircle> it = ripples.iterator();
        while( it.hasNext() ) {

            RippleCircle ripple = it.next();
            int radius = ripple.getRadius();
            int alpha = (int) ripple.getAlpha();
            if (alpha < 0) alpha = 0;

            paint.setAlpha(alpha);
            // The ring is a stroke spanning minRadius to radius, centered between them: radius 24
            // and min 20 give stroke 4 around radius 22.
            int circleWidth = radius - minRadius;
            int circleRadius = minRadius + circleWidth / 2;
            if (circleWidth > 0) {
                paint.setStrokeWidth(circleWidth);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, paint);
            }

            if (alpha > 0 && radius < maxRadius) {
                ripple.setRadius(radius + 1);
                ripple.setAlpha(alpha - alphaStep);
            } else {
                // Removing through the iterator keeps the loop valid while the list shrinks.
                it.remove();
            }
        }

        // With no rings left, frames stop and the callback fires 100 ms later, outside this draw
        // pass.
        if( ripples.isEmpty() ){
            stop();
            postDelayed( new Runnable() {
                @Override
                public void run() {
                    if( callback != null ) callback.onRippleFinished();
                }
            }, 100 );
            return;
        }

        postDelayed( invalidateTask, 30 );
    }

    private Runnable invalidateTask = new Runnable() {

        @Override
        public void run() {
            invalidate();
        }
    };

    public void setRippleCallback( RippleCallback callback ){
        this.callback = callback;
    }

    private class RippleCircle{
        int radius;
        float alpha;

        public float getAlpha() {
            return alpha;
        }

        public int getRadius() {
            return radius;
        }

        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }

        public void setRadius(int radius) {
            this.radius = radius;
        }
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ripples = new ArrayList<>();
        init();
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ripples = new ArrayList<>();
        init();
    }

}
