// Stand-in for Google Maps' SupportMapFragment: an androidx Fragment (usable as <fragment android:name=...>)
// whose view draws its GoogleMap; getMapAsync hands the map over on the main thread.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapCanvas(inflater.getContext(), map);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        GoogleMap.post(() -> callback.onMapReady(map));
    }
}
