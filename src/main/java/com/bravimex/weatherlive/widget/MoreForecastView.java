/*
 * Builds a row of an icon, a title and a content line from the more_forecast_view layout, filled
 * first from XML attributes and later through the setters. The constructor reads the three styled
 * attributes and recycles the TypedArray. It then inflates the layout straight into this
 * LinearLayout and looks up the child views, so the setters work only after construction has
 * finished.
 */
package com.bravimex.weatherlive.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.bravimex.weatherlive.R;

public class MoreForecastView extends LinearLayout {

    private View container;
    private ImageView icon;
    private FontTextView title;
    private FontTextView content;
    private Context context;

    public MoreForecastView(Context context) {
        this(context, null);
    }

    public MoreForecastView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreForecastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // All three attribute values are read before recycle, since a recycled TypedArray must not
        // be read again.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MoreForecastView,
                defStyleAttr, 0);
        Drawable iconDrawable = ta.getDrawable(R.styleable.MoreForecastView_mfv_icon);
        String titleText = ta.getString(R.styleable.MoreForecastView_mfv_title);
        String contentText = ta.getString(R.styleable.MoreForecastView_mfv_content);
        ta.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's views as children, so the findViewById
        // calls below can find them.
        inflater.inflate(R.layout.more_forecast_view, this);
        container = findViewById(R.id.more_forecast_layout);
        icon = findViewById(R.id.more_forecast_icon);
        title = findViewById(R.id.title);
        content = findViewById(R.id.content);

        if (iconDrawable != null) {
            // Only framework VectorDrawable icons get the wind tint; other drawables keep their
            // own colors, and icons set later through setDrawable get no tint here.
            if (iconDrawable instanceof VectorDrawable) {
                iconDrawable.setColorFilter(ContextCompat.getColor(this.context, R.color.wind_drawable_color), PorterDuff.Mode.SRC_IN);
            }
            icon.setImageDrawable(iconDrawable);
        }
        // An empty or missing attribute leaves whatever text the layout itself defines.
        if (!TextUtils.isEmpty(titleText)) {
            title.setText(titleText);
        }
        if (!TextUtils.isEmpty(contentText)) {
            content.setText(contentText);
        }
    }

    public void setTitle(String text) {
        title.setText(text);
    }
    public void setTitle(int resId) {
        title.setText(resId);
    }
    public void setContent(String text) {
        content.setText(text);
    }
    public void setContent(int resId) {
        content.setText(resId);
    }
    public void setDrawable(int resId) {
        icon.setImageResource(resId);
    }
}
