/*
 * A TextView that reports itself as focused on every call, so marquee ellipsizing can keep
 * scrolling without real focus. Constructors that take an AttributeSet also apply the
 * WeatherApplication typeface; a null application object keeps the default font, and any exception
 * is logged and ignored.
 */
package com.bravimex.weatherlive.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bravimex.weatherlive.application.WeatherApplication;
import com.bravimex.weatherlive.core.location.util.AppLog;

public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /**
     * 这个 focus 是 marquee 滚动标识的前提。
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    private void applyFont() {
        try {
            WeatherApplication application = WeatherApplication.getInstance();
            if (application != null) {
                // Called after the superclass constructor has applied XML attributes, so it
                // overrides any typeface set there.
                super.setTypeface(application.getTypeface());
            }
        } catch (Exception e) {
            AppLog.error("MarqueeTextView", "changeTypeFace : " + e.toString());
        }
    }
}
