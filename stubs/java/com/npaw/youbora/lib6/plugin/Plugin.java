package com.npaw.youbora.lib6.plugin;

import android.util.Log;

import com.npaw.youbora.lib6.adapter.PlayerAdapter;

/**
 * Stand-in for Youbora's plugin (the analytics SDK is not available): sends nothing and logs the
 * views and errors it would report.
 */
public class Plugin {

    private static final String TAG = "Youbora";

    private final Options mOptions;
    private PlayerAdapter<?> mAdapter;

    public Plugin(Options options) {
        mOptions = options;
    }

    public Options getOptions() {
        return mOptions;
    }

    public PlayerAdapter<?> getAdapter() {
        return mAdapter;
    }

    public void setAdapter(PlayerAdapter<?> adapter) {
        mAdapter = adapter;
    }

    /**
     * Both getters return a fixed null in this stub and ignore mAdapter; the real plugin takes
     * these values from its adapter.
     */
    public Long getSeekDuration() {
        return null;
    }

    public String getPlayerVersion() {
        return null;
    }

    public void fireStop() {
        report("stop", "");
    }

    public void fireError(String message, String code, String details) {
        report("error", "code=" + code + " message=" + message + " details=" + details);
    }

    public void fireFatalError(String message, String code, String details, Exception exception) {
        report("fatal error", "code=" + code + " message=" + message + " details=" + details
                + (exception != null ? " exception=" + exception : ""));
    }

    void report(String event, String params) {
        Log.i(TAG, "would report " + event + " [account=" + mOptions.accountCode + " user=" + mOptions.username
                + " title=" + mOptions.contentTitle + " resource=" + mOptions.contentResource + " live=" + mOptions.contentIsLive
                + " duration=" + mOptions.contentDuration + " seek=" + getSeekDuration() + " player=" + getPlayerVersion() + "] " + params);
    }
}
