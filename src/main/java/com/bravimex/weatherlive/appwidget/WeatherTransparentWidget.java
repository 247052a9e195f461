/*
 * Differs from WeatherWidget only in the layout it supplies.
 */
package com.bravimex.weatherlive.appwidget;

import com.bravimex.weatherlive.R;

/** WeatherWidget on a transparent background. */
public class WeatherTransparentWidget extends WeatherWidget {

    @Override
    protected int getLayoutId() {
        return R.layout.widget_transparent_2x2;
    }
}
