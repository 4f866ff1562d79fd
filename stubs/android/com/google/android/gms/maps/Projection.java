/* Stand-in for Google Maps' Projection (a plain stand-in; the maps renderer is not rebuilt): a linear map around the camera target, centred in the padded panel, 256 dp per 360 degrees at zoom 0. */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final LatLng target;
    private final double pixelsPerDegree;
    private final int centerX, centerY;

    Projection(LatLng target, double pixelsPerDegree, int centerX, int centerY) {
        this.target = target;
        this.pixelsPerDegree = pixelsPerDegree;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    /**
     * Linear in latitude, unlike the Mercator projection of Google Maps.
     */
    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(centerX + (location.longitude - target.longitude) * pixelsPerDegree),
                (int) Math.round(centerY - (location.latitude - target.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - centerY) / pixelsPerDegree,
                target.longitude + (point.x - centerX) / pixelsPerDegree);
    }
}
