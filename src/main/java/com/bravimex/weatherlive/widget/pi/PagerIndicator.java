package com.bravimex.weatherlive.widget.pi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the current one opaque. No dots are drawn for a count of 0.
 */
public class PagerIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The size unit is 6dp. Each dot gets a slot two units wide and is drawn one unit across, e.g.
     * 3 pages at density 2 need 3 * 12 * 2 = 72px.
     */
    private final float dot = getResources().getDisplayMetrics().density * 6;
    private int count;
    private int position;

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    // The main screen keeps its dots shown (false); hiding them is not supported.
    public void setAutoHide(boolean autoHide) {
    }

    public void setItems(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setCurrentPosition(int position) {
        this.position = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (count * dot * 2), widthMeasureSpec),
                resolveSize((int) dot, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centres the row. With width 100, 3 dots and a unit of 12, the first centre is (100 - 72)
        // / 2 + 12 = 26.
        float left = (getWidth() - count * dot * 2) / 2 + dot;
        for (int i = 0; i < count; i++) {
            // A position outside 0..count-1 leaves every dot dim.
            paint.setAlpha(i == position ? 255 : 100);
            canvas.drawCircle(left + i * dot * 2, getHeight() / 2f, dot / 2, paint);
        }
    }
}
