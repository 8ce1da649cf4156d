// Host fix, not app code: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in
// its method signatures, so on SDK 35 WallpaperManager cannot even initialise without it. This empty
// class lets it load; nothing on SDK 35 uses it.
package android.app.wallpaper;

public final class WallpaperDescription {
    private WallpaperDescription() {}
}
