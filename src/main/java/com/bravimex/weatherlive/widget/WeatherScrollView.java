/*
 * Scroll view that adds timed smooth scrolling through its own Scroller and forwards scroll
 * changes to a single listener. startSmoothScroll starts the Scroller and invalidates. Each
 * following draw calls computeScroll, which moves to the Scroller's current position and requests
 * another frame until the animation ends.
 */
package com.bravimex.weatherlive.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.bravimex.weatherlive.scroll.ScrollListener;

public class WeatherScrollView extends ScrollView {

    private Scroller scroller;
    private ScrollListener scrollListener;

    public WeatherScrollView(Context context) {
        super(context);

        scroller = new Scroller(context);
    }

    public WeatherScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        scroller = new Scroller(context);
    }

    public WeatherScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        scroller = new Scroller(context);
    }

    /**
     * Scrolls by the given offsets over the given duration in milliseconds.
     */
    public void startSmoothScroll(int dx, int dy, int duration) {
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
        invalidate();
    }

    /**
     * Scrolls to the given position over the given duration in milliseconds.
     */
    public void smoothScrollTo(int x, int y, int duration) {
        // Converts the target into offsets from the current position; e.g. moving from y 200 to
        // 500 scrolls by 300.
        startSmoothScroll(x - getScrollX(), y - getScrollY(), duration);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Returning zero keeps the view from scrolling on its own to bring a focused or requested
        // child rectangle on screen.
        return 0;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }

        super.computeScroll();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setScrollViewListener(ScrollListener scrollViewListener) {
        // Only the first non-null listener is kept; later calls, including ones passing null,
        // change nothing.
        if (null == this.scrollListener && null != scrollViewListener) {
            this.scrollListener = scrollViewListener;
        }
    }
}
