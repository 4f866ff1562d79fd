/* Stand-in for the Android support library's RecyclerView (not served here): a scrolling list holding one bound holder per adapter item, laid out by its LayoutManager. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup {
    public abstract static class Adapter<VH extends ViewHolder> {
        private final ArrayList<RecyclerView> views = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return -1;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView rv : new ArrayList<>(views)) rv.rebuild();
        }

        public final void notifyItemChanged(int position) {
            // The holder is rebound at once here; the library defers the rebind to its next layout
            // pass.
            for (RecyclerView rv : new ArrayList<>(views)) rv.rebind(position);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        public final int getLayoutPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
        abstract int spanCount();
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    private boolean building, rebuildAgain;
    private int contentHeight;
    private float lastY;
    private boolean scrolling;
    private final int touchSlop;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        rebuild();
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.views.remove(this);
        this.adapter = adapter;
        if (adapter != null) adapter.views.add(this);
        scrollTo(0, 0);
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    /** Creates and binds one holder per item; nothing is shown without a layout manager, as in the library. */
    @SuppressWarnings("unchecked")
    private void rebuild() {
        if (building) {
            rebuildAgain = true;
            return;
        }
        building = true;
        try {
            do {
                rebuildAgain = false;
                removeAllViews();
                holders.clear();
                if (adapter == null || layoutManager == null) break;
                int count = adapter.getItemCount();
                // A holder is created and bound for every item at once and none is recycled,
                // unlike the library, which creates only the holders needed to fill the visible
                // area.
                for (int i = 0; i < count && !rebuildAgain; i++) {
                    ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));
                    holder.position = i;
                    adapter.onBindViewHolder(holder, i);
                    holders.add(holder);
                    addView(holder.itemView);
                }
            } while (rebuildAgain);
        } finally {
            building = false;
        }
        requestLayout();
    }

    @SuppressWarnings("unchecked")
    private void rebind(int position) {
        if (building || position < 0 || position >= holders.size()) return;
        adapter.onBindViewHolder(holders.get(position), position);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getSuggestedMinimumWidth() : MeasureSpec.getSize(widthMeasureSpec);
        contentHeight = arrange(width, false) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(contentHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        arrange(r - l, true);
        scrollTo(0, Math.max(0, Math.min(getScrollY(), contentHeight - getHeight())));
    }

    /** Measures (or places) the children in rows of the layout manager's span count; returns the rows' height. */
    private int arrange(int width, boolean place) {
        int spans = layoutManager == null ? 1 : Math.max(1, layoutManager.spanCount());
        int inner = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int cell = inner / spans;
        int y = getPaddingTop(), rowHeight = 0, column = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int hMargins = lp.leftMargin + lp.rightMargin, vMargins = lp.topMargin + lp.bottomMargin;
            if (!place) {
                child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), hMargins, lp.width),
                        getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), vMargins, lp.height));
            } else {
                int left = getPaddingLeft() + column * cell + lp.leftMargin;
                int top = y + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + vMargins);
            if (++column == spans) {
                y += rowHeight;
                rowHeight = 0;
                column = 0;
            }
        }
        return y + rowHeight - getPaddingTop();
    }

    @Override
    protected int computeVerticalScrollRange() {
        return contentHeight;
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return getHeight();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return getScrollY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                scrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - lastY) > touchSlop) scrolling = true;
                break;
        }
        return scrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int max = Math.max(0, contentHeight - getHeight());
                int target = Math.max(0, Math.min(max, getScrollY() + (int) (lastY - ev.getY())));
                scrollTo(0, target);
                lastY = ev.getY();
                return true;
            // Scrolling stops as soon as the finger lifts; the library goes on with a fling.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrolling = false;
                return true;
        }
        return false;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }
}
