// Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served): not the real library.
package com.google.android.exoplayer;

/**
 * Takes the place of a missing renderer: no tracks, no duration.
 */
public final class DummyTrackRenderer extends TrackRenderer {

    public DummyTrackRenderer() {
        super(UNKNOWN_TIME_US);
    }
}
