// Stand-in for Google Maps' CameraUpdate: a camera position, or bounds to fit with padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Holds a camera position, or padded bounds that positionFor fits to a map size; the real class
 * exposes neither.
 */
public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition positionFor(GoogleMap map, int width, int height) {
        if (bounds == null) return position;
        double x0 = GoogleMap.worldX(bounds.southwest.longitude), x1 = GoogleMap.worldX(bounds.northeast.longitude);
        double y0 = GoogleMap.worldY(bounds.northeast.latitude), y1 = GoogleMap.worldY(bounds.southwest.latitude);
        double fit = Math.min(Math.max(1, width - 2 * padding) / Math.max(x1 - x0, 1e-9),
                Math.max(1, height - 2 * padding) / Math.max(y1 - y0, 1e-9));
        float zoom = (float) Math.max(0, Math.min(21, Math.log(fit / map.worldSize(0)) / Math.log(2)));
        return new CameraPosition(GoogleMap.fromWorld((x0 + x1) / 2, (y0 + y1) / 2), zoom);
    }
}
