package com.bravimex.weatherlive.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Intercepts mostly horizontal swipes and forwards them to an optional gesture detector
 * once they pass a distance threshold.
 */
public class MyRootLayout extends RelativeLayout {

    /**
     * Optional; while null, moves are never intercepted and swipes stay with the children.
     */
    private GestureDetector gestureDetector;
    private float downX;
    private float downY;
    private boolean intercepting = false;
    private int gestureThreshold;
    private int touchSlop;

    public MyRootLayout(Context context) {
        super(context);
        initThresholds( context );
    }

    private void initThresholds( Context context ){
        float density = getResources().getDisplayMetrics().density;
        // Density scales the thresholds to pixels, e.g. at density 3 the gesture threshold is 300
        // px and the slop 15 px.
        gestureThreshold = (int) ( density * 100f );
        touchSlop = (int) ( density * 5f );
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Up, cancel or a disabled layout ends the gesture and clears the flag, so the next down
        // starts fresh.
        if( ev.getAction() == MotionEvent.ACTION_CANCEL ||
                ev.getAction() == MotionEvent.ACTION_UP || !isEnabled()) {
            intercepting = false;
            return false;
        }


        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                intercepting = false;
                if (gestureDetector != null) {
                    // The detector also needs the down event to have a start point for the fling
                    // or scroll it reports later.
                    gestureDetector.onTouchEvent(ev);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (gestureDetector != null) {
                    final float xPos = ev.getX();
                    final float yPos = ev.getY();
                    final float dx = xPos - downX;
                    final float dy = yPos - downY;
                    final float absDx = Math.abs(dx);

                    // A move counts as horizontal only when |dx| is over four times |dy| and
                    // beyond the slop, e.g. dx 400, dy 80 intercepts at density 3.
                    if (absDx > Math.abs(dy) * 4 && absDx > touchSlop) {
                        // The swipe is intercepted, and the detector fed, only once it passes the
                        // larger threshold; later moves no longer reach this method.
                        if (absDx > gestureThreshold) {
                            intercepting = true;
                            gestureDetector.onTouchEvent(ev);
                        }
                    }
                }
                break;
        }

        // Returning true takes the rest of the gesture from the children.
        return intercepting;

    }

    public void setGestureDetector( GestureDetector detector ){
        this.gestureDetector = detector;
    }

    public MyRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initThresholds( context );
    }

    public MyRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initThresholds( context );
    }

}
