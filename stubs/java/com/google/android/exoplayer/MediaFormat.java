// Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served): not the real library.
package com.google.android.exoplayer;

/**
 * Format of one track of a renderer.
 */
public final class MediaFormat {

    public final String trackId;
    public final String mimeType;

    public MediaFormat(String trackId, String mimeType) {
        this.trackId = trackId;
        this.mimeType = mimeType;
    }
}
