// Stand-in for Google Maps' Circle: a circle on the map (made by GoogleMap.addCircle).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle extends MapObject {
    private LatLng center;
    private double radius;
    /**
     * Fixed at creation here, while Google Maps' Circle has setters for stroke colour, fill colour
     * and width.
     */
    private final int strokeColor, fillColor;
    private final float strokeWidth;

    public Circle(CircleOptions options, List<Object> layer, Runnable redraw) {
        super(layer, redraw);
        center = options.getCenter();
        radius = options.getRadius();
        strokeColor = options.getStrokeColor();
        fillColor = options.getFillColor();
        strokeWidth = options.getStrokeWidth();
    }

    public void setCenter(LatLng center) {
        this.center = center;
        changed();
    }

    public void setRadius(double radius) {
        this.radius = radius;
        changed();
    }

    public LatLng getCenter() { return center; }
    public double getRadius() { return radius; }
    public int getStrokeColor() { return strokeColor; }
    public int getFillColor() { return fillColor; }
    public float getStrokeWidth() { return strokeWidth; }
}
