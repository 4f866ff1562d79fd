/* Stand-in for Google Maps' BitmapDescriptor (a plain stand-in; the maps renderer is not rebuilt): names a drawable resource. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
