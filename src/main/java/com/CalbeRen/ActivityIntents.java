package com.CalbeRen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * Titles, themes and Up intents of the screens. Each screen's resources are named after its class:
 * the string X_activity_title and the style ActivityTheme_X.
 */
public final class ActivityIntents {

    private static final String THEME_PREFIX = "ActivityTheme_";

    private ActivityIntents() {
    }

    static String getActivityTitle(Context context, String screenName) {
        Resources res = context.getResources();
        // getIdentifier gives 0 when there is no such string, and getString then throws
        // Resources.NotFoundException.
        return res.getString(res.getIdentifier(screenName + "_activity_title", "string",
                context.getPackageName()));
    }

    /** The title of the screen whose theme is themeResId. */
    public static String getActivityTitle(Context context, int themeResId) {
        String themeName = context.getResources().getResourceEntryName(themeResId);
        // The theme's entry name without the "ActivityTheme_" prefix is the screen name:
        // ActivityTheme_Gallery77583 gives Gallery77583, whose title is the string
        // Gallery77583_activity_title.
        return getActivityTitle(context, themeName.substring(THEME_PREFIX.length()));
    }

    /** The theme the manifest gives the activity, or the application's theme. */
    public static int getThemeResourceId(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0)
                    .getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            // Used when the activity's component cannot be looked up.
            return activity.getApplicationInfo().theme;
        }
    }

    public static Intent createUpIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // Returns to an existing instance of the parent, finishing the screens above it, and
        // reuses that instance instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
}
