package com.CalbeRen;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the photo pages. A pinch on a zoomable photo can end with a pointer the pager's
 * drag tracking no longer knows; such an event is left to the photo instead of failing.
 */
public class VolleyImageViewPager extends ViewPager {

    public VolleyImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // ViewPager can throw here on a pointer it no longer tracks. Returning false passes the
        // event on to the photo.
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
