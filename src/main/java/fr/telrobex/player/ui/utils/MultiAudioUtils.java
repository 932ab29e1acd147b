package fr.telrobex.player.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the audio track the user last selected, so it is applied again to the next media.
 */
public abstract class MultiAudioUtils {

    /**
     * This file is kept apart from CaptionUtils' "caption" file, since the audio and subtitle
     * choices use the same key name.
     */
    private static final String PREFS_NAME = "multi_audio";
    private static final String PREFS_SELECTED_TRACK_KEY = "selected_track";

    /**
     * @return the recorded track code, or null when none was recorded.
     */
    public static String getSelectedTrack(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREFS_SELECTED_TRACK_KEY, null);
    }

    /**
     * A null track code removes the recorded one.
     */
    public static void recordSelectedTrack(Context context, String trackCode) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PREFS_SELECTED_TRACK_KEY, trackCode);
        // The disk write is asynchronous, but the next read sees the value at once.
        editor.apply();
    }
}
