/* Stand-in for Google Places' GeoDataApi (a plain stand-in; the service is not rebuilt): predictions are the platform Geocoder's matches; a place id is "lat,lng,address", so getPlaceById reads it back without a lookup. */
package com.google.android.gms.location.places;

import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Takes the bounds and the filter but ignores both, whereas the Places service biases predictions
 * toward the bounds and restricts them by the filter.
 */
public final class GeoDataApi {
    private static final int NETWORK_ERROR = 7;
    private static final int ERROR = 13;

    GeoDataApi() {
    }

    /* Blocks on the Geocoder, as the app calls it off the main thread and awaits. */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                                  LatLngBounds bounds, AutocompleteFilter filter) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        List<Address> found;
        try {
            found = new Geocoder(client.getContext()).getFromLocationName(query, 5);
        } catch (IOException e) {
            return new PendingResult<>(new AutocompletePredictionBuffer(predictions, new Status(NETWORK_ERROR)));
        }
        if (found != null) {
            for (Address a : found) {
                if (!a.hasLatitude() || !a.hasLongitude())
                    continue;
                String primary;
                List<String> rest = new ArrayList<>();
                if (a.getMaxAddressLineIndex() >= 0) {
                    primary = a.getAddressLine(0);
                    for (int i = 1; i <= a.getMaxAddressLineIndex(); i++)
                        rest.add(a.getAddressLine(i));
                } else {
                    primary = a.getFeatureName() != null ? a.getFeatureName() : query;
                    for (String part : new String[]{a.getLocality(), a.getAdminArea(), a.getCountryName()})
                        if (part != null)
                            rest.add(part);
                }
                String secondary = TextUtils.join(", ", rest);
                String full = secondary.isEmpty() ? primary : primary + ", " + secondary;
                predictions.add(new AutocompletePrediction(primary, secondary,
                        a.getLatitude() + "," + a.getLongitude() + "," + full));
            }
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(predictions, new Status(0)));
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String placeId) {
        String[] parts = placeId == null ? new String[0] : placeId.split(",", 3);
        try {
            if (parts.length == 3) {
                LatLng latLng = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                return new PendingResult<>(new PlaceBuffer(
                        new ArrayList<>(Collections.singletonList(new Place(latLng, parts[2]))), new Status(0)));
            }
        } catch (NumberFormatException ignored) {
        }
        return new PendingResult<>(new PlaceBuffer(new ArrayList<Place>(), new Status(ERROR)));
    }
}
