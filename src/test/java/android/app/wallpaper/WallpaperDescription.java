package android.app.wallpaper;

/**
 * Host stand-in: Robolectric 4.18.1's WallpaperManager shadow names this Android 36 class in
 * methods that never run on SDK 35, whose android-all lacks it, so WallpaperManager can't load
 * without it. It is never instantiated.
 */
public final class WallpaperDescription
{
}
