/*
 * Clips its background and children to a rounded rectangle, with roundMode choosing which corners
 * are rounded. draw saves the canvas, clips to the cached path, draws and then restores; mode 0
 * draws without any clip. The setters only store values, so a change shows up on the next draw.
 */
package com.bravimex.weatherlive.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoundRectLayout extends RelativeLayout {

    /**
     * Corner radius in pixels; initView sets it to 500.
     */
    private int cornerRadius;
    /**
     * 0 means no clip, 1 all four corners, 2 the left corners, 3 the top corners, 4 the right
     * corners and 5 the bottom corners; any other value leaves the path empty.
     */
    private int roundMode = 1;

    private Path path;

    /**
     * The values the path was last built from. They start at 0, so the first draw in a rounded
     * mode always builds the path.
     */
    private int lastWidth;
    private int lastHeight;
    private int lastRadius;
    private int lastRoundMode;

    public RoundRectLayout(Context context) {
        super(context);
        initView();
    }

    public RoundRectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Rebuilds the clip path only when size, radius or roundMode changed.
     */
    private void updatePath() {
        if (getWidth() != lastWidth || getHeight() != lastHeight || lastRadius != cornerRadius || lastRoundMode != roundMode) {
            lastWidth = getWidth();
            lastHeight = getHeight();
            lastRadius = cornerRadius;
            lastRoundMode = roundMode;
            path.reset();
            switch (roundMode) {
                case 0:
                    break;
                case 1:
                    path.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), cornerRadius, cornerRadius, Path.Direction.CW);
                    break;
                case 2:
                    // The radii come in x/y pairs clockwise from top-left: top-left, top-right,
                    // bottom-right, bottom-left; here only the two left pairs are non-zero.
                    path.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), new float[]{
                            cornerRadius, cornerRadius,
                            0, 0,
                            0, 0,
                            cornerRadius, cornerRadius
                    }, Path.Direction.CW);
                    break;
                case 3:
                    path.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), new float[]{
                            cornerRadius, cornerRadius,
                            cornerRadius, cornerRadius,
                            0, 0,
                            0, 0
                    }, Path.Direction.CW);
                    break;
                case 4:
                    path.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), new float[]{
                            0, 0,
                            cornerRadius, cornerRadius,
                            cornerRadius, cornerRadius,
                            0, 0
                    }, Path.Direction.CW);
                    break;
                case 5:
                    path.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), new float[]{
                            0, 0,
                            0, 0,
                            cornerRadius, cornerRadius,
                            cornerRadius, cornerRadius
                    }, Path.Direction.CW);
                    break;
                default:
                    break;
            }
        }

    }

    private void initView() {
        // Giving the layout a background drawable makes it draw itself, so the draw override that
        // applies the clip gets called.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        setCornerRadius(500);
    }

    @Override
    public void draw(Canvas canvas) {
        if (roundMode != 0) {
            // save and restoreToCount keep the clip from affecting whatever the parent draws
            // afterwards.
            int count = canvas.save();
            updatePath();
            canvas.clipPath(path);
            super.draw(canvas);
            canvas.restoreToCount(count);
        } else {
            super.draw(canvas);
        }
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setRoundMode(int roundMode) {
        this.roundMode = roundMode;
    }

}
