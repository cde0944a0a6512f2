// Stand-in for Google Maps' MapView: a FrameLayout that shows its GoogleMap's drawing; getMapAsync hands
// the map over on the main thread. The lifecycle calls the host forwards need no work here.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new MapCanvas(context, map));
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        GoogleMap.post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState) { }
    public void onResume() { }
    public void onPause() { }
    public void onDestroy() { }
    public void onSaveInstanceState(Bundle outState) { }
}
