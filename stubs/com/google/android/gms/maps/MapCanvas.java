// Part of the Google Maps stand-in (not in the real library): the View that shows a GoogleMap's drawing
// and pans its camera with one-finger drags while gestures are enabled.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

class MapCanvas extends View {
    private final GoogleMap map;
    private float lastX, lastY;

    MapCanvas(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        map.view = this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        map.draw(canvas, getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!map.getUiSettings().allGesturesEnabled) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                map.panBy(e.getX() - lastX, e.getY() - lastY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                map.panEnded();
                break;
        }
        lastX = e.getX();
        lastY = e.getY();
        return true;
    }
}
