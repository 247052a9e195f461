/*
 * Pairs a SunriseView with two text labels for the sunrise and sunset times. Each setter passes
 * the raw time to the SunriseView, writes the label as 24-hour HH:mm or an unknown-time string,
 * and redraws. setTimeZone sets the zone for both the formatter and the view.
 */
package com.bravimex.weatherlive.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bravimex.weatherlive.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SunriseComponent extends LinearLayout {

    private SunriseView sunriseView;
    private FontTextView sunriseText;
    private FontTextView sunsetText;

    private SimpleDateFormat timeFormat;

    public SunriseComponent(Context context) {
        this (context, null);
    }

    public SunriseComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SunriseComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.sunrise_component_view, this);

        sunriseView = findViewById(R.id.sunrise_view);
        sunriseText = findViewById(R.id.sunrise_text);
        sunsetText = findViewById(R.id.sunset_text);

        // Uses the device locale and, until setTimeZone is called, the default time zone.
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    public void setSunriseTime(long time) {
        sunriseView.setSunrise(time);
        // Zero or negative times mean unknown, yet the view still receives the value.
        if (time <= 0) {
            sunriseText.setText(R.string.sun_time_unknown);
        } else {
            sunriseText.setText(timeFormat.format(new Date(time)));
        }
        sunriseView.invalidate();
    }

    public void setSunsetTime(long time) {
        sunriseView.setSunset(time);
        if (time <= 0) {
            sunsetText.setText(R.string.sun_time_unknown);
        } else {
            sunsetText.setText(timeFormat.format(new Date(time)));
        }
        sunriseView.invalidate();
    }

    public void setTimeZone(String id) {
        // Labels already shown are not reformatted, so call this before setting the times.
        timeFormat.setTimeZone(TimeZone.getTimeZone(id));
        sunriseView.setTimeZone(id);
    }
}
