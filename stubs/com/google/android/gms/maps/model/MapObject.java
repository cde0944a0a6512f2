// Part of the Google Maps stand-in (not in the real library): what a marker, circle and polyline share.
// Each is on its map's list of drawn objects from creation until remove(); changes redraw the map.
package com.google.android.gms.maps.model;

import java.util.List;

abstract class MapObject {
    private final List<Object> layer;
    private final Runnable redraw;

    MapObject(List<Object> layer, Runnable redraw) {
        this.layer = layer;
        this.redraw = redraw;
        layer.add(this);
        redraw.run();
    }

    void changed() {
        redraw.run();
    }

    public void remove() {
        layer.remove(this);
        redraw.run();
    }
}
