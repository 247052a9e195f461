/*
 * Pins a chosen descendant view to the bottom edge of the visible area until the user scrolls far
 * enough to reach its real position. setStickView hides the real view with alpha 0 and records its
 * left offset, and dispatchDraw redraws it at the bottom of the viewport on every frame.
 * onScrollChanged calls updateStickyAlpha, which ends the pinning once the view's real spot
 * reaches that bottom strip. The sticky view must sit inside the first child, the scroll content,
 * because both offset walks stop there.
 */
package com.bravimex.weatherlive.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.core.location.util.AppLog;

public class MyScrollView extends ScrollView {

    private View stickyView;
    private boolean showSticky = true;
    private int stickyHeight;
    private int stickyLeft;
    private float stickyOffset = 0f;
    private boolean clipToPadding;
    private boolean clipToPaddingSet;

    public MyScrollView(Context context) {
        super( context );
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        this( context, attrs, android.R.attr.scrollViewStyle );
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr );
        TypedArray attributesArray = context.obtainStyledAttributes(attrs, R.styleable.MyScrollView,
                defStyleAttr, 0);
        // The default strip height is 20dp rounded to pixels, e.g. 60 px at density 3.
        stickyHeight = attributesArray.getDimensionPixelSize(R.styleable.MyScrollView_msv_stickyHeight,
                (int) (20f*context.getResources().getDisplayMetrics().density+0.5f));
        attributesArray.recycle();
    }

    private void updateStickyAlpha(){
        if( showSticky && stickyView != null ){
            float offset = stickyView.getY();
            // Parents' positions up to the scroll content are added, giving y in content space.
            for (View parent = (View) stickyView.getParent(); parent != getChildAt(0); parent = (View) parent.getParent()) {
                offset += parent.getY();
            }
            // Worked example: content y 1500, scroll view height 1000 and strip 60 give 560; at
            // scrollY 560 the real top lies at 1500 - 560 = 940, exactly where the pinned copy is
            // drawn.
            offset = offset - getHeight();
            offset += stickyHeight;

            if( clipToPadding ) offset -= stickyOffset;

            if( offset <= getScrollY() ){
                // showSticky is not set back to true anywhere here, and setStickView refuses new
                // views once it is false.
                this.showSticky = false;
                stickyView.setAlpha(1f);
                invalidate();
            }

        }
    }

    private int computeOffsetLeft( View view ){
        int offset = view.getLeft();
        if( view.getParent() != getChildAt(0) ){
            offset += computeOffsetLeft( (View) view.getParent() );
        }

        return offset;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        AppLog.info( "MyScrollView", "dispatchDraw, mNeedShowSticking:" + showSticky );

        if( showSticky ) {
            if (stickyView != null) {

                canvas.save();

                float top = getHeight() - stickyHeight;

                if (clipToPadding) {
                    top -= stickyOffset;
                }

                // A zero left offset, as when setStickView ran before layout, is recomputed at
                // draw time.
                if (stickyLeft == 0) {
                    stickyLeft = computeOffsetLeft(stickyView);
                }

                canvas.translate(getPaddingLeft() + stickyLeft, getScrollY()
                        + stickyOffset + (clipToPadding ? getPaddingTop() : 0) + top );

                canvas.clipRect(0, 0, getWidth(), stickyHeight);

                // The view is made opaque just for this draw and hidden again, so its real place
                // in the content stays invisible while it is pinned.
                stickyView.setAlpha(1f);

                stickyView.draw(canvas);

                stickyView.setAlpha(0f);

                canvas.restore();
            }
        }


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Padding clipping counts as on unless setClipToPadding was called explicitly.
        if( !clipToPaddingSet ) this.clipToPadding = true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateStickyAlpha();
    }

    @Override
    public void setClipToPadding(boolean clipToPadding) {
        super.setClipToPadding(clipToPadding);
        this.clipToPadding = clipToPadding;
        clipToPaddingSet = true;
    }

    public void setStickView(View stickView) {
        AppLog.info( "MyScrollView", "setStickView" );

        // A view not found under this scroll view by its id, or any view once sticking has ended,
        // is simply shown fully opaque.
        if( findViewById( stickView.getId() ) != null && showSticky) {
            // A sticky view that is being replaced gets its opacity back.
            if (this.stickyView != null && this.stickyView != stickView) this.stickyView.setAlpha(1f);
            this.stickyView = stickView;

            stickyOffset = 0f;

            stickyLeft = computeOffsetLeft( stickView );

            this.stickyView.setAlpha(0f);

            updateStickyAlpha();
            invalidate();

        }else{
            stickView.setAlpha(1f);
        }
    }
}
