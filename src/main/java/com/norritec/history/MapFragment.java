/*
 * Shows a workout's GPS track on a Google Map, with a lock that turns off all gestures, a map-type
 * spinner, a scale bar and a snapshot action. onCreateView binds the views and starts the MapView,
 * and asynchronous map loading delivers the map to onMapReady. onMapReady draws the track, applies
 * the lock and map type, and registers the camera listeners. Until then map is null. Lifecycle
 * events are forwarded to the MapView. A snapshot draws an extra polyline, runs MapSnapshotTask
 * and waits for a handler message. That message hides the progress bar, removes the extra line and
 * shows a notice.
 */
package com.norritec.history;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.norritec.db.WorkoutData;
import com.norritec.misc.DialogUtil;
import com.norritec.misc.FileUtils;
import com.norritec.misc.Logout;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

public class MapFragment extends Fragment implements GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener {
    private MapView mapView;
    /**
     * Camera target used at zoom 0 when the map first loads, before showTrack moves to the track.
     */
    private LatLng defaultPosition = new LatLng(39.0, -100.0);
    /**
     * Null until onMapReady runs.
     */
    GoogleMap map;
    /**
     * trackLine is the visible track. snapshotLine exists only between takeSnapshot and
     * onSnapshotPosted.
     */
    Polyline trackLine, snapshotLine;
    Marker marker;
    Myapp app;
    ImageButton captureButton, lockButton;
    Spinner mapTypeSpinner;
    ProgressBar progressBar;
    Handler handler;
    private MapScaleView scaleView;

    /**
     * Maps the stored index to a map type: 0 normal, 1 terrain, anything else satellite. This
     * matches the spinner's positions. Needs map to be non-null.
     */
    public void updateMapType() {
        int mapType = app.getMapTypeIndex();
        if (mapType == 0) {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else {
            if (mapType == 1) {
                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            } else {
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        }
    }

    /**
     * Replaces the current track and end marker with a 25px opaque red line through every workout
     * point. Unlike showTrack, it neither moves the camera nor returns early. An empty list gives
     * an empty polyline and no marker.
     */
    public void redrawTrack() {
        WorkoutData w;
        activity_historyDetails_tab activity_history_details_tab = (activity_historyDetails_tab) getActivity();

        if (trackLine != null) {
            trackLine.remove();
        }
        if (marker != null) {
            marker.remove();
        }
        PolylineOptions line = new PolylineOptions();
        line.width(25f);
        line.color(0xFFF04040);
        int size = activity_history_details_tab.workouts.size();
        for (int i = 0; i < size; i++) {
            w = activity_history_details_tab.workouts.get(i);
            // The marker goes only on the last point, so it marks where the workout ended.
            if (i == size - 1) {
                marker = map.addMarker(new MarkerOptions().position(
                        new LatLng(w.getLatitude(), w.getLongitude())).icon(
                        BitmapDescriptorFactory.defaultMarker(
                                BitmapDescriptorFactory.HUE_MAGENTA)));
            }
            line.add(new LatLng(w.getLatitude(), w.getLongitude()));
        }
        trackLine = map.addPolyline(line);

    }

    View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton b = (ImageButton) v;

            if (b.equals(lockButton)) {

                // The flag lives in Myapp so it persists. The icon and gesture settings are both
                // updated from it.
                app.googleMapLock = !app.googleMapLock;
                lockButton.setImageResource(app.googleMapLock ? R.drawable.icon_lock_gray : R.drawable.icon_unlock_gray);
                updateGestures();
            } else if (b.equals(captureButton)) {
                takeSnapshot();
            }
        }
    };

    public MapFragment() {

    }

