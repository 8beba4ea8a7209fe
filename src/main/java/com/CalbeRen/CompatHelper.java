package com.CalbeRen;

import android.app.Activity;
import android.content.Intent;

/**
 * How the gallery sets a wallpaper: through the system's "Set as" chooser, and, where no app takes
 * it, straight through WallpaperManager.
 */
public final class CompatHelper {

    private CompatHelper() {
    }

    /**
     * The "Set as" chooser is always tried first.
     */
    public static boolean useSetAsIntent() {
        return true;
    }

    /** There is no other picker to fall back on before WallpaperManager. */
    public static boolean hasFallback() {
        return false;
    }

    public static void showFallback(Activity activity) {
        // A chooser of the apps that handle ACTION_SET_WALLPAPER, titled with
        // set_as_chooser_title.
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                activity.getString(R.string.set_as_chooser_title)));
    }
}
