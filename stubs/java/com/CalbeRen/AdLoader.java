// Stand-in for the ad service, which is not rebuilt here: it shows no ad, and the banner's
// place is left empty and hidden.
package com.CalbeRen;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdLoader {

    private AdLoader() {
    }

    public static void loadAds(Activity activity, LinearLayout layout) {
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    public static void loadAdsAt(Activity activity, LinearLayout layout, AdSettings.Location location,
            boolean suppressAdMob) {
        loadAds(activity, layout);
    }
}
