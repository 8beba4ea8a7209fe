// Stand-in for the PhotoView library, which no registry here serves: an ImageView that a pinch
// zooms, with the members the app calls.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** An ImageView zoomed by a pinch between 1x and MAX_SCALE, about the pinch's focus. */
public class PhotoView extends ImageView {

    static final float MAX_SCALE = 3f;

    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private d matrixChangeListener;
    private boolean allowParentInterceptOnEdge = true;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        setScale(scale * detector.getScaleFactor(), detector.getFocusX(),
                                detector.getFocusY());
                        return true;
                    }
                });
    }

    /** The current zoom: 1 shows the whole picture. */
    public float getScale() {
        return scale;
    }

    private void setScale(float newScale, float focusX, float focusY) {
        scale = Math.max(1f, Math.min(newScale, MAX_SCALE));
        setPivotX(focusX);
        setPivotY(focusY);
        setScaleX(scale);
        setScaleY(scale);
        if (matrixChangeListener != null) {
            matrixChangeListener.a();
        }
    }

    public void setOnMatrixChangeListener(d listener) {
        matrixChangeListener = listener;
    }

    /** With false, a drag on the photo is never taken over by a parent such as a pager. */
    public void setAllowParentInterceptOnEdge(boolean allow) {
        allowParentInterceptOnEdge = allow;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!allowParentInterceptOnEdge && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        return true;
    }
}
