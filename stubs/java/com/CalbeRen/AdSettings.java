// Stand-in for the ad service, which is not rebuilt here: the ad placements the app names.
package com.CalbeRen;

public final class AdSettings {

    public enum Location {
        CONTENT
    }

    private AdSettings() {
    }
}
