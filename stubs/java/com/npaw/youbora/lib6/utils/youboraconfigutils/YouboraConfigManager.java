package com.npaw.youbora.lib6.utils.youboraconfigutils;

import android.content.Context;

import com.npaw.youbora.lib6.plugin.Options;

/**
 * Stand-in for Youbora's config manager (the analytics SDK is not available): hands out one shared
 * Options object.
 */
public class YouboraConfigManager {

    private static YouboraConfigManager sInstance;
    private Options mOptions;

    public static synchronized YouboraConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new YouboraConfigManager();
        }
        return sInstance;
    }

    public synchronized Options getOptions(Context context) {
        if (mOptions == null) {
            mOptions = new Options();
        }
        return mOptions;
    }
}
