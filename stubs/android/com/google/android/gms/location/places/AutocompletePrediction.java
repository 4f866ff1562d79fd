/* Stand-in for Google Places' AutocompletePrediction (a plain stand-in; the service is not rebuilt): one platform Geocoder address; texts carry no styling. */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final String primary;
    private final String secondary;
    private final String placeId;

    AutocompletePrediction(String primary, String secondary, String placeId) {
        this.primary = primary;
        this.secondary = secondary;
        this.placeId = placeId;
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return primary;
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return secondary;
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return secondary.isEmpty() ? primary : primary + ", " + secondary;
    }

    public String getPlaceId() {
        return placeId;
    }
}
