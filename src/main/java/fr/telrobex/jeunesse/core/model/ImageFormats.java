/*
 * Map from aspect-ratio key to a map of format id to a "WIDTHxHEIGHT" string, filled from JSON,
 * with a lookup that picks the format id best matching a target width. The IntDef ratios decide
 * which of the "16:9", "4:3" and "1:1" groups are searched; any other key is always searched.
 */
package fr.telrobex.jeunesse.core.model;

import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class ImageFormats extends HashMap<String, HashMap<String, String>> {
    /*
     * Ratio image
     */
    public static final int RATIO_NONE = 0;
    public static final int RATIO_SQUARE = 1;
    public static final int RATIO_16_9 = 2;
    public static final int RATIO_4_3 = 3;
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({RATIO_NONE, RATIO_SQUARE, RATIO_16_9, RATIO_4_3})
    public @interface Ratio {
    }

    private static final String SPLIT_EXPRESSION = "x";
    private static final double THREE = 3.0;
    private static final double FOUR = 4.0;
    private static final double VALUE_4_3 = Math.abs(FOUR / THREE);

    /**
     * Values must be non-empty, and those starting with a digit must split on "x" into two
     * integers, or an exception escapes.
     */
    @Nullable
    public String getImageFormatId(int targetWidth, @Ratio int ratio) {
        int bestWidth = 0;
        String imageFormatId = null;

        for (Map.Entry<String, HashMap<String, String>> entry : entrySet()) {
            if (entry != null && entry.getKey() != null) {
                String aspectRatio = entry.getKey();
                HashMap<String, String> formatsMap = entry.getValue();

                if (formatsMap != null && !formatsMap.isEmpty()) {

                    // RATIO_NONE passes none of these three checks, so it searches only keys other
                    // than these.
                    if (aspectRatio.equals("16:9") && ratio != RATIO_16_9) {
                        continue;
                    }
                    if (aspectRatio.equals("4:3") && ratio != RATIO_4_3) {
                        continue;
                    }
                    if (aspectRatio.equals("1:1") && ratio != RATIO_SQUARE) {
                        continue;
                    }

                    for (Map.Entry<String, String> format : formatsMap.entrySet()) {
                        if (!Character.isDigit(format.getValue().charAt(0))) {
                            continue;
                        }

                        String[] widthHeight = format.getValue().split(SPLIT_EXPRESSION);
                        int width = Integer.parseInt(widthHeight[0]);
                        int height = Integer.parseInt(widthHeight[1]);
                        String formatId = format.getKey();

                        // Return the format as soon as we found an equal width
                        if (width == targetWidth) {
                            // An exact width returns at once; when widths are duplicated, the
                            // first in HashMap iteration order wins, and that order is
                            // unspecified.
                            return formatId;
                        }

                        // Prefer the smallest width above the target, otherwise the largest below it
                        if (imageFormatId == null
                                || (width >= targetWidth && (bestWidth < targetWidth || bestWidth > width))
                                || (width < targetWidth && width > bestWidth)) {
                            // Example, target 300 with widths 200, 400, 350 in that order: 200
                            // enters as the first candidate, 400 replaces it as being above the
                            // target, and 350 replaces 400 as closer above; the result is 350.
                            // With only 100 and 200, 200 wins.
                            imageFormatId = formatId;
                            bestWidth = width;
                        }
                    }
                }
            }
        }

        return imageFormatId;
    }

    public boolean isFourThirdsAspectRatio(double width, double height) {
        // Exact double comparison with 4.0/3.0: 800x600 and 1024x768 give true, and a zero height
        // never does.
        return Math.abs(width / height) == VALUE_4_3;
    }
}
