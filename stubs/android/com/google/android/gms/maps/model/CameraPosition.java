/* Stand-in for Google Maps' CameraPosition (a plain stand-in; the maps renderer is not rebuilt). */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
