// Stand-in for the PhotoView library, which no registry here serves: its matrix-change listener.
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

/** Hears each change of a PhotoView's zoom or pan, with the rectangle the photo now fills. */
public interface OnMatrixChangedListener {

    void onMatrixChanged(RectF rect);
}
