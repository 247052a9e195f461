/*
 * Touch state lives in pulling, downX and downY, which both touch methods share.
 * onInterceptTouchEvent notes where a gesture starts and, once checkPull sees a downward drag at
 * the top, takes the gesture from the child. onTouchEvent then sizes the header from the drag and,
 * on release, either starts a refresh through setRefreshing and the listener or closes the header.
 * While refreshing is true both methods return false, so touches reach the refreshable view
 * untouched.
 */
package com.bravimex.weatherlive.widget.ptr;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravimex.weatherlive.R;

/**
 * A vertical layout with a header above the refreshable view. Dragging down while the view is at
 * its top opens the header by half the drag; releasing it fully open starts a refresh, which the
 * listener ends with onRefreshComplete. Views inflated inside this layout go into the refreshable
 * view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final LinearLayout header;
    private final ProgressBar progress;
    private final TextView label;
    private final int headerHeight;
    private final int touchSlop;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    private boolean pulling;
    private float downX;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The open header height, 56 dp in pixels (112 px at density 2), is also the height a drag
        // must reach before release starts a refresh.
        headerHeight = (int) (56 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(GONE);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setPadding(headerHeight / 4, 0, 0, 0);
        header.addView(progress);
        header.addView(label);
        // super.addView is needed here because this class's addView forwards to the refreshable
        // view; height 0 keeps the header hidden until pulled.
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        refreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 lets the refreshable view fill whatever the header leaves.
        // createRefreshableView runs inside this constructor, so a subclass's own instance fields
        // are not yet set when it is called.
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    /**
     * ViewGroup's other addView overloads end up here, so inflated children go to the refreshable
     * view; T must therefore be a ViewGroup or the cast throws.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows the open header with its progress, or closes it; the listener is not called.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        progress.setVisibility(refreshing ? VISIBLE : GONE);
        label.setText(refreshing ? R.string.pull_to_refresh_refreshing_label : R.string.pull_to_refresh_pull_label);
        // Closing sets the height to 0 and puts back the pull label, so the next drag starts from
        // a clean header.
        setHeaderHeight(refreshing ? headerHeight : 0);
    }

    public void onRefreshComplete() {
        setRefreshing(false);
    }

    private void setHeaderHeight(int height) {
        // The header's layout params are changed in place, and requestLayout makes the new height
        // take effect.
        header.getLayoutParams().height = height;
        header.requestLayout();
    }

    /**
     * A drag starts a pull when it goes down past the touch slop, more down than sideways, with
     * the refreshable view at its top.
     */
    private boolean checkPull(MotionEvent ev) {
        float dy = ev.getY() - downY;
        // A positive dy means the finger moved down; canScrollVertically(-1) false means the view
        // is already at its top. Once set, pulling stays true until the next DOWN, UP or CANCEL.
        if (!pulling && dy > touchSlop && dy > Math.abs(ev.getX() - downX)
                && !refreshableView.canScrollVertically(-1)) {
            pulling = true;
            // Keeps an enclosing scrollable parent from taking the gesture mid-pull.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return pulling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Returning true routes the rest of the gesture to onTouchEvent, and the child gets a
            // CANCEL.
            return checkPull(ev);
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulling = false;
                // Claiming DOWN keeps the later events coming here when no child consumed the
                // touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (checkPull(ev)) {
                    // The header follows half the drag: with headerHeight 112, a 150 px drag gives
                    // 75 (pull label) and a 224 px drag gives 112 (release label). Moving back
                    // above the start clamps to 0.
                    int height = (int) Math.max(0, (ev.getY() - downY) / 2);
                    label.setText(height >= headerHeight ? R.string.pull_to_refresh_release_label
                            : R.string.pull_to_refresh_pull_label);
                    setHeaderHeight(height);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A CANCEL, a short pull or a missing listener all close the header, since nothing
                // would end a refresh without a listener.
                boolean release = pulling && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && header.getLayoutParams().height >= headerHeight && listener != null;
                pulling = false;
                // The refreshing state is set before the listener runs, so isRefreshing is true
                // inside onRefresh and an immediate onRefreshComplete there closes the header.
                setRefreshing(release);
                if (release) {
                    listener.onRefresh(this);
                }
                return true;
            default:
                return false;
        }
    }
}
