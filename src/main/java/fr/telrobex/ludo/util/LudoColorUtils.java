package fr.telrobex.ludo.util;

import android.graphics.Color;

public final class LudoColorUtils {

    private LudoColorUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    /**
     * Scales the alpha of the color by ratio (0 to 1), e.g. opaque white with 0.6 gives 0x99FFFFFF.
     */
    public static int getColorWithAlpha(int color, float ratio) {
        // Rounded to the nearest value: 255 × 0.6 = 153.0 gives 0x99, and 255 × 0.5 = 127.5 gives
        // 128.
        int alpha = Math.round(Color.alpha(color) * ratio);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
