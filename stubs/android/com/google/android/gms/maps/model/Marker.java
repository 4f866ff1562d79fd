/* Stand-in for Google Maps' Marker (a plain stand-in; the maps renderer is not rebuilt): a point on the map; its info window is only a shown flag. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Tag dropped, unlike Google Maps, which keeps it.
     */
    public void setTag(Object tag) {
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
