/*
 * Wraps the paging view so that swiping between pages can be turned off; while swipeable is false
 * it neither intercepts nor handles touch events, and children still receive them.
 */
package com.norritec.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {
    /**
     * Starts true, so paging by swipe works until setSwipeable(false) is called.
     */
    private boolean swipeable=true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.swipeable) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A drag that no child takes comes here, so it pages only while swipeable.
        if (this.swipeable) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }
}
