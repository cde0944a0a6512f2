// Stand-in for pengrad's MapScaleView (com.github.pengrad:mapscaleview, which no registry here serves):
// a bar of a round length in metres or kilometres, as long as fits the view at the map's zoom and latitude
// (Web Mercator, 256 dp world at zoom 0, as the Google Maps stand-in draws).
package com.github.pengrad.mapscaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapScaleView extends View {
    private static final double EARTH_CIRCUMFERENCE_M = 40075016.686;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float zoom;
    private double latitude;
    private String label = "";
    private float barLength;

    public MapScaleView(Context context) {
        this(context, null);
    }

    public MapScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2 * density);
        paint.setTextSize(12 * density);
    }

    public void update(float zoom, double latitude) {
        this.zoom = zoom;
        this.latitude = latitude;
        measureBar();
        invalidate();
    }

    /** Picks the longest 1, 2 or 5 times a power of ten metres that fits the width. */
    private void measureBar() {
        double metresPerPixel = EARTH_CIRCUMFERENCE_M * Math.cos(Math.toRadians(latitude)) / (256 * density * Math.pow(2, zoom));
        float maxLength = (getWidth() > 0 ? getWidth() : 100 * density) - 4 * density;
        double maxMetres = maxLength * metresPerPixel;
        if (!(maxMetres > 0)) {
            label = "";
            barLength = 0;
            return;
        }
        double metres = Math.pow(10, Math.floor(Math.log10(maxMetres)));
        if (metres * 5 <= maxMetres) metres *= 5; else if (metres * 2 <= maxMetres) metres *= 2;
        barLength = (float) (metres / metresPerPixel);
        label = metres >= 1000 ? Math.round(metres / 1000) + " km" : Math.round(metres) + " m";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (100 * density), widthMeasureSpec), resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        measureBar();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (barLength == 0) return;
        float x0 = 2 * density, y = getHeight() - 4 * density;
        canvas.drawLine(x0, y, x0 + barLength, y, paint);
        canvas.drawLine(x0, y, x0, y - 6 * density, paint);
        canvas.drawLine(x0 + barLength, y, x0 + barLength, y - 6 * density, paint);
        canvas.drawText(label, x0 + 2 * density, y - 8 * density, paint);
    }
}
