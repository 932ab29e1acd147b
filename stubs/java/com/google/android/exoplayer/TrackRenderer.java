// Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served): not the real library.
package com.google.android.exoplayer;

/**
 * Renders nothing: holds the duration and the track formats that the renderer builder found in the
 * source.
 */
public class TrackRenderer {

    public static final long UNKNOWN_TIME_US = -1;

    private final long durationUs;
    private final MediaFormat[] formats;

    public TrackRenderer(long durationUs, MediaFormat... formats) {
        this.durationUs = durationUs;
        this.formats = formats;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public int getTrackCount() {
        return formats.length;
    }

    public MediaFormat getFormat(int track) {
        return formats[track];
    }
}
