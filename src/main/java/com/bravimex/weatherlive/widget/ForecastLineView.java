/*
 * Draws one day's column of a forecast chart: a high-temperature point and a low-temperature
 * point, each with a centred label, plus line segments toward the neighbouring days. Callers
 * supply three-value windows of low and high temperatures through setData, and a shared
 * temperature range through setTempRange. tempToY maps a temperature into the height left after
 * reserving one label row above and one below. Segment direction follows the default locale's
 * layout direction, and the highlight value sets the alpha of the paints on each draw. onMeasure
 * sizes the view from chartHeight, the text height and padding, unless the parent gives an exact
 * size.
 */
package com.bravimex.weatherlive.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.application.WeatherApplication;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.prefs.AppSettings;

import java.util.Locale;

public class ForecastLineView extends View {
    /**
     * A dp value used as the default in readAttributes, which replaces it with the styled pixel
     * height or with this value converted to pixels.
     */
    private int chartHeight = 80;

    private int primaryColor;
    private int secondaryColor;
    private int textColor;
    /**
     * Field initializers run before the constructor body, so both sizes are in pixels before
     * initPaints uses lineWidth.
     */
    private int lineWidth = getResources().getDimensionPixelSize(R.dimen.line_width); // in pixels
    private int pointRadius = getResources().getDimensionPixelSize(R.dimen.point_radius); // in pixels

    /**
     * Raw pixels, not dp; this is the gap between each label and its point and an extra margin in
     * tempToY and measureSize.
     */
    private int padding = 8;

    private TextPaint textPaint;

    /**
     * Captured once in initPaints after the size and typeface are set; bottom minus top (top is
     * negative) gives the height of one text row.
     */
    private Paint.FontMetrics fontMetrics;
    private Paint primaryDotPaint;
    private Paint secondaryDotPaint;
    /**
     * Left and right segments get separate paints so onDraw can dim only the left side when
     * highlight is 0.
     */
    private Paint highLeftLinePaint;
    private Paint highRightLinePaint;
    private Paint lowLeftLinePaint;
    private Paint lowRightLinePaint;

    /**
     * The shared scale for tempToY; both stay 0 until setTempRange is called.
     */
    private int minTemp;
    private int maxTemp;

    private int highlight = 1; //-1 全部半透明，0 左侧连线半透明，1 正常

    public ForecastLineView(Context context) {
        this(context, null);
    }

