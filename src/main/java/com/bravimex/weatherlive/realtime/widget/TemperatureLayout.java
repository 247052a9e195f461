/*
 * Compound view that shows a temperature as a minus sign, the digits and a decimalText view, all
 * inflated into itself from tr_havedecimal_temeerature_layout. The constructors read style
 * attributes or defaults into fields, and initViews then inflates the children and applies those
 * fields through the same public setters that callers use later. setTempText treats missing or
 * placeholder values as "--" in the default typeface. Otherwise it strips a trailing degree sign,
 * moves a leading minus into its own view, formats the rest with AppSettings.formatIntegerValue,
 * and uses the clock typeface.
 */
package com.bravimex.weatherlive.realtime.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.application.WeatherApplication;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.prefs.AppSettings;

public class TemperatureLayout extends RelativeLayout {

    /**
     * Kept for inflation and colour lookups in initViews; every constructor assigns it before
     * calling initViews.
     */
    private Context context;
    private TextView minusText;
    private TextView tempText;
    private TextView decimalText;
    private View contentView;

    /**
     * Comes from tl_tempValue and is null when that attribute is absent, which setTempText shows
     * as "--".
     */
    private String initialValue;
    private int minusSize;
    private int tempSize;
    private int decimalSize;
    private int tempColor;
    private int tempMarginTop;
    private int decimalMarginTop;
    private boolean showDecimal;
    private int tempMarginStart;

    /**
     * Instances created in code have no attributes, so every size and margin stays 0 and the
     * setters leave the inflated layout's values alone.
     */
    public TemperatureLayout(Context context) {
        super(context);
        this.context = context;
        // The same defaults as a layout inflated without these attributes.
        tempColor = ContextCompat.getColor(this.context, R.color.tr_temperature_color);
        showDecimal = true;
        initViews();
    }

    /**
     * The TypedArray is recycled before initViews runs, because every value has already been
     * copied into fields.
     */
    public TemperatureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray type = context
                .obtainStyledAttributes(attrs, R.styleable.TemperatureLayout);
        // A size of 0 means "keep the layout's size", because the setters ignore values that are
        // not positive.
        initialValue = type.getString(R.styleable.TemperatureLayout_tl_tempValue);
        minusSize = type.getDimensionPixelSize(R.styleable.TemperatureLayout_tl_minusSize, 0);
        tempSize = type.getDimensionPixelSize(R.styleable.TemperatureLayout_tl_tempTextSize,
                0);
        decimalSize = type.getDimensionPixelSize(R.styleable.TemperatureLayout_tl_decimalSize, 0);
        tempMarginTop = type.getDimensionPixelSize(R.styleable.TemperatureLayout_tl_tempTextMarginTop, 0);
        decimalMarginTop = type.getDimensionPixelSize(R.styleable.TemperatureLayout_tl_decimalMarginTop, 0);
        tempColor = type.getColor(R.styleable.TemperatureLayout_tl_tempTextColor,
                ContextCompat.getColor(this.context, R.color.tr_temperature_color));
        tempMarginStart = type.getDimensionPixelSize(R.styleable.TemperatureLayout_tl_tempMarginStart, 0);
        showDecimal = type.getBoolean(R.styleable.TemperatureLayout_tl_tempShowDecimal, true);
        
        type.recycle();

