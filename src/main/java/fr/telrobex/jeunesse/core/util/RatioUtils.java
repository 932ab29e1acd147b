package fr.telrobex.jeunesse.core.util;

/**
 * Utility class to manage:
 * - image cropping
 * - image resizing
 * - ...
 */
public final class RatioUtils {

    //region CONSTRUCTOR

    private RatioUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    //endregion CONSTRUCTOR

    //region PUBLIC API

    /**
     * Compute the ratio from the original size to the destination size.
     *
     * @param srcWidth  the original width
     * @param srcHeight the original height
     * @param dstWidth  the least accessible width
     * @param dstHeight the least accessible height
     * @return an appropriate ratio
     */
    public static double calcCropCenterRatio(final int srcWidth, final int srcHeight, final int dstWidth, final int dstHeight) {

        // When both sides are larger or both smaller, the larger ratio makes the image cover the
        // destination; 100x50 into 50x40 gives max(0.5, 0.8) = 0.8.
        if (srcWidth > dstWidth && srcHeight > dstHeight
                || srcWidth < dstWidth && srcHeight < dstHeight) {//scale image
            // A zero source dimension yields infinity or NaN rather than an exception.
            final double widthRatio = (double) dstWidth / srcWidth;
            final double heightRatio = (double) dstHeight / srcHeight;
            return (widthRatio > heightRatio) ? widthRatio : heightRatio;

        } else if (dstWidth > srcWidth) {//expand out to match the destination width
            // Width grows while height does not: 100x100 into 200x50 gives 200 / 100 = 2.0.
            return (double) dstWidth / srcWidth;

        } else if (dstHeight > srcHeight) {//expand out to match the destination height
            return (double) dstHeight / srcHeight;

        } else {//no scale
            // Equal sizes, or one side equal with the other not larger, give no scaling.
            return 1.0;
        }
    }

    //endregion PUBLIC API
}
