/*
 * A SwitchPreference that, on each bind of its row view, applies the WeatherApplication typeface
 * to the platform title and summary TextViews and sets the default text colour on the summary. If
 * the application object is missing or the typeface lookup throws, the fonts stay unchanged, but
 * the summary colour is still applied.
 */
package com.bravimex.weatherlive.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.application.WeatherApplication;

public class FontSwitchPreference extends SwitchPreference {

    /**
     * Stored by every constructor so onBindView can look up the summary colour.
     */
    private Context context;

    public FontSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    public FontSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public FontSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FontSwitchPreference(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (view != null) {
            //更新特定的控件（也就是我们指定的TEXTVIEW）
            int titleId = view.getContext().getResources().getIdentifier("title", "id", "android");
            // Both ids are resolved by name in the "android" package; getIdentifier returns 0 for
            // an unknown name, and the "> 0" checks below skip that case.
            int summaryId = view.getContext().getResources().getIdentifier("summary", "id", "android");
            TextView title = null;
            TextView summary = null;
            Typeface typeface = null;
            // Failures are printed and swallowed so binding continues with a null typeface.
            try {
                WeatherApplication application = WeatherApplication.getInstance();
                if (application != null) {
                    typeface = application.getTypeface();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //找到控件
            if (summaryId > 0) {
                // The summary is looked up regardless of the typeface, because its colour is
                // always set below.
                summary = view.findViewById(summaryId);
            }
            // The title is only looked up when a font is available to apply.
            if (typeface != null) {
                if (titleId > 0) {
                    title = view.findViewById(titleId);
                    if (title != null) {
                        title.setTypeface(typeface);
                    }
                }
                if (summary != null) {
                    summary.setTypeface(typeface);
                }
            }
            if (summary != null) {
                // Runs on every bind, whether or not a typeface was found.
                summary.setTextColor(ContextCompat.getColor(context, R.color.default_text_color));
            }
        }
    }

}
