// Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served): not the real library.
package com.google.android.exoplayer.upstream;

/**
 * Estimates the bandwidth of the loads; the stand-in renderers load no media, so nothing measures.
 */
public interface BandwidthMeter {
}
