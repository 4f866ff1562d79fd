/* Stand-in for Google Play services' LocationRequest (a plain stand-in; the service is not rebuilt): takes the settings; the stand-in delivers one last known fix whatever they are. */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
