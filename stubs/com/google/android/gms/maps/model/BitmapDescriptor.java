// Stand-in for Google Maps' BitmapDescriptor: a marker icon, here just the hue of the default pin.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    /** Hue of the pin in degrees (0..360); read by the stand-in's drawing. */
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
