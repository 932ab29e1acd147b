/*
 * Static device helpers: the OS level and model strings, a phone or tablet classification, system
 * UI flags for fullscreen chosen by API level, keeping the screen on for an Activity, the per-app
 * memory class, and the device's natural orientation.
 */
package fr.telrobex.player.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import fr.telrobex.player.util.logger.Log;

public abstract class DeviceUtil {

    private static final String TYPE_TABLET = "tablet";
    private static final String TYPE_MOBILE = "mobile";

    private static final String UNDERSCORE = "_";
    private static final String LOG_TAG = DeviceUtil.class.getSimpleName();
    private static final int MIN_TAB_SCREEN_WIDTH = 600;

    // OS
    public static String getOSVersion() {
        // Returns the API level as text, for example "19" on KitKat.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    // DEVICE MODEL
    public static String getDeviceModel() {
        // Brand and model joined with an underscore, as BRAND_MODEL.
        return android.os.Build.BRAND + UNDERSCORE + android.os.Build.MODEL;
    }

    // TYPE MOBILE/TABLET
    public static String getDeviceType(Context context) {
        if (isTabletDevice(context)) {
            return DeviceUtil.TYPE_TABLET;
        } else {
            return DeviceUtil.TYPE_MOBILE;
        }
    }

    // VERSIONS SDK
    public static boolean hasSdkVersion(int versionNumber) {
        // The comparison is inclusive, so running exactly on the given level counts.
        return Build.VERSION.SDK_INT >= versionNumber;
    }

    public static boolean hasJellybean() {
        return hasSdkVersion(Build.VERSION_CODES.JELLY_BEAN);
    }

    public static boolean hasJellybeanMr1() {
        return hasSdkVersion(Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    public static boolean hasKitkat() {
        return hasSdkVersion(Build.VERSION_CODES.KITKAT);
    }

    public static boolean hasLollipop() {
        return hasSdkVersion(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean hasLollipopMr1() {
        return hasSdkVersion(Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    // DEVICE CHECKERS
    public static boolean isTabletDevice(Context context) {
        // Tablet requires two things: a screen size bucket of large, xlarge or undefined, and a
        // smallest width of at least 600 dp. A large screen with a 550 dp smallest width is still
        // a mobile.
        Configuration configuration = context.getResources().getConfiguration();
        boolean isTabletDevice =
                (((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
                ||
                ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
                ||
                ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_UNDEFINED));

        return isTabletDevice && configuration.smallestScreenWidthDp >= MIN_TAB_SCREEN_WIDTH;
    }

    @SuppressLint("InlinedApi")
    public static int getFullscreenSystemUiVisibility() {
        int flag;
        // KitKat and later get immersive sticky mode with a stable layout; Jelly Bean gets
        // fullscreen with the navigation hidden; earlier levels only dim the bars with low
        // profile.
        if (DeviceUtil.hasKitkat()) {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                   | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                   | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                   | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                   | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else if (DeviceUtil.hasJellybean()) {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                   | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                   | View.SYSTEM_UI_FLAG_FULLSCREEN
                   | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        } else {
            flag = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        return flag;
    }

    public static void acquirePowerWakeLock(Activity activity) {
        try {
            // Keeps the screen on through a window flag rather than a PowerManager lock; errors
            // are logged and ignored.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            Log.w("FtvPlayer", "Error when trying to acquire power WakeLock : ", e);
        }
    }

    public static void releasePowerWakeLock(Activity activity) {
        try {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            Log.w("FtvPlayer", "Error when trying to release power WakeLock : ", e);
        }
    }

    public static int getMemoryClass(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns the approximate per-app heap limit in megabytes.
        return activityManager.getMemoryClass();
    }

    /**
     * @return Configuration.ORIENTATION_LANDSCAPE if the device's natural orientation is landscape,
     * Configuration.ORIENTATION_PORTRAIT otherwise
     */
    public static int getDeviceNaturalOrientation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Configuration config = context.getResources().getConfiguration();
        // The current rotation is compared with the current orientation. For example, rotation 90
        // while the configuration is portrait means the device is landscape when unrotated.
        int rotation = windowManager.getDefaultDisplay().getRotation();

        // If the device's natural orientation is landscape:
        return (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                 config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                ||
                ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                 config.orientation == Configuration.ORIENTATION_PORTRAIT))
               ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }
}
