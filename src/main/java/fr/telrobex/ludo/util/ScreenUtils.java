/*
 * Reports whether the default display is exactly 4:3 by dividing its pixel width by its height and
 * comparing the result with 4/3 as doubles.
 */
package fr.telrobex.ludo.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import fr.telrobex.ludo.LudoApplication;

public final class ScreenUtils {

    private ScreenUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    private static final double FOUR = 4;
    private static final double THREE = 3;

    private static final double VALUE_4_3 = Math.abs(FOUR / THREE);

    public static boolean isFourThirdAspectRatio() {
        DisplayMetrics displayMetrics = getDisplayMetrics();

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // Depends on orientation: 1024x768 gives 1.333… and matches, while 768x1024 gives 0.75 and
        // does not.
        double fullviewAspectRatio = Math.abs((double) width / (double) height);

        return fullviewAspectRatio == VALUE_4_3;
    }

    private static DisplayMetrics getDisplayMetrics() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        final Context context = LudoApplication.getContext().getApplicationContext();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Without a window manager the metrics stay unfilled, so width and height are 0. Then
        // 0.0/0.0 is NaN and the 4:3 check returns false.
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        }
        return displaymetrics;
    }
}
