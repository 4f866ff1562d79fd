package com.bridelor.annlite;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder over a few known places, shared by every Geocoder the app makes (Robolectric's
 * ShadowGeocoder keeps its answers per instance, out of reach of the app's own instances): a point gets
 * the nearest places, a name the places whose address lines contain it.
 */
@Implements(Geocoder.class)
public class PlacesGeocoder {

    /**
     * Static and shared by every Geocoder instance; whatever a test adds here, every lookup sees.
     */
    public static List<Address> places = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(final double lat, final double lng, int maxResults) {
        // Sorts a copy so the order of places stays untouched.
        List<Address> found = new ArrayList<>(places);
        Collections.sort(found, (a, b) -> Float.compare(metres(lat, lng, a), metres(lat, lng, b)));
        // At most maxResults places, nearest first; it is copied so callers do not get a subList
        // view.
        return new ArrayList<>(found.subList(0, Math.min(maxResults, found.size())));
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        // Case-insensitive substring match on any address line. Each place is added once, in the
        // order of places, until maxResults is reached.
        for (Address a : places)
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++)
                if (found.size() < maxResults && !found.contains(a)
                        && a.getAddressLine(i).toLowerCase(Locale.ENGLISH).contains(name.toLowerCase(Locale.ENGLISH)))
                    found.add(a);
        return found;
    }

    private static float metres(double lat, double lng, Address a) {
        float[] out = new float[1];
        // distanceBetween writes the distance in metres into out[0].
        Location.distanceBetween(lat, lng, a.getLatitude(), a.getLongitude(), out);
        return out[0];
    }
}
