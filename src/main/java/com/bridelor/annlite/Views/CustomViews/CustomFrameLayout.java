package com.bridelor.annlite.Views.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.bridelor.annlite.Views.Fragments.MapFragment;

/**
 * Sits over the map and watches its touches without taking them; a drag marks that the pin should
 * show again for a new search point.
 */
public class CustomFrameLayout extends FrameLayout {
    private MapFragment frag;
    private final GestureDetector detector;

    public CustomFrameLayout(Context context) {
        this(context, null);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new MapGesture());
    }

    public void setFrag(MapFragment frag) {
        this.frag = frag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event goes to the detector, so it sees whole gesture streams.
        detector.onTouchEvent(ev);
        // Only a drag sets showPin; taps do not. Before setFrag the move is ignored.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && frag != null)
            frag.showPin = true;
        // Never intercepts, so the map still gets every touch.
        return false;
    }
}
