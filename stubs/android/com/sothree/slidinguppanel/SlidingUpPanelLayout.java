/* Stand-in for SlidingUpPanelLayout (not served here): the first child fills the layout, the second is a
 * panel at the bottom showing panelHeight px when collapsed, all of it expanded. */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike the library, which throws unless the layout has exactly two children and slides the panel
 * with an animation, this stub lays out whatever children exist and moves the panel at once.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Only two of the library's states; the library also has ANCHORED, HIDDEN and DRAGGING.
     */
    public enum PanelState {
        EXPANDED, COLLAPSED
    }

    private PanelState state = PanelState.COLLAPSED;
    private int panelHeight;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        panelHeight = (int) (68 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public PanelState getPanelState() {
        return state;
    }

    public void setPanelState(PanelState state) {
        this.state = state;
        requestLayout();
    }

    /** The app turns dragging off; the panel moves only through setPanelState. */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int shownHeight() {
        int full = panel().getMeasuredHeight();
        switch (state) {
            case EXPANDED: return full;
            default: return Math.min(panelHeight, full);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int w = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(innerWidth, lp.width == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            int h;
            if (i == 0 || lp.height == LayoutParams.MATCH_PARENT) h = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
            else if (lp.height >= 0) h = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            else h = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
            child.measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int bottom = b - t - getPaddingBottom();
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            main.layout(left, getPaddingTop(), left + main.getMeasuredWidth(), getPaddingTop() + main.getMeasuredHeight());
        }
        View panel = panel();
        if (panel != null) {
            int top = bottom - shownHeight();
            panel.layout(left, top, left + panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }
}
