package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in its signatures;
 * Android 15 has none, so the shadow could not load. Nothing constructs it on Android 15.
 */
public final class WallpaperDescription {
}
