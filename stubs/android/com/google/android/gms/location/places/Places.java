/* Stand-in for Google Places (a plain stand-in; the service is not rebuilt): lookups go through the platform Geocoder. */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {
    public static final Api<Void> GEO_DATA_API = new Api<>();
    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}
