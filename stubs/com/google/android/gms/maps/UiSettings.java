// Stand-in for Google Maps' UiSettings: MapCanvas honours the gesture switch; there is no location button.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean allGesturesEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) { }
    public void setAllGesturesEnabled(boolean enabled) { allGesturesEnabled = enabled; }
}
