/*
 * A TextView that sets the WeatherApplication typeface from each of its three constructors. A null
 * application object keeps the default font, and an exception is logged with AppLog and swallowed,
 * so a font failure does not abort construction.
 */
package com.bravimex.weatherlive.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bravimex.weatherlive.application.WeatherApplication;
import com.bravimex.weatherlive.core.location.util.AppLog;

public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
        applyFont();
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /**
     * 改变字体的样式.
     */

    private void applyFont() {
        try {
            WeatherApplication application = WeatherApplication.getInstance();
            if (application != null) {
                // This runs after the superclass constructor has applied any XML attributes, so it
                // replaces a typeface set there.
                super.setTypeface(application.getTypeface());
            }
        } catch (Exception e) {
            AppLog.error("FontTextView", "changeTypeFace : " + e.toString());
        }
    }

}
