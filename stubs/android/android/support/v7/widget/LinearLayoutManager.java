/* Stand-in for the Android support library's LinearLayoutManager (not served here): lays a RecyclerView's items out in one vertical column. */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }

    @Override
    int spanCount() {
        return 1;
    }
}