        initViews();
    }

    /**
     * Passes defStyle only to super; the attributes are read without it, so the TemperatureLayout
     * values come from attrs alone.
     */
    public TemperatureLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray type = context
                .obtainStyledAttributes(attrs, R.styleable.TemperatureLayout);
        initialValue = type.getString(R.styleable.TemperatureLayout_tl_tempValue);
        minusSize = type.getDimensionPixelSize(R.styleable.TemperatureLayout_tl_minusSize, 0);
        tempSize = type.getDimensionPixelSize(R.styleable.TemperatureLayout_tl_tempTextSize,
                0);
        decimalSize = type.getDimensionPixelSize(R.styleable.TemperatureLayout_tl_decimalSize, 0);
        tempMarginTop = type.getDimensionPixelSize(R.styleable.TemperatureLayout_tl_tempTextMarginTop, 0);
        decimalMarginTop = type.getDimensionPixelSize(R.styleable.TemperatureLayout_tl_decimalMarginTop, 0);
        tempColor = type.getColor(R.styleable.TemperatureLayout_tl_tempTextColor,
                ContextCompat.getColor(this.context, R.color.tr_temperature_color));
        tempMarginStart = type.getDimensionPixelSize(R.styleable.TemperatureLayout_tl_tempMarginStart, 0);
        showDecimal = type.getBoolean(R.styleable.TemperatureLayout_tl_tempShowDecimal, true);
        
        type.recycle();

        initViews();
    }

    private boolean isInvalidate(String value) {
        return TextUtils.isEmpty(value) || "null".equals(value);
    }

    /**
     * Must run after the fields are set, since it applies them. setTempText runs last so that the
     * start margin is chosen from the initial value.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, inflate returns this view, so contentView is the layout
        // itself, with the children added to it.
        contentView = inflater.inflate(R.layout.tr_havedecimal_temeerature_layout, this, true);

        minusText = contentView.findViewById(R.id.head_minus);
        tempText = contentView.findViewById(R.id.temp_text);
        decimalText = contentView.findViewById(R.id.temp_idot);
        // showDecimal controls only the visibility of decimalText; GONE also frees its space.
        if (showDecimal) {
            decimalText.setVisibility(View.VISIBLE);
        } else {
            decimalText.setVisibility(View.GONE);
        }

        setTempMinusSize(minusSize);
        setTempSize(tempSize);
        setTempIdotSize(decimalSize);
        setTempColor(tempColor);
        setTempMarginTop(tempMarginTop);
        setIdotMarginTop(decimalMarginTop);
        setTempText(initialValue, tempMarginStart);
    }

    /**
     * Used for the "--" placeholder: it takes the application's typeface when an application
     * instance exists, and otherwise loads the system Roboto-Light file. Errors are logged, not
     * thrown.
     */
    private void setDefaultTempTypeface(TextView tempView) {
        try {
            WeatherApplication app = WeatherApplication.getInstance();
            if (app != null) {
                Typeface typeface = app.getTypeface();
                tempView.setTypeface(typeface);
            } else {
                Typeface typeface = Typeface.createFromFile("/system/fonts/Roboto-Light.ttf");
                tempView.setTypeface(typeface);
            }
        } catch (Exception e) {
            AppLog.error("TemperatureLayout", "setDefaultTempTypeface : " + e.toString());
        }
    }

    /**
     * Digits use the system AndroidClock font file with fake bold. If loading fails, the error is
     * logged and the previous typeface stays.
     */
    private void setTempTypeface(TextView tempView) {
        try {
            Typeface typeface = Typeface.createFromFile("/system/fonts/AndroidClock.ttf");
            tempView.setTypeface(typeface);
            tempView.getPaint().setFakeBoldText(true);
        } catch (Exception e) {
            AppLog.error("TemperatureLayout", "setTempTypeface : " + e.toString());
        }
    }

    /**
     * Null, "", "null" and text starting with "--", "°" or "-°" all show "--". For example, "-5°"
     * sets the start margin to 0, strips the "°", shows the minus view and passes "5" to
     * formatIntegerValue. For "21", the minus view is hidden and marginStart is applied.
     */
    public void setTempText(String temp, int marginStart) {
        if (isInvalidate(temp) || temp.startsWith("--")
                || temp.startsWith("°") || temp.startsWith("-°")) {
            // The placeholder path leaves the start margin as it was.
            minusText.setVisibility(View.GONE);
            tempText.setText("--");
            setDefaultTempTypeface(tempText);
        } else {
            applyTempMarginStart(temp, marginStart);
            String value = temp;
            if (value.endsWith("°")) {
                value = value.substring(0, value.length() - 1);
            }
            if (value.startsWith("-")) {
                minusText.setVisibility(View.VISIBLE);
                value = value.substring(1);
            } else {
                minusText.setVisibility(View.GONE);
            }

            String decimalString = AppSettings.formatIntegerValue(value);
            tempText.setText(decimalString);
            setTempTypeface(tempText);
        }
    }

    /**
     * Returns silently before the views exist and for placeholder values. A negative value gets a
     * start margin of 0, while any other value gets marginStart.
     */
    public void applyTempMarginStart(String temp, int marginStart) {
        if (tempText == null) {
            return;
        } else if (isInvalidate(temp) || temp.startsWith("--")
                || temp.startsWith("°") || temp.startsWith("-°")) {
            return;
        }
        RelativeLayout.LayoutParams lp = (LayoutParams) tempText.getLayoutParams();

        if (temp.startsWith("-")) {
            lp.setMarginStart(0);
        } else {
            lp.setMarginStart(marginStart);
        }
    }

    /**
     * Zero means keep the layout's margin; any other value also sets left, right and bottom to 0.
     */
    public void setIdotMarginTop(int topMargin) {
        if (decimalText != null && topMargin != 0) {
            LayoutParams lp = (LayoutParams) decimalText.getLayoutParams();
            lp.setMargins(0, topMargin, 0, 0);
        }
    }

    /**
     * Has no null checks, so it only works after initViews has bound the three views.
     */
    public void setTempColor(int color) {
        minusText.setTextColor(color);
        tempText.setTextColor(color);
        decimalText.setTextColor(color);
    }

    /**
     * The size is in pixels; values of zero or below are ignored.
     */
    public void setTempIdotSize(int size) {
        if (decimalText != null & size > 0) {
            decimalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Gives the minus sign and the digits the same top margin so they line up. Zero is ignored,
     * and left, right and bottom are set to 0.
     */
    public void setTempMarginTop(int topMargin) {
        if (minusText != null && tempText != null && topMargin != 0) {
            LayoutParams tempParams = (LayoutParams) tempText.getLayoutParams();
            tempParams.setMargins(0, topMargin, 0, 0);
            LayoutParams minusParams = (LayoutParams) minusText.getLayoutParams();
            minusParams.setMargins(0, topMargin, 0, 0);
        }
    }

    /**
     * The size is in pixels; values of zero or below are ignored.
     */
    public void setTempMinusSize(int size) {
        if (minusText != null & size > 0) {
            minusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setTempSize(int size) {
        if (tempText != null & size > 0) {
            tempText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * The entry point the activity uses, with a start margin of 0 for positive values.
     */
    public void setTempValue(String temp) {
        setTempText(temp, 0);
    }

}
