/*
 * getDrawable reads back only the bitmap setBitmap stored for this application, giving null where
 * Android returns its built-in default wallpaper.
 */
package host;

import android.app.Application;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the device's wallpaper service, which Robolectric 4.18.1 cannot load at SDK 35 (its
 * own wallpaper shadow needs an API 36 class). Registered for every test run in
 * robolectric.properties; on the test class path only. Each test's application is a new device, so
 * the wallpaper is kept per application: setBitmap keeps the picture, getDrawable returns it, or
 * null before any was set.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {
    private static final Map<Application, Bitmap> wallpapers = new WeakHashMap<>();

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        wallpapers.put(RuntimeEnvironment.getApplication(), bitmap);
    }

    @Implementation
    protected Drawable getDrawable() {
        Application device = RuntimeEnvironment.getApplication();
        Bitmap wallpaper = wallpapers.get(device);
        return wallpaper == null ? null : new BitmapDrawable(device.getResources(), wallpaper);
    }
}
