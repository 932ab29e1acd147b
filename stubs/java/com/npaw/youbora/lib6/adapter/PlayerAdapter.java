package com.npaw.youbora.lib6.adapter;

import android.util.Log;

/**
 * Stand-in for Youbora's player adapter (the analytics SDK is not available): wraps a player and
 * logs the start and stop it would report.
 */
public class PlayerAdapter<T> {

    private final T mPlayer;

    public PlayerAdapter(T player) {
        mPlayer = player;
    }

    public T getPlayer() {
        return mPlayer;
    }

    public void fireStart() {
        Log.i("Youbora", "would report start of " + mPlayer);
    }

    public void fireStop() {
        Log.i("Youbora", "would report stop of " + mPlayer);
    }
}
