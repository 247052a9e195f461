/*
 * Runs its single-line text across the view as a repeating marquee driven by a linear Scroller.
 * The view stays invisible until startScrolling. computeScroll, called during drawing, restarts
 * the scroll through resetScroll each time the Scroller finishes. The ready flag keeps
 * startScrolling from restarting a pass already under way.
 */
package com.bravimex.weatherlive.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

public class ScrollTextView extends TextView {

    private Scroller scroller;
    private int fullScrollDuration = 10000;
    private int scrollOffset = 0;
    private boolean ready =  true;

    public ScrollTextView(Context context) {
        this( context, null );
        setSingleLine();
        setEllipsize( null );
        setVisibility( INVISIBLE );
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        this( context, attrs, android.R.attr.textViewStyle );
        setSingleLine();
        setEllipsize( null );
        setVisibility( INVISIBLE );
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr );
        setSingleLine();
        setEllipsize( null );
        setVisibility( INVISIBLE );
    }

    private int computeScrollRange(){
        TextPaint paint = getPaint();
        Rect textBounds = new Rect();
        String text = getText().toString();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // The range is the view width plus the text width, e.g. 300 + 600 = 900 px.
        return getWidth() + textBounds.width();
    }

    public void startScrolling(){
        if( !ready ) return;

        setHorizontallyScrolling(true);
        scroller = new Scroller(getContext(), new LinearInterpolator());
        setScroller(scroller);
        final int scrollRange = computeScrollRange();
        final int scrollRight = scrollRange - (getWidth() + scrollOffset);
        // Duration scales fullScrollDuration by the share of the range still to travel: the first
        // pass from offset 0 moves 600 of 900 px, about 6666 ms at 10000.
        int duration = new Double(this.fullScrollDuration * scrollRight * 1d / scrollRange).intValue();

        setVisibility(VISIBLE);
        scroller.startScroll(scrollOffset, 0, scrollRight, 0, duration);

        invalidate();
        ready = false;
    }

    public void resetScroll(){
        // Later passes start one view width left of the origin, so the text enters from the right
        // edge and travels the full range in the full duration.
        scrollOffset = getWidth() * -1;
        ready = true;
        startScrolling();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if( scroller == null ) return;

        if( scroller.isFinished() && !ready ){
            resetScroll();
        }
    }

    public int getFullScrollDuration() {
        return fullScrollDuration;
    }

    public void setFullScrollDuration(int fullScrollDuration) {
        this.fullScrollDuration = fullScrollDuration;
    }
}
