/*
 * Draws each row of integer temperatures, stored as strings, as a polyline of evenly spaced points
 * with a dot and a label per point. Every row shares one vertical scale, derived on each draw from
 * the smallest and largest values across all rows. initData seeds two rows of five zeros, typed
 * past and forecast, and reads the size resources. The row type decides the label's vertical
 * offset, and optional per-column colours tint the dots and labels. onDraw recomputes the public
 * layout fields from the view size on every pass.
 */
package com.bravimex.weatherlive.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.application.WeatherApplication;
import com.bravimex.weatherlive.core.location.util.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LineChart extends View {
    /**
     * Each String[] is one row; every value is passed to Integer.parseInt, so a non-integer string
     * throws NumberFormatException in onDraw.
     */
    private List<String[]> dataRows;
    /**
     * Parallel to dataRows; onDraw reads the type at the same position for each row.
     */
    private List<Integer> rowTypes;
    /**
     * Colours indexed by column; an empty list leaves the paints white.
     */
    private ArrayList<Integer> rowColors;

    /**
     * Row types 1, 2 and 3; onDraw only tests for TYPE_FORECAST.
     */
    public static int TYPE_PAST = 1;
    public static int TYPE_CURRENT = TYPE_PAST + 1;
    public static int TYPE_FORECAST = TYPE_CURRENT + 1;

    private int dotSize;

    /**
     * These start values are overwritten by onDraw before use.
     */
    public int startX = 10;
    public int baseY = 260;
    public int columnWidth = 55;
    public int scale = 40;

    /**
     * Pixel amount that labels are shifted left, and up for non-forecast rows.
     */
    private int textOffset;

    private int highTextOffset;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData();
    }

    /**
     * Shifts a label left by textOffset, or by half of it for a one-character value; with
     * textOffset 20, "5" gives -10 and "15" gives -20.
     */
    private int centerOffset(String value) {
        int offset = -textOffset;
        if (value.length() == 1) {
            offset = offset / 2;
        }
        return offset;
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
     * Must run before drawing, because onDraw needs the size resources; the constructor calls it.
     */
    public void initData() {
        dataRows = new ArrayList<String[]>();
        rowTypes = new ArrayList<Integer>();
        rowColors = new ArrayList<Integer>();

        dataRows.add(new String[] {"0", "0", "0", "0","0"});
        rowTypes.add(TYPE_PAST);

        dataRows.add(new String[] {"0", "0", "0", "0", "0"});
        rowTypes.add(TYPE_FORECAST);


        Resources res = getResources();

        // Used as the dot diameter, because onDraw draws radius dotSize / 2.
        dotSize = res.getDimensionPixelSize(R.dimen.point_radius);
        textOffset = res.getDimensionPixelSize(R.dimen.line_chart_text_offset);
        highTextOffset = res.getDimensionPixelSize(R.dimen.line_chart_high_low_offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The view's position in its parent; only the differences are used as size.
        int left = getLeft();
        int top = getTop();
        int right = getRight();
        int bottom = getBottom();

        // Differences of the parent-relative edges give the view's own size.
        int height = bottom - top;
        int width = right - left;
        int layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        String cTemp = getContext().getString(R.string.cTemp);
        AppLog.debug("LineChart", "left = " + left + "; top = " + top + "; right = " + right + "; bottom = " + bottom);
        AppLog.debug("LineChart", "height = " + height + "; width = " + width);

        // A zero-sized view draws nothing.
        if (height > 0 && width > 0) {

        } else {
            return;
        }
        if (dataRows == null || dataRows.size() <= 0) {
            return;
        }

        //draw
        int rowLen = dataRows.size();

        int maxData = 0;
        int minData = 0;
        // Min and max start from the first value, so an all-positive row does not keep a floor of
        // 0.
        if (rowLen > 0 && dataRows.get(0).length > 0) {
            maxData = Integer.parseInt(dataRows.get(0)[0]);
            minData = Integer.parseInt(dataRows.get(0)[0]);
        }

        for (int i = 0; i < rowLen; i++) {
            String[] rowData = dataRows.get(i);
            for (String value : rowData) {
                int temp = Integer.parseInt(value);
                if (temp > maxData) {
                    maxData = temp;
                }
                if (temp < minData) {
                    minData = temp;
                }
            }
        }

        // One sixth of the height is kept clear at both top and bottom.
        int offset = height / 6;

        int range = maxData - minData;
        if (range > 0) {
            // Integer division: height 300 gives offset 50; with values 10 to 30, scale is 200 /
            // 20 = 10, and 20 plots at 250 - 100 = 150.
            this.scale = (height - 2 * offset) / range;
        } else {
            // When every value is equal, scale 0 puts every point on baseY.
            this.scale = 0;
        }
        AppLog.debug("LineChart", "high = " + maxData + "; low = " + minData);

        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(3);


        Paint pointPaint = new Paint();
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(Color.WHITE);
        pointPaint.setStrokeWidth(7);

        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.line_text_size));
        setRobotoLightTypeface(textPaint);


        for (int i = 0; i < rowLen; i++) {
            String[] rowData = dataRows.get(i);
            int rowDataLen = rowData.length;
            // Each value gets an equal column, and points sit at column centres; a width of 500
            // with 5 values gives x = 50, 150, ..., 450.
            this.columnWidth = width / rowDataLen;
            this.startX = columnWidth / 2;
            this.baseY = height - offset;
            int rowType = rowTypes.get(i);
            // Non-forecast labels are raised by textOffset, while forecast labels are offset by
            // highTextOffset instead.
            int currentOffset = -textOffset;
            if (rowType == TYPE_FORECAST) {
                currentOffset = highTextOffset;
            }

            int j = 0;
            for (; j < rowDataLen - 1; j++) {
                float ax;
                if (layoutDirection == LAYOUT_DIRECTION_RTL) {
                    // In right-to-left layouts, value j goes to column rowDataLen - 1 - j, so the
                    // first value is drawn rightmost.
                    ax = startX + (rowDataLen - 1 - j) * columnWidth;
                } else {
                    ax = startX + j * columnWidth;
                }
                float ay = baseY - (Integer.parseInt(rowData[j]) - minData) * scale;

                float bx;
                if (layoutDirection == LAYOUT_DIRECTION_RTL) {
                    bx = startX + (rowDataLen - 1 - j - 1) * columnWidth;
                } else {
                    bx = startX + (j + 1) * columnWidth;
                }
                float by = baseY - (Integer.parseInt(rowData[j + 1]) - minData) * scale;
                // Paints are reused, so when rowColors is shorter than the row, later points keep
                // the last colour set.
                if (rowColors != null && j < rowColors.size()) {
                    textPaint.setColor(rowColors.get(j));
                    pointPaint.setColor(rowColors.get(j));
                }
                // Drawn before the dot so the ring sits on top of the segment's start.
                canvas.drawLine(ax, ay, bx, by, linePaint);
                canvas.drawCircle(ax, ay, dotSize / 2, pointPaint);
                canvas.drawText(rowData[j] + cTemp, (int) ax + centerOffset(rowData[j]), (int) ay + currentOffset, textPaint);
            }

            // j now equals rowDataLen - 1; the last point gets its dot and label but no outgoing
            // segment.
            float ax;
            if (layoutDirection == LAYOUT_DIRECTION_RTL) {
                ax = startX + (rowDataLen - 1 - j) * columnWidth;
            } else {
                ax = startX + j * columnWidth;
            }
            float ay = baseY - (Integer.parseInt(rowData[j]) - minData) * scale;
            if (rowColors != null && j < rowColors.size()) {
                textPaint.setColor(rowColors.get(j));
                pointPaint.setColor(rowColors.get(j));
            }
            canvas.drawCircle(ax, ay, dotSize / 2, pointPaint);
            canvas.drawText(rowData[j] + cTemp, (int) ax + centerOffset(rowData[j]), (int) ay + currentOffset, textPaint);
        }
    }
}
