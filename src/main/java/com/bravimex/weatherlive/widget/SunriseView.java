/*
 * Draws the day's sun path as a dashed upper semicircle over a horizon line, with a filled area
 * and a sun marker showing how far the current time lies between sunrise and sunset. Sunrise,
 * sunset, current time and time zone are plain fields that the setters store and onDraw reads on
 * each pass. The setters don't redraw, so callers must invalidate. The marker and fill appear only
 * when sunrise and the current time share a day of year in the chosen zone; otherwise only the
 * horizon and the arc are drawn. onMeasure sizes the view to the circle's width and to its upper
 * half plus margins.
 */
package com.bravimex.weatherlive.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.core.location.util.AppLog;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class SunriseView extends View {

    private final static String LOG_TAG = SunriseView.class.getName();

    private static final int DEFAULT_SUN_COLOR = Color.argb(32, 255, 255, 255);
    private static final int DEFAULT_ARC_COLOR = Color.argb(51, 255, 255, 255);
    private static final int DEFAULT_LINE_COLOR = Color.argb(255, 255, 255, 255);

    private long sunrise = 0;
    private long sunset = 0;
    private long currentTime;
    private String timeZoneId;

    private RectF boundsRect;
    private RectF arcRect;

    private Paint arcPaint = new Paint();
    private Paint sunPaint = new Paint();
    private Path sunPath = new Path();
    private Paint dotPaint = new Paint();

    private int radius;
    private int lineColor;
    private int sunColor;
    private float strokeWidth;
    private int marginX, marginY;

    private PathEffect dashEffect;

    public SunriseView(Context context) {
        this(context, null);
    }

    public SunriseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SunriseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Starts on the device's zone; setTimeZone can replace it, and onDraw falls back to the
        // default zone if it becomes empty.
        timeZoneId = Calendar.getInstance().getTimeZone().getID();

        initFromAttributes(context, attrs, defStyleAttr);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SunriseView, defStyleAttr, 0);
        // The radius defaults to 300dp and the line width to 2dp, both converted to pixels.
        radius = attributes.getDimensionPixelSize(R.styleable.SunriseView_v_radius, (int) dpToPx(context, 300));
        sunColor = attributes.getColor(R.styleable.SunriseView_v_sunColor, DEFAULT_SUN_COLOR);
        lineColor = attributes.getColor(R.styleable.SunriseView_v_lineColor, DEFAULT_LINE_COLOR);
        strokeWidth = attributes.getDimensionPixelSize(R.styleable.SunriseView_v_lineWidth, (int) dpToPx(context, 2));
        attributes.recycle();

        marginX = (int) dpToPx(context, 16);
        marginY = (int) dpToPx(context, 16);

        float dashLength = dpToPx(context, 3);
        // Four equal 3dp intervals give alternating 3dp dashes and gaps, starting one unit into
        // the pattern.
        dashEffect = new DashPathEffect(new float[]{dashLength, dashLength, dashLength, dashLength}, 1);

        // The circle sits in arcRect, inset by half of each margin inside boundsRect; e.g. radius
        // 300px with 32px margins gives bounds of 632 by 632 and an arc box from 16 to 616.
        boundsRect = new RectF(0, 0, 2 * radius + marginX, 2 * radius + marginY);
        arcRect = new RectF(marginX/2, marginY/2, 2 * radius + marginX/2, 2 * radius + marginY/2);
    }

    private float dpToPx(Context context, int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
    }

    public long getSunrise() {
        return sunrise;
    }

    public long getSunset() {
        return sunset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        AppLog.info(LOG_TAG, "onDraw");
        super.onDraw(canvas);

        // A time of zero or less is read as "not set" and replaced with the clock. The value is
        // not stored, so each draw reads the clock again.
        long currentTime = this.currentTime;
        if (currentTime <= 0) {
            currentTime = System.currentTimeMillis();
        }

        if (TextUtils.isEmpty(timeZoneId)) {
            timeZoneId = TimeZone.getDefault().getID();
        }

        // The sunrise and the current time are both read in timeZoneId, so their day-of-year
        // values come from the same zone.
        Calendar sunriseTime = Calendar.getInstance(Locale.getDefault());
        sunriseTime.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        sunriseTime.setTimeInMillis(sunrise);

        Calendar currentTimeZoneTime = Calendar.getInstance(Locale.getDefault());
        currentTimeZoneTime.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        currentTimeZoneTime.setTimeInMillis(currentTime);

        int sunriseDayOfYear = sunriseTime.get(Calendar.DAY_OF_YEAR);
        int currentDayOfYear = currentTimeZoneTime.get(Calendar.DAY_OF_YEAR);

        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(lineColor);
        arcPaint.setPathEffect(dashEffect);

        // The matching restore undoes the translate and rotations used for the rays.
        canvas.save();

        sunPaint.setAntiAlias(true);
        sunPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        sunPaint.setStrokeWidth(strokeWidth);
        // The colour is reset on each draw because the same paint is switched to lineColor for the
        // horizon below.
        sunPaint.setColor(sunColor);

        int left = marginX/2;
        int top = marginY/2;

        if (sunriseDayOfYear == currentDayOfYear) {
            // milliseconds per horizontal pixel along the arc's diameter
            float millisPerPixel = (sunset - sunrise)/(radius * 2);
            float elapsedX = ((currentTime > sunrise && currentTime < sunset) ? (currentTime - sunrise) : 0)/millisPerPixel;

            float sunX, sunY;
            // Before sunrise the marker stays at the left end, and after sunset at the right end.
            if (currentTime < sunrise) {
                sunX = 0.0f;
            } else if (currentTime > sunset) {
                sunX = radius * 2;
            } else {
                sunX = elapsedX;
            }

            // Height of the circle above the horizon at offset sunX. It is zero at both ends and
            // equals radius at the middle.
            sunY = (float) Math.sqrt(Math.pow(radius, 2) - Math.pow((radius - sunX), 2));

            // The angle is measured at the circle's center from the horizon: 0 at either end and
            // 90 degrees at the top.
            float alpha = (float) Math.asin(sunY/radius);
            float angle = (float) Math.toDegrees(alpha);

            AppLog.info(LOG_TAG, "alpha: " + alpha + ", angle:" + angle + ", _x:" + sunX + ", _y:" + sunY);

            // Past the middle, asin gives only the angle to the near horizon, so the sweep from
            // the left end is 180 minus it; e.g. sunX 450 with radius 300 gives sunY of about
            // 259.8, an angle of 60 and a 120 degree sweep.
            if (sunX > radius) {
                canvas.drawArc(arcRect, 180, 180 - angle, false, sunPaint);
            } else {
                canvas.drawArc(arcRect, 180, angle, false, sunPaint);
            }

            // Closes the filled area down to the horizon under the marker; earlier draws' segments
            // are dropped first.
            sunPath.reset();
            // The arc fill covers only the segment above its chord. This path is closed back to
            // its start when filled and adds the triangle from the left horizon point to the point
            // below the marker and up to the marker, which completes the area under the arc.
            sunPath.moveTo(left, radius + top);
            sunPath.lineTo(left + sunX, (radius + top));
            sunPath.lineTo(left + sunX, (radius + top) - sunY);

            canvas.drawPath(sunPath, sunPaint);

            sunPaint.setColor(lineColor);
            // The horizon spans the full view width at the circle's center height; the dashed arc
            // then traces the upper half with a negative sweep from 0 degrees.
            canvas.drawLine(0, radius + marginY/2, 2 * radius + marginX, radius + marginY/2, sunPaint);
            canvas.drawArc(arcRect, 0, -180, false, arcPaint);

            // sun marker: a ring with eight rays around it
            float ringRadius = dpToPx(getContext(), 2);
            float rayDistance = dpToPx(getContext(), 5);
            float rayRadius = dpToPx(getContext(), 1);

            dotPaint.setAntiAlias(true);
            dotPaint.setStrokeWidth(strokeWidth);
            dotPaint.setColor(lineColor);
            dotPaint.setStyle(Paint.Style.STROKE);

            canvas.drawCircle((left + sunX), (radius + top) - sunY, ringRadius, dotPaint);

            dotPaint.setStyle(Paint.Style.FILL);
            // Moving the origin to the marker lets each ray be drawn at the same offset; eight 45
            // degree rotations make a full turn.
            canvas.translate(left + sunX, top + radius - sunY);

            for (int i = 0; i < 8; i++) {
                canvas.drawCircle(0, rayDistance, rayRadius, dotPaint);
                canvas.rotate(45, 0, 0);
            }


        } else {
            // When the days differ, there is no marker or fill, only the horizon and the dashed
            // arc.
            sunPaint.setColor(lineColor);
            canvas.drawLine(0, radius + marginY/2, 2 * radius + marginX, radius + marginY/2, sunPaint);
            canvas.drawArc(arcRect, 0, -180, false, arcPaint);
        }

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        AppLog.info(LOG_TAG, "onMeasure");
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int finalWidth, finalHeight;

        // 经过处理后宽度的值
        int wantedWidth = (int) boundsRect.width();
        int widthWithPadding = wantedWidth + getPaddingLeft() + getPaddingRight();

        // AT_MOST takes the wanted width plus padding, capped at the limit; EXACTLY takes the
        // given size; UNSPECIFIED takes the wanted width plus padding.
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                finalWidth = Math.min(widthSize, widthWithPadding);
                break;
            case MeasureSpec.EXACTLY:
                finalWidth = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                finalWidth = widthWithPadding;
                break;
            default:
                finalWidth = 0;
                break;
        }

        // 经过处理后高度的值
        int wantedHeight = (int) boundsRect.height()/2 + marginY/2;
        int heightWithPadding = wantedHeight + getPaddingTop() + getPaddingBottom();

        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                finalHeight = Math.min(heightSize, heightWithPadding);
                break;
            case MeasureSpec.EXACTLY:
                finalHeight = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                finalHeight = heightWithPadding;
                break;
            default:
                finalHeight = 0;
                break;
        }

        setMeasuredDimension(finalWidth, finalHeight);
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setSmoothTo(boolean smoothTo) {
    }

    public void setSunrise(long sunrise) {
        this.sunrise = sunrise;
    }

    public void setSunset(long sunset) {
        this.sunset = sunset;
    }

    /**
     * An id that TimeZone.getTimeZone doesn't recognise resolves to GMT.
     */
    public void setTimeZone(String timeZone) {
        timeZoneId = timeZone;
    }
}
