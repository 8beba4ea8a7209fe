package com.CalbeRen;

/**
 * The app's brand colour, taken from the theme when the launcher starts; 0 until then, and the
 * screens fall back to their own theme colour.
 */
public final class ThemeColors {

    /**
     * Written by MainActivity on the main thread. 0 means not set.
     */
    public static int primaryColor;

    private ThemeColors() {
    }
}
