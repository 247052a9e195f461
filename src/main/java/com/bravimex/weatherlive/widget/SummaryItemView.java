/*
 * Shows an icon with a content line and a sub-content line, built from the summary_item_view
 * layout and optionally filled from XML attributes. The constructor reads and recycles the
 * attributes, inflates the layout unattached, and adds it with margins taken from dimension
 * resources. It then binds the three child views. The setters replace the values later, and
 * setDetailClickListener makes the whole item clickable.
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
import android.widget.TextView;

import com.bravimex.weatherlive.R;

public class SummaryItemView extends LinearLayout {

    private ImageView iconView;
    private TextView contentView;
    private TextView subContentView;
    /**
     * These attribute values are kept in fields but are read only inside the constructor.
     */
    private Drawable iconDrawable;
    private String content;
    private String subContent;

    public SummaryItemView(Context context) {
        this(context, null);
    }

    public SummaryItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SummaryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SummaryItemView,
                defStyleAttr, 0);
        iconDrawable = ta.getDrawable(R.styleable.SummaryItemView_siv_icon);
        content = ta.getString(R.styleable.SummaryItemView_siv_content);
        subContent = ta.getString(R.styleable.SummaryItemView_siv_subContent);
        ta.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root the layout's own root layout parameters are dropped, so the params
        // built below decide the size and margins.
        View v = inflater.inflate(R.layout.summary_item_view, null);
        // The item fills the width and wraps its height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.setMargins(getResources().getDimensionPixelSize(R.dimen.weather_summary_item_margin_left),
                getResources().getDimensionPixelSize(R.dimen.weather_summary_item_margin_top),
                getResources().getDimensionPixelSize(R.dimen.weather_summary_item_margin_right),
                getResources().getDimensionPixelSize(R.dimen.weather_summary_item_margin_bottom));
        addView(v, lp);

        iconView = findViewById(R.id.icon);
        contentView = findViewById(R.id.content);
        subContentView = findViewById(R.id.summary_item_subcontent);

        if (iconDrawable != null) {
            // Only framework VectorDrawable icons get the life detail tint; other drawables, and
            // icons passed to setIcon, are shown unchanged.
            if (iconDrawable instanceof VectorDrawable) {
                iconDrawable.setColorFilter(getResources().getColor(R.color.life_detail_drawable_color), PorterDuff.Mode.SRC_IN);
            }
            iconView.setImageDrawable(iconDrawable);
        }
        // Empty attribute text keeps whatever the layout defines.
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
        if (!TextUtils.isEmpty(subContent)) {
            subContentView.setText(subContent);
        }
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setContent(int resId) {
        contentView.setText(resId);
    }

    public void setSubContent(String subcontent) {
        subContentView.setText(subcontent);
    }

    public void setSubContent(int resId) {
        subContentView.setText(resId);
    }

    /**
     * The listener is set on this whole view, so a tap anywhere on the item triggers it.
     */
    public void setDetailClickListener(OnClickListener onClickListener) {
        setOnClickListener(onClickListener);
    }
}
