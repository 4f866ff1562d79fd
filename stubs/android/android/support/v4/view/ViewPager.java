/* Stand-in for the Android support library's ViewPager (not served here): holds one fragment page per adapter item and shows the selected one. */
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ViewPager extends FrameLayout {
    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    private FragmentPagerAdapter adapter;
    private Fragment[] pages = new Fragment[0];
    private int current;
    private final ArrayList<OnPageChangeListener> listeners = new ArrayList<>();

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        current = 0;
        pages = new Fragment[adapter == null ? 0 : adapter.getCount()];
        // Every page's fragment is made up front here, while the library creates only the current
        // page and its neighbours within the offscreen page limit.
        for (int i = 0; i < pages.length; i++) pages[i] = adapter.instantiateItem(this, i);
        showCurrent();
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * This stub has no swiping, so only this call changes the page.
     */
    public void setCurrentItem(int item) {
        if (item < 0 || item >= pages.length || item == current) return;
        current = item;
        showCurrent();
        for (OnPageChangeListener l : new ArrayList<>(listeners)) l.onPageSelected(item);
    }

    public int getCurrentItem() {
        return current;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        showCurrent();
    }

    private void showCurrent() {
        for (int i = 0; i < pages.length; i++) {
            View v = pages[i] == null ? null : pages[i].getView();
            if (v != null) v.setVisibility(i == current ? VISIBLE : GONE);
        }
    }
}
