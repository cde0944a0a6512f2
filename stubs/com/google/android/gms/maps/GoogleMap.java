// Stand-in for Google Maps' GoogleMap (play-services-maps, which no registry here serves). It keeps the
// camera, map type and the markers, circles and polylines the app adds, and draws them on a plain
// background fitted to the camera (Web Mercator, 256 dp world at zoom 0). No tiles, no location layer.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    static final double EARTH_CIRCUMFERENCE_M = 40075016.686;

    public interface OnCameraMoveStartedListener { void onCameraMoveStarted(int reason); }
    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnMapLoadedCallback { void onMapLoaded(); }
    public interface SnapshotReadyCallback { void onSnapshotReady(Bitmap snapshot); }

    final float density = Resources.getSystem().getDisplayMetrics().density;
    private final List<Object> overlays = new ArrayList<>();
    private final Runnable redraw = this::redraw;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
    private int mapType = MAP_TYPE_NORMAL;
    private OnCameraMoveListener moveListener;
    private OnCameraIdleListener idleListener;
    View view; // the MapCanvas showing this map, once it exists

    GoogleMap() {
    }

    /** Runs r on the main thread later, as the real map delivers its callbacks. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void redraw() {
        if (view != null) view.postInvalidate();
    }

    public Marker addMarker(MarkerOptions options) { return new Marker(options, overlays, redraw); }
    public Circle addCircle(CircleOptions options) { return new Circle(options, overlays, redraw); }
    public Polyline addPolyline(PolylineOptions options) { return new Polyline(options, overlays, redraw); }

    public void clear() {
        overlays.clear();
        redraw();
    }

    public void setMapType(int type) {
        mapType = type;
        redraw();
    }

    public UiSettings getUiSettings() { return uiSettings; }
    public void setMyLocationEnabled(boolean enabled) { } // no location layer
    public void setOnCameraMoveListener(OnCameraMoveListener listener) { moveListener = listener; }
    public void setOnCameraIdleListener(OnCameraIdleListener listener) { idleListener = listener; }
    public CameraPosition getCameraPosition() { return camera; }

    /** The drawing has no tiles to wait for, so the map counts as loaded on the next main-loop turn. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) post(callback::onMapLoaded);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.positionFor(this, width(), height());
        redraw();
        cameraMoved();
    }

    /**
     * No animation: the camera jumps to the new position, and the listeners hear of it on the next
     * main-loop turn, as the real map calls them when its animated move ends.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update.positionFor(this, width(), height());
        redraw();
        post(this::cameraMoved);
    }

    private void cameraMoved() {
        if (moveListener != null) moveListener.onCameraMove();
        if (idleListener != null) idleListener.onCameraIdle();
    }

    /** Pans the camera by a drag of dx, dy pixels (from MapCanvas). */
    void panBy(float dx, float dy) {
        double s = worldSize(camera.zoom);
        camera = new CameraPosition(fromWorld(worldX(camera.target.longitude) - dx / s,
                worldY(camera.target.latitude) - dy / s), camera.zoom);
        redraw();
        if (moveListener != null) moveListener.onCameraMove();
    }

    void panEnded() {
        if (idleListener != null) idleListener.onCameraIdle();
    }

    /** Hands a Bitmap of the current drawing to the callback on the main thread; like the real map, it takes calls only there. */
    public void snapshot(final SnapshotReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Not on the main thread");
        post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
            callback.onSnapshotReady(bitmap);
        });
    }

    // Before layout the map counts as 640 x 480 pixels.
    int width() { return view != null && view.getWidth() > 0 ? view.getWidth() : 640; }
    int height() { return view != null && view.getHeight() > 0 ? view.getHeight() : 480; }

    double worldSize(float zoom) { return 256 * density * Math.pow(2, zoom); }
    static double worldX(double longitude) { return (longitude + 180) / 360; }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh((0.5 - y) * 2 * Math.PI))), x * 360 - 180);
    }

    void draw(Canvas canvas, int w, int h) {
        canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xFF3A4A35 : mapType == MAP_TYPE_TERRAIN ? 0xFFDDE6C8 : 0xFFEEEBE3);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        double s = worldSize(camera.zoom);
        double left = worldX(camera.target.longitude) * s - w / 2.0, top = worldY(camera.target.latitude) * s - h / 2.0;
        for (int pass = 0; pass < 2; pass++) { // markers go on top
            for (Object o : overlays) {
                if ((o instanceof Marker) != (pass == 1)) continue;
                if (o instanceof Polyline) {
                    Polyline line = (Polyline) o;
                    Path path = new Path();
                    for (LatLng p : line.getPoints()) {
                        float x = (float) (worldX(p.longitude) * s - left), y = (float) (worldY(p.latitude) * s - top);
                        if (path.isEmpty()) path.moveTo(x, y); else path.lineTo(x, y);
                    }
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeWidth(line.getWidth());
                    paint.setColor(line.getColor());
                    canvas.drawPath(path, paint);
                } else if (o instanceof Circle) {
                    Circle c = (Circle) o;
                    float x = (float) (worldX(c.getCenter().longitude) * s - left), y = (float) (worldY(c.getCenter().latitude) * s - top);
                    float r = (float) (c.getRadius() * s / (EARTH_CIRCUMFERENCE_M * Math.cos(Math.toRadians(c.getCenter().latitude))));
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(c.getFillColor());
                    canvas.drawCircle(x, y, r, paint);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(c.getStrokeWidth());
                    paint.setColor(c.getStrokeColor());
                    canvas.drawCircle(x, y, r, paint);
                } else {
                    Marker m = (Marker) o;
                    float x = (float) (worldX(m.getPosition().longitude) * s - left), y = (float) (worldY(m.getPosition().latitude) * s - top);
                    BitmapDescriptor icon = m.getIcon();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.HSVToColor(new float[]{icon == null ? 0 : icon.hue, 1, 1}));
                    canvas.drawCircle(x, y - 12 * density, 8 * density, paint);
                    paint.setStrokeWidth(3 * density);
                    canvas.drawLine(x, y - 12 * density, x, y, paint);
                }
            }
        }
    }
}
