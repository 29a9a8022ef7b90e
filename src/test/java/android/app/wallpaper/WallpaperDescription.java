package android.app.wallpaper;

/**
 * Test harness only: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its
 * methods, so on SDK 35 WallpaperManager cannot be had until some class of this name exists.
 */
public final class WallpaperDescription {
}
