/*
 * Gesture listener that logs down, double-tap, fling and scroll. onDown returns true, marking the
 * touch sequence as handled; the other three return false, leaving those gestures unconsumed.
 */
package com.bridelor.annlite.Views.CustomViews;

import android.view.GestureDetector;
import android.view.MotionEvent;

import timber.log.Timber;

public class MapGesture extends GestureDetector.SimpleOnGestureListener{

    @Override
    public boolean onDown(MotionEvent e) {
        Timber.wtf("on down");
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Timber.wtf("on double tap");
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Timber.wtf("on fling");
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Timber.wtf("on scroll");
        return false;
    }
}
