package fr.telrobex.jeunesse.core.util;

import android.util.Log;

import java.io.Closeable;
import java.io.Flushable;

/**
 * Utility class to manage stream
 * - input
 * - output
 * - ...
 */
public final class StreamUtils {

    //region CONSTANTS

    /**
     * Logcat tag
     */
    private static final String TAG = StreamUtils.class.getSimpleName();

    //endregion CONSTANTS

    //region CONSTRUCTOR

    private StreamUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    //endregion CONSTRUCTOR

    //region PUBLIC API

    /**
     * Close the given cacheCloseable.
     *
     * @param cacheCloseable a cacheCloseable (input stream, output stream...)
     */
    public static void closeStream(final Closeable cacheCloseable) {
        // Failures are only logged at verbose level and never rethrown, so a failed close stays
        // silent to the caller.
        try {
            // Null is accepted and ignored, so this can be called unconditionally in finally
            // blocks.
            if (cacheCloseable != null) {
                cacheCloseable.close();
            }
        } catch (final Exception e) {
            Log.v(TAG, "Error close stream", e);
        }
    }

    /**
     * Flushes if non-null; any exception is swallowed and logged, like closeStream.
     */
    public static void flushStream(final Flushable stream) {
        try {
            if (stream != null) {
                stream.flush();
            }
        } catch (final Exception e) {
            Log.v(TAG, "Error flush stream", e);
        }
    }

    //endregion PUBLIC API
}
