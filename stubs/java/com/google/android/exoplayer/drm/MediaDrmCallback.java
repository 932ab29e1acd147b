// Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served): not the real library.
package com.google.android.exoplayer.drm;

/**
 * Performs the license requests of protected content; the stand-in plays none, so it asks nothing.
 */
public interface MediaDrmCallback {
}
