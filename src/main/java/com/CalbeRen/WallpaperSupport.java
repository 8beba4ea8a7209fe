package com.CalbeRen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class WallpaperSupport {

    private WallpaperSupport() {
    }

    /** Whether this build turns the set-as-wallpaper action off; it is on. */
    public static boolean isDisabled() {
        return false;
    }

    /** Opens the link in the browser; throws ActivityNotFoundException when none takes it. */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
