/*
 * Callback reporting a ScrollView's new and previous scroll offsets.
 */
package com.bravimex.weatherlive.scroll;

import android.widget.ScrollView;

public interface ScrollListener {
    void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY);
}
