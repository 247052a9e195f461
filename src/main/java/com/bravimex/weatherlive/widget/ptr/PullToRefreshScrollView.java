/*
 * Wraps a WeatherScrollView in pull-to-refresh; views added to this layout are forwarded into that
 * scroll view.
 */
package com.bravimex.weatherlive.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;

import com.bravimex.weatherlive.widget.WeatherScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<WeatherScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WeatherScrollView createRefreshableView(Context context, AttributeSet attrs) {
        // attrs are not passed on, so XML attributes style the outer layout only.
        return new WeatherScrollView(context);
    }
}
