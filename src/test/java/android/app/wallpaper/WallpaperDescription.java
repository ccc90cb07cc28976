package android.app.wallpaper;

/**
 * Robolectric 4.18.1's shadow of WallpaperManager names this Android 16 class in its methods. The
 * SDK 35 that the tests run on lacks it, and WallpaperManager fails to load without it. Empty:
 * nothing on SDK 35 uses it.
 */
public final class WallpaperDescription {
}
