package com.CalbeRen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A caption panel at the bottom of a photo that slides out of view when hidden. */
public class SlidingPanel extends LinearLayout {

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShown(final boolean shown, boolean animate) {
        // Cancelling also drops the pending end action, so an earlier hide cannot set GONE after a
        // newer show.
        animate().cancel();
        if (animate) {
            // The panel stays visible during either slide. It becomes GONE only after it has slid
            // out.
            setVisibility(VISIBLE);
            // getHeight() is 0 before the first layout, so a hide then does not move the panel.
            animate().translationY(shown ? 0 : getHeight()).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(shown ? VISIBLE : GONE);
                }
            });
        } else {
            // Resets the offset left by an animated hide, so the panel shows in place.
            setTranslationY(0);
            setVisibility(shown ? VISIBLE : GONE);
        }
    }
}
