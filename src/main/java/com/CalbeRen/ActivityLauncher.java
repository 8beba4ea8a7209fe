/*
 * Starts the given intent from the given activity as it is, adding no flags or checks.
 */
package com.CalbeRen;

import android.app.Activity;
import android.content.Intent;

/** Opens the app's screens. */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
