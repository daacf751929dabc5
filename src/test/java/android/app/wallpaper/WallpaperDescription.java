package android.app.wallpaper;

/**
 * Host fix for the tests: Robolectric 4.18.1's wallpaper shadow names this SDK 36 class, which the SDK 35
 * android-all lacks, so loading WallpaperManager fails without it. Empty on purpose.
 */
public final class WallpaperDescription {
}
