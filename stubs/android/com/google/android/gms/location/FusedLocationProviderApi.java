/* Stand-in for Google Play services' fused location provider (a plain stand-in; the service is not rebuilt): posts the platform's last known GPS fix, else the network fix, once on the main thread. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Play services, where requestLocationUpdates returns a PendingResult and keeps sending
 * fixes until removed, this stub returns nothing, and sends nothing when neither provider has a
 * last known fix.
 */
public final class FusedLocationProviderApi {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, Runnable> pending = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (fix == null)
            fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (fix == null)
            return;
        final Location location = fix;
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                pending.remove(listener);
                listener.onLocationChanged(location);
            }
        };
        removeLocationUpdates(client, listener);
        pending.put(listener, deliver);
        main.post(deliver);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Runnable deliver = pending.remove(listener);
        if (deliver != null)
            main.removeCallbacks(deliver);
    }
}
