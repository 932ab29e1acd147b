// Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served): not the real library.
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * Thrown when the playback position has fallen out of a live stream's available window.
 */
public final class BehindLiveWindowException extends IOException {
}
