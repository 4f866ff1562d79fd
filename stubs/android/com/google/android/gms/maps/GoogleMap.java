/* Stand-in for Google Maps' GoogleMap (a plain stand-in; the maps renderer is not rebuilt): keeps the camera, padding, markers and listeners over a plain panel; a drag on the panel pans the camera, a tap clicks the marker under it or the map. */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Google Maps, this stub draws no tiles and no markers and has no pinch or double-tap zoom;
 * only a one-finger drag moves the camera.
 */
public final class GoogleMap {
    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;
    private final View panel;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private int padLeft, padTop, padRight, padBottom;
    private boolean loaded;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraIdleListener idleListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedCallback loadedCallback;

    GoogleMap(View panel) {
        this.panel = panel;
        panel.setOnTouchListener(new Touch());
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    /* Once after the first onMapReady: the loaded callback, then the camera's first idle. */
    void loaded() {
        if (loaded)
            return;
        loaded = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (loadedCallback != null)
                    loadedCallback.onMapLoaded();
                if (idleListener != null)
                    idleListener.onCameraIdle();
            }
        });
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded && callback != null)
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /**
     * Ignored here, whereas Google Maps shows its my-location layer and throws a SecurityException
     * when location permission is missing.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        // Carries only the target, whereas Google Maps' CameraPosition also holds zoom, tilt and
        // bearing.
        return new CameraPosition(target);
    }

    /* Move-started now, the jump to the new camera, then idle posted on the main thread. */
    public void animateCamera(CameraUpdate update) {
        if (moveStartedListener != null)
            moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        target = update.target;
        if (update.bounds != null)
            zoom = fitZoom(update.bounds, update.padding);
        else
            zoom = clampZoom(update.zoom);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (idleListener != null)
                    idleListener.onCameraIdle();
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public Projection getProjection() {
        int width = panel.getWidth(), height = panel.getHeight();
        return new Projection(target, pixelsPerDegree(zoom), padLeft + (width - padLeft - padRight) / 2,
                padTop + (height - padTop - padBottom) / 2);
    }

    public void snapshot(final SnapshotReadyCallback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, panel.getWidth()), Math.max(1, panel.getHeight()),
                Bitmap.Config.ARGB_8888);
        // The bitmap holds only the plain panel, whereas Google Maps' snapshot holds the rendered
        // map.
        panel.draw(new Canvas(bitmap));
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    private double pixelsPerDegree(double z) {
        return 256 * panel.getResources().getDisplayMetrics().density * Math.pow(2, z) / 360;
    }

    private float clampZoom(float z) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }

    /* The largest zoom at which the bounds fit the padded panel; the zoom stays when the panel has no room yet. */
    private float fitZoom(LatLngBounds bounds, int padding) {
        double width = panel.getWidth() - padLeft - padRight - 2 * padding;
        double height = panel.getHeight() - padTop - padBottom - 2 * padding;
        if (width <= 0 || height <= 0)
            return zoom;
        double zoomZero = pixelsPerDegree(0);
        double spanLng = bounds.northeast.longitude - bounds.southwest.longitude;
        double spanLat = bounds.northeast.latitude - bounds.southwest.latitude;
        double z = MAX_ZOOM;
        if (spanLng > 0)
            z = Math.min(z, Math.log(width / (spanLng * zoomZero)) / Math.log(2));
        if (spanLat > 0)
            z = Math.min(z, Math.log(height / (spanLat * zoomZero)) / Math.log(2));
        return clampZoom((float) z);
    }

    private void tap(float x, float y) {
        Projection projection = getProjection();
        float reach = 24 * panel.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point p = projection.toScreenLocation(marker.getPosition());
            if (Math.hypot(p.x - x, p.y - y) <= reach) {
                // When the listener returns false, Google Maps by default also moves the camera to
                // the marker; this stub only sets the marker's shown flag.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker))
                    marker.showInfoWindow();
                return;
            }
        }
        if (mapClickListener != null)
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
    }

    private final class Touch implements View.OnTouchListener {
        private float downX, downY, lastX, lastY;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = event.getX();
                    downY = lastY = event.getY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY)
                            > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                        dragging = true;
                        if (moveStartedListener != null)
                            moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
                    }
                    if (dragging) {
                        double scale = pixelsPerDegree(zoom);
                        // Latitude moves linearly and is never clamped, whereas Google Maps uses a
                        // Mercator projection and stops latitude near 85 degrees.
                        target = new LatLng(target.latitude + (event.getY() - lastY) / scale,
                                target.longitude - (event.getX() - lastX) / scale);
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        if (idleListener != null)
                            idleListener.onCameraIdle();
                    } else {
                        tap(event.getX(), event.getY());
                    }
                    return true;
                default:
                    return false;
            }
        }
    }
}
