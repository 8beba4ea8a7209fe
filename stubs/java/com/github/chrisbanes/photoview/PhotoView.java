// Stand-in for the PhotoView library, which no registry here serves: an ImageView that a pinch
// zooms and a drag pans, with the members the app calls.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView zoomed by a pinch between 1x and MAX_SCALE, about the pinch's focus. While zoomed,
 * a one-finger drag pans the photo, kept within its edges.
 */
public class PhotoView extends ImageView {

    /**
     * Zoom is kept between 1x and 3x, as in the library's defaults. Unlike the library, there is
     * no middle step and no double-tap zoom.
     */
    static final float MAX_SCALE = 3f;

    private final ScaleGestureDetector scaleDetector;
    private OnMatrixChangedListener matrixChangeListener;
    private boolean allowParentInterceptOnEdge = true;
    private boolean dragging;
    private float lastX;
    private float lastY;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Zoom and pan are this view's own scale and translation, taken from its top left corner.
        setPivotX(0);
        setPivotY(0);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        setScale(getScale() * detector.getScaleFactor(), detector.getFocusX(),
                                detector.getFocusY());
                        return true;
                    }
                });
    }

    /** The current zoom: 1 shows the whole picture. */
    public float getScale() {
        // This reads the view's own scale, not an image matrix as in the library, so the view's
        // background zooms with the photo.
        return getScaleX();
    }

    /** Zooms about a focus in this view's frame, which stays put. */
    private void setScale(float newScale, float focusX, float focusY) {
        newScale = Math.max(1f, Math.min(newScale, MAX_SCALE));
        float ratio = 1 - newScale / getScale();
        setScaleX(newScale);
        setScaleY(newScale);
        translate((focusX - getTranslationX()) * ratio, (focusY - getTranslationY()) * ratio);
    }

    /** Moves the photo, then back within its edges, and tells the listener where it now is. */
    private void translate(float dx, float dy) {
        setTranslationX(getTranslationX() + dx);
        setTranslationY(getTranslationY() + dy);
        RectF rect = getDisplayRect();
        float shiftX = edgeShift(rect.left, rect.right, getWidth());
        float shiftY = edgeShift(rect.top, rect.bottom, getHeight());
        setTranslationX(getTranslationX() + shiftX);
        setTranslationY(getTranslationY() + shiftY);
        if (matrixChangeListener != null) {
            rect.offset(shiftX, shiftY);
            matrixChangeListener.onMatrixChanged(rect);
        }
    }

    /** How far a side must move: centred where it fits the view, else with no gap at its edges. */
    private static float edgeShift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - start - end) / 2;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    /** The rectangle the photo fills, in this view's frame: the picture as drawn, then zoomed. */
    private RectF getDisplayRect() {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        if (getDrawable() != null) {
            rect.set(getDrawable().getBounds());
            getImageMatrix().mapRect(rect);
            rect.offset(getPaddingLeft(), getPaddingTop());
        }
        getMatrix().mapRect(rect);
        return rect;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixChangeListener = listener;
    }

    /** With false, a drag on the photo is never taken over by a parent such as a pager. */
    public void setAllowParentInterceptOnEdge(boolean allow) {
        allowParentInterceptOnEdge = allow;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events come in the zoomed photo's own coordinates: mapped back to this view's frame, a
        // zoom or pan does not move what the next event is measured from.
        MotionEvent frameEvent = MotionEvent.obtain(event);
        frameEvent.transform(getMatrix());
        scaleDetector.onTouchEvent(frameEvent);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A parent such as a pager gets a gesture only once it is a drag that the photo can't
            // follow, so a pinch stays here.
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            dragging = false;
        } else if (action == MotionEvent.ACTION_MOVE && dragging) {
            float translationX = getTranslationX();
            if (getScale() > 1f) {
                translate(frameEvent.getX() - lastX, frameEvent.getY() - lastY);
            }
            if (allowParentInterceptOnEdge && getTranslationX() == translationX) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        lastX = frameEvent.getX();
        lastY = frameEvent.getY();
        frameEvent.recycle();
        // A drag stops where the finger lifts. Unlike the library, there is no fling.
        return true;
    }
}
