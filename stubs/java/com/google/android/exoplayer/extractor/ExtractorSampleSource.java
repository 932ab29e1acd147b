// Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served): not the real library.
package com.google.android.exoplayer.extractor;

import java.io.IOException;

/**
 * Holds only the error thrown when no extractor recognises the media's container.
 */
public final class ExtractorSampleSource {

    private ExtractorSampleSource() {
    }

    public static final class UnrecognizedInputFormatException extends IOException {

        public UnrecognizedInputFormatException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
