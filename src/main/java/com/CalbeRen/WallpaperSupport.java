package com.CalbeRen;

public final class WallpaperSupport {

    private WallpaperSupport() {
    }

    /** Whether this build turns the set-as-wallpaper action off; it is on. */
    public static boolean isDisabled() {
        // Every call returns false, so callers always offer the action.
        return false;
    }
}
