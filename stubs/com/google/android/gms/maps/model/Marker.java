// Stand-in for Google Maps' Marker: a pin on the map (made by GoogleMap.addMarker).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker extends MapObject {
    private LatLng position;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options, List<Object> layer, Runnable redraw) {
        super(layer, redraw);
        position = options.getPosition();
        icon = options.getIcon();
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed();
    }

    public LatLng getPosition() { return position; }
    public BitmapDescriptor getIcon() { return icon; }
}
