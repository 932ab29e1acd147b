// Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served): not the real library.
package com.google.android.exoplayer;

/**
 * An audio or video renderer; it decodes nothing, so its counters stay at zero.
 */
public class MediaCodecTrackRenderer extends TrackRenderer {

    public final CodecCounters codecCounters = new CodecCounters();

    public MediaCodecTrackRenderer(long durationUs, MediaFormat... formats) {
        super(durationUs, formats);
    }
}
