package com.CalbeRen;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** The colour the context's theme gives the attribute, or 0 when the theme has none. */
    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        // Passing true follows references to the final value. data holds the colour only when the
        // attribute resolves to one.
        return context.getTheme().resolveAttribute(attr, value, true) ? value.data : 0;
    }
}
