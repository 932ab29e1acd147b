// Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served): not the real library.
package com.google.android.exoplayer;

/**
 * Decoder counters of a MediaCodecTrackRenderer; nothing reads them.
 */
public final class CodecCounters {
}