    public ForecastLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForecastLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(context, attrs, defStyle);
        // readAttributes must run first, because initPaints copies the colours it reads.
        initPaints(context);
    }

    /**
     * Windows indexed as [0] previous day, [1] this day and [2] next day; [0] is only read when
     * index is not 0, and [2] only when index is not count - 1.
     */
    private float[] lowTemps;
    private float[] highTemps;
    private int index;
    private int count;

    /**
     * Returns the pixel distance above the minTemp line. With height 200, text height 20 and
     * padding 8, the usable height is 144; with min 10 and max 20, a temperature of 15 maps to 5 *
     * 144 / 10 = 72.
     */
    private float tempToY(float temp) {
        float base = maxTemp - minTemp;
        // Equal min and max would divide by zero, so the range becomes 1 and every point lands on
        // the minTemp line.
        if (base == 0) {
            base = 1;
        }

        float textPixelHeight = fontMetrics.bottom - fontMetrics.top;
        float viewPixelHeight = getHeight() - textPixelHeight * 2 - (padding * 2);

        return (temp - minTemp) * viewPixelHeight * 1.0f / base;
    }

    /**
     * When the default language matches the Arabic locale, the unit comes before the number;
     * otherwise 23 and "°" give "23°".
     */
    public static String formatTemp(int temp, String unit) {
        if (Locale.getDefault().getLanguage().equals(AppSettings.ARABIC_LOCALE.getLanguage())) {
            return String.format(Locale.getDefault(), "%s%d", unit, temp);
        } else {
            return temp + unit;
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Converts dp to pixels with the display density and truncates toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * mode 0 measures width and mode 1 measures height. EXACTLY returns the given size; otherwise
     * the preferred size is used, capped at the given size under AT_MOST and left uncapped under
     * UNSPECIFIED.
     */
    private int measureSize(int measureSpecMode, int size, int mode) {
        int preferred;

        if (measureSpecMode == MeasureSpec.EXACTLY) {
            preferred = size;
        } else {
            if (mode == 0) {
                preferred = dpToPx(getContext(), 60) + getPaddingLeft() + getPaddingRight();
            } else {
                int textHeight = (int) (fontMetrics.bottom - fontMetrics.top);
                // This reserves chartHeight plus one text row above and one below, plus view
                // padding and twice the gap; for example, 160 + 2 * 20 + 0 + 16 = 216.
                preferred = chartHeight + 2 * textHeight + getPaddingTop() + getPaddingBottom() + 2 * padding;
            }

            if (measureSpecMode == MeasureSpec.AT_MOST) {
                preferred = Math.min(preferred, size);
            }
        }

        return preferred;
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Reads the WeatherLineView styleable; each colour falls back to a resource colour when
        // the attribute is absent.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WeatherLineView, defStyle, 0);
        chartHeight = (int)array.getDimension(R.styleable.WeatherLineView_chartHeight, dpToPx(context, chartHeight));

        primaryColor = array.getColor(R.styleable.WeatherLineView_primaryColor, ContextCompat.getColor(context, R.color.white));
        secondaryColor = array.getColor(R.styleable.WeatherLineView_secondaryColor, ContextCompat.getColor(context, R.color.white_alpha_50));
        textColor = array.getColor(R.styleable.WeatherLineView_textColor, ContextCompat.getColor(context, R.color.white));

        array.recycle();
    }

    private void initPaints(Context context) {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.line_text_size));
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);

        setRobotoLightTypeface(textPaint);

        // Taken after the typeface is set, so the metrics match the drawn labels.
        fontMetrics = textPaint.getFontMetrics();

        primaryDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        primaryDotPaint.setStyle(Style.FILL);
        primaryDotPaint.setAntiAlias(true);
        primaryDotPaint.setColor(primaryColor);

        secondaryDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondaryDotPaint.setStyle(Style.FILL);
        secondaryDotPaint.setAntiAlias(true);
        secondaryDotPaint.setColor(secondaryColor);

        highLeftLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highLeftLinePaint.setStyle(Style.STROKE);
        highLeftLinePaint.setStrokeWidth(lineWidth);
        highLeftLinePaint.setAntiAlias(true);
        highLeftLinePaint.setColor(primaryColor);

        highRightLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highRightLinePaint.setStyle(Style.STROKE);
        highRightLinePaint.setStrokeWidth(lineWidth);
        highRightLinePaint.setAntiAlias(true);
        highRightLinePaint.setColor(primaryColor);

        // secondary
        lowLeftLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lowLeftLinePaint.setStyle(Style.STROKE);
        lowLeftLinePaint.setStrokeWidth(lineWidth);
        lowLeftLinePaint.setAntiAlias(true);
        lowLeftLinePaint.setColor(secondaryColor);

        lowRightLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lowRightLinePaint.setStyle(Style.STROKE);
        lowRightLinePaint.setStrokeWidth(lineWidth);
        lowRightLinePaint.setAntiAlias(true);
        lowRightLinePaint.setColor(secondaryColor);
    }

    private void setRobotoLightTypeface(Paint paint) {
        try {
            WeatherApplication application = WeatherApplication.getInstance();
            if (application != null) {
                paint.setTypeface(application.getTypeface());
            }
        } catch (Exception e) {
            AppLog.error("LineChart", "setRobotoLightTypeface : " + e.toString());
        }
    }

    /**
     * Stores the arrays without copying and redraws; lowTemps and highTemps must hold at least
     * index [1], and also [0] or [2] when the matching segment is drawn.
     */
    public void setData(float[] lowTemps, float[] highTemps, int index, int count, int highlight) {
        this.lowTemps = lowTemps;
        this.highTemps = highTemps;
        this.index = index;
        this.count = count;
        this.highlight = highlight;

        invalidate();
    }

    /**
     * Changing the range rescales every point through tempToY.
     */
    public void setTempRange(int minTemp, int maxTemp) {
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until setData has provided both arrays.
        if (lowTemps == null || highTemps == null) {
            // not ready to draw
            return;
        }

        // Taken from the default locale, not from the view's own layout direction.
        int direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());

        canvas.drawColor(Color.TRANSPARENT);

        int textHeight = (int) (fontMetrics.bottom - fontMetrics.top);

        // The y of minTemp: one text row plus the gap above the bottom edge, leaving room for the
        // low label. With the numbers above, maxTemp sits at 172 - 144 = 28.
        int topY = getHeight() - textHeight - padding;

        float yPoint = topY - tempToY(lowTemps[1]);
        String text = formatTemp((int) lowTemps[1], "°");

        int xPoint = (int) (canvas.getWidth() / 2 - textPaint.measureText(text) / 2);
        // Alpha set on these shared paints persists into the next draw, so every branch sets all
        // seven.
        if (highlight < 0) {
            textPaint.setAlpha(127);
            lowLeftLinePaint.setAlpha(127);
            lowRightLinePaint.setAlpha(127);
            secondaryDotPaint.setAlpha(127);
            highLeftLinePaint.setAlpha(127);
            highRightLinePaint.setAlpha(127);
            primaryDotPaint.setAlpha(127);
        } else if (highlight > 0) {
            textPaint.setAlpha(255);
            lowLeftLinePaint.setAlpha(255);
            lowRightLinePaint.setAlpha(255);
            secondaryDotPaint.setAlpha(255);
            highLeftLinePaint.setAlpha(255);
            highRightLinePaint.setAlpha(255);
            primaryDotPaint.setAlpha(255);
        } else {
            // highlight 0 dims only the two left-hand segments and keeps the labels and dots
            // opaque.
            textPaint.setAlpha(255);
            lowLeftLinePaint.setAlpha(127);
            lowRightLinePaint.setAlpha(255);
            secondaryDotPaint.setAlpha(255);
            highLeftLinePaint.setAlpha(127);
            highRightLinePaint.setAlpha(255);
            primaryDotPaint.setAlpha(255);
        }
        // The low label sits below its point, with its top offset by fontMetrics.top.
        canvas.drawText(text, xPoint, (int) (yPoint - fontMetrics.top) + padding, textPaint);
        // The first column has no previous day, so no left segment is drawn.
        if (index != 0) {
            if (direction == LAYOUT_DIRECTION_LTR) {
                // The segment runs from the left edge, at the previous day's height, to this
                // point; in right-to-left layouts the previous day lies to the right, so the
                // segment is mirrored to the right edge.
                canvas.drawLine(0, topY - tempToY(lowTemps[0]), getWidth() / 2, yPoint, lowLeftLinePaint);
            } else {
                canvas.drawLine(getWidth() / 2, yPoint, getWidth(), topY - tempToY(lowTemps[0]), lowLeftLinePaint);
            }
        }
        // The last column has no next day, so no right segment is drawn.
        if (index != count - 1) {
            if (direction == LAYOUT_DIRECTION_LTR) {
                canvas.drawLine(getWidth() / 2, yPoint, getWidth(), topY - tempToY(lowTemps[2]), lowRightLinePaint);
            } else {
                canvas.drawLine(0, topY - tempToY(lowTemps[2]), getWidth() / 2, yPoint, lowRightLinePaint);
            }
        }
        // Drawn after the segments so the dot covers their ends.
        canvas.drawCircle(getWidth() / 2, yPoint, pointRadius, secondaryDotPaint);

        // High
        yPoint = topY - tempToY(highTemps[1]);
        // The high point is recomputed and its label re-centred, because its text width can differ
        // from the low label's.
        text = formatTemp((int) highTemps[1], "°");
        xPoint = (int) (canvas.getWidth() / 2 - textPaint.measureText(text) / 2);
        // The high label sits above its point, shifted by the font descent and the padding.
        canvas.drawText(text, xPoint, (int) (yPoint - fontMetrics.bottom) - padding, textPaint);

        // The high segments follow the same edge and direction rules as the low ones.
        if (index != 0) {
            if (direction == LAYOUT_DIRECTION_LTR) {
                canvas.drawLine(0, topY - tempToY(highTemps[0]), getWidth() / 2, yPoint, highLeftLinePaint);
            } else {
                canvas.drawLine(getWidth() / 2, yPoint, getWidth(), topY - tempToY(highTemps[0]), highLeftLinePaint);
            }
        }
        if (index != count - 1) {
            if (direction == LAYOUT_DIRECTION_LTR) {
                canvas.drawLine(getWidth() / 2, yPoint, getWidth(), topY - tempToY(highTemps[2]), highRightLinePaint);
            } else {
                canvas.drawLine(0, topY - tempToY(highTemps[2]), getWidth() / 2, yPoint, highRightLinePaint);
            }
        }
        // The high dot uses the primary colour and is drawn last so it covers the high segments.
        canvas.drawCircle(getWidth() / 2, yPoint, pointRadius, primaryDotPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Width and height are measured separately, choosing the formula with 0 and 1.
        int width = measureSize(widthMode, widthSize, 0);
        int height = measureSize(heightMode, heightSize, 1);

        setMeasuredDimension(width, height);
    }
}
