/* Stand-in for Google Maps' UiSettings (a plain stand-in; the maps renderer is not rebuilt): the panel draws no controls, so the setting is taken and ignored. */
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
