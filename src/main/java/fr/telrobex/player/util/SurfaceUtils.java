package fr.telrobex.player.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Surface;

import fr.telrobex.player.util.logger.Log;

/**
 * Util class for {@link Surface}.
 */
public abstract class SurfaceUtils {

    private static final String LOG_TAG = SurfaceUtils.class.getSimpleName();

    /**
     * Paints the surface black, so the last frame of a released player does not stay on screen.
     * A surface that cannot be locked, for instance one still held by a decoder, is left as is.
     */
    public static void clearSurface(Surface surface) {
        // Clearing is best effort. Any exception, such as one from a released surface, is only
        // logged and never reaches the caller.
        try {
            Canvas canvas = surface.lockCanvas(null);
            canvas.drawColor(Color.BLACK);
            surface.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when clearing surface.", e);
        }
    }
}
