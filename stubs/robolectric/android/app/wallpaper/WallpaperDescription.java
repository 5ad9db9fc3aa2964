// Stand-in for a class of Android 16 (SDK 36), on the test class path only. Robolectric 4.18.1's ShadowWallpaperManager
// names it in a method signature, so on the SDK 35 runtime every use of WallpaperManager fails with NoClassDefFoundError
// unless the class can be found (robolectric/robolectric#11520). Nothing creates or reads it.
package android.app.wallpaper;

/**
 * Has no members, unlike the Android 16 class.
 */
public final class WallpaperDescription {
}