    public void bindViews(View view) {
        captureButton = view.findViewById(R.id.ibtn_mapCapture);
        lockButton = view.findViewById(R.id.ibtn_lock);
        mapTypeSpinner = view.findViewById(R.id.spinner_map_type);
        progressBar = view.findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);
        scaleView = view.findViewById(R.id.scaleView);
    }

    /**
     * Adds a thick opaque copy of the track on top of the map for the snapshot. onSnapshotPosted
     * removes it through snapshotLine.
     */
    void drawSnapshotLine() {
        WorkoutData w;
        activity_historyDetails_tab activity_history_details_tab = (activity_historyDetails_tab) getActivity();

        PolylineOptions line = new PolylineOptions();
        line.width(25f);
        line.color(0xFFF04040);
        for (int i = 0; i < activity_history_details_tab.workouts.size(); i++) {
            w = activity_history_details_tab.workouts.get(i);
            line.add(new LatLng(w.getLatitude(), w.getLongitude()));
        }
        snapshotLine = map.addPolyline(line);
    }

    //callback when snapshot is posted.
    public void onSnapshotPosted() {
        Log.v("GPSLogger", "gmap_snap_shot_post_handler() ");
        progressBar.setVisibility(View.GONE);

        if (snapshotLine != null) {
            snapshotLine.remove();
            snapshotLine = null;
        }

        DialogUtil.showMessage(getActivity(), getString(R.string.app_name), getString(R.string.GMAP_UPDATE));
    }

    public void updateGestures() {
        // A locked map means all gestures are off. Before onMapReady there is no map yet; it
        // applies the lock itself when it arrives.
        if (map == null) return;
        boolean gesture_enabled = !app.googleMapLock;
        map.getUiSettings().setAllGesturesEnabled(gesture_enabled);
        app.googleMapLock = !gesture_enabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logout.log("GPSLogger", "DetialMap:onCreateView");

        //load layout and bind views
        View view = inflater.inflate(R.layout.activity_history_details_map, null);
        bindViews(view);

        app = (Myapp) getActivity().getApplication();

        // Any initialisation exception is only printed, and view creation carries on.
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mapView = view.findViewById(R.id.map);
        // MapView needs its lifecycle forwarded, starting here with the saved state. The overrides
        // below forward the rest.
        mapView.onCreate(savedInstanceState);

        mapView.getMapAsync(
                new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // Once map is set, the other methods can proceed. The zoom-0 camera move
                        // is followed by showTrack, which moves to the last point when there are
                        // any points.
                        map = googleMap;
                        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                        map.setMyLocationEnabled(true);
                        // Updates the location and zoom of the MapView
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(defaultPosition).zoom(0).build();
                        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        showTrack(true);
                        updateGestures();
                        updateMapType();
                        googleMap.setOnCameraMoveListener(MapFragment.this);
                        googleMap.setOnCameraIdleListener(MapFragment.this);
                    }
                }
        );
        lockButton.setImageResource(app.googleMapLock ? R.drawable.icon_lock_gray : R.drawable.icon_unlock_gray);
        lockButton.setOnClickListener(buttonListener);
        captureButton.setOnClickListener(buttonListener);
        // Restores the stored map type; spinner positions use the same 0/1/2 order as
        // updateMapType.
        mapTypeSpinner.setSelection(app.getMapTypeIndex());
        mapTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Selections made before the map is ready are neither applied nor stored.
                if (map == null)
                    return;
                switch (i) {
                    case 2:
                        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;
                    case 0:
                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                    case 1:
                        map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        break;
                }
                // Stored so that updateMapType and the spinner start from this type next time.
                app.setMapTypeIndex(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        // This handler is created on the thread running onCreateView and reacts to any message in
        // the same way.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onSnapshotPosted();
            }
        };

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The MapView is destroyed in onDestroy rather than onDestroyView.
        mapView.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logout.log("GPSLogger", "");

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);

    }

    /**
     * Each camera callback feeds the current zoom and centre latitude to the scale bar, because
     * map scale depends on both.
     */
    @Override
    public void onCameraIdle() {
        Log.d("GPSLogger", "onCameraIdle: ");
        CameraPosition cameraPosition = map.getCameraPosition();
        if (scaleView != null) {
            scaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);
        }
    }

    @Override
    public void onCameraMove() {
        Log.d("GPSLogger", "onCameraMove: ");
        CameraPosition cameraPosition = map.getCameraPosition();
        if (scaleView != null) {
            scaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);
        }
    }

    @Override
    public void onCameraMoveStarted(int i) {
        Log.d("GPSLogger", "onCameraMoveStarted: ");
        CameraPosition cameraPosition = map.getCameraPosition();
        if (scaleView != null) {
            scaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);
        }
    }

    /**
     * Returns early on an empty list, so w is non-null at the camera step. Otherwise it redraws
     * the track as a 10px half-transparent red line with a magenta marker on the last point. For
     * example, with 3 points the marker and camera target are both the third point.
     */
    public void showTrack(boolean zoom_camera) {
        WorkoutData w = null;
        activity_historyDetails_tab activity_history_details_tab = (activity_historyDetails_tab) getActivity();

        if (activity_history_details_tab.workouts.size() == 0) {
            return;
        }
        if (trackLine != null) {
            trackLine.remove();
        }
        if (marker != null) {
            marker.remove();
        }

        PolylineOptions line = new PolylineOptions();
        line.width(10f);
        line.color(0x80FF0000);
        int size = activity_history_details_tab.workouts.size();
        for (int i = 0; i < size; i++) {
            w = activity_history_details_tab.workouts.get(i);
            if (i == size - 1) {
                marker = map.addMarker(new MarkerOptions().position(
                        new LatLng(w.getLatitude(), w.getLongitude())).icon(
                        BitmapDescriptorFactory.defaultMarker(
                                BitmapDescriptorFactory.HUE_MAGENTA)));
            }
            line.add(new LatLng(w.getLatitude(), w.getLongitude()));
        }
        trackLine = map.addPolyline(line);

        // After the loop, w holds the last point. The camera animates there at zoom 17.
        if (zoom_camera) {
            // move the camera to the last point
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(new LatLng(w.getLatitude(), w.getLongitude()));
            builder.zoom(17);
            CameraPosition cameraPosition = builder.build();
            map.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
        }
    }

    /**
     * Without a network connection it only shows a message. It also returns before onMapReady.
     * Otherwise it shows progress, draws the snapshot line and starts MapSnapshotTask with the
     * workouts, summary id, map, track line and handler. The handler's message later ends the wait
     * in onSnapshotPosted.
     */
    public void takeSnapshot() {
        Log.v("GPSLogger", "OnBtnSnapShot_Click() ");
        if (FileUtils.isNetworkConnected(getActivity()) == false) {
            DialogUtil.showMessage(getActivity(), getString(R.string.GOOGLE_MAP_SNAPSHOT),
                    getString(R.string.NO_INTERNET_CONNECTION));
            return;
        }
        activity_historyDetails_tab activity_history_details_tab = (activity_historyDetails_tab) getActivity();
        // There is nothing to capture before onMapReady delivers the map.
        if (map == null) return;

        progressBar.setVisibility(View.VISIBLE);
        drawSnapshotLine();
        MapSnapshotTask mapTask = new MapSnapshotTask(getActivity(),
                getActivity(), activity_history_details_tab.workouts, activity_history_details_tab.summaryId, map, trackLine,
                handler);
        mapTask.execute("");

    }
}
