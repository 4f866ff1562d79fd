/* Stand-in for Google Places' AutocompleteFilter (a plain stand-in; the service is not rebuilt): the stand-in lookup does not filter. */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    private AutocompleteFilter() {
    }
}
