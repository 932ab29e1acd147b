package com.npaw.youbora.lib6.exoplayer2;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.npaw.youbora.lib6.adapter.PlayerAdapter;

/**
 * Stand-in for Youbora's ExoPlayer 2 adapter (the analytics SDK is not available): also logs the
 * bitrate estimate it would report at start.
 */
public class Exoplayer2Adapter extends PlayerAdapter<ExoPlayer> {

    private BandwidthMeter mBandwidthMeter;

    public Exoplayer2Adapter(ExoPlayer player) {
        super(player);
    }

    public void setBandwidthMeter(BandwidthMeter bandwidthMeter) {
        mBandwidthMeter = bandwidthMeter;
    }

    @Override
    public void fireStart() {
        super.fireStart();
        if (mBandwidthMeter != null) {
            Log.i("Youbora", "would report bitrate estimate " + mBandwidthMeter.getBitrateEstimate());
        }
    }
}
