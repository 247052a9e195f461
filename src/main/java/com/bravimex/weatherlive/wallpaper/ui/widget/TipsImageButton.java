/*
 * An ImageButton that draws its normal image and then, while the tip flag is set, paints a filled
 * red dot near its top-right corner. Changing the flag redraws the button.
 */
package com.bravimex.weatherlive.wallpaper.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.bravimex.weatherlive.R;

public class TipsImageButton extends ImageButton {
    /**
     * Starts as true, so a new button shows the dot until setShowTip(false) is called.
     */
    private boolean showTip = true;

    public TipsImageButton(Context context) {
        super(context);
    }

    public TipsImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipsImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
        // Schedules onDraw, so the dot appears or disappears without waiting for another redraw
        // trigger.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showTip) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(getResources().getColor(R.color.tips_red));

            float radius = getResources().getDimension(R.dimen.space_5);
            // The centre is inset by radius plus 5 px from the right and top edges, leaving a 5 px
            // gap at the corner; for example, width 100 and radius 10 give a centre at (85, 15).
            canvas.drawCircle(getWidth() - radius - 5, radius + 5, radius, paint);
        }
    }
}
