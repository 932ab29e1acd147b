package fr.telrobex.player.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.accessibility.CaptioningManager;

import com.google.android.exoplayer.text.SubtitleLayout;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.SubtitleView;

/**
 * Styles the subtitle views from the system caption settings, and keeps the subtitle track the
 * user last selected, so it is applied again to the next media.
 */
public abstract class CaptionUtils {

    /**
     * This file is separate from MultiAudioUtils' "multi_audio" file because both classes use the
     * key "selected_track".
     */
    private static final String PREFS_NAME = "caption";
    private static final String PREFS_SELECTED_TRACK_KEY = "selected_track";

    /**
     * ExoPlayer 1 view: style and text size follow the user's caption settings from KitKat on,
     * the library defaults before.
     */
    public static void configureSubtitleView(Context context, SubtitleLayout subtitleLayout) {
        // This name is fully qualified because the ExoPlayer 1 and 2 classes share the simple name
        // CaptionStyleCompat, and only the version 2 class is imported.
        com.google.android.exoplayer.text.CaptionStyleCompat style = com.google.android.exoplayer.text.CaptionStyleCompat.DEFAULT;
        float fontScale = 1.0f;
        // CaptioningManager exists only from KitKat (API 19); older devices keep the DEFAULT style
        // and a scale of 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            CaptioningManager captioningManager = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
            style = com.google.android.exoplayer.text.CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
            fontScale = captioningManager.getFontScale();
        }
        subtitleLayout.setStyle(style);
        // The user's font scale multiplies the library's default fraction, so a scale of 1.5 gives
        // text 1.5 times the default height.
        subtitleLayout.setFractionalTextSize(SubtitleLayout.DEFAULT_TEXT_SIZE_FRACTION * fontScale);
    }

    /**
     * ExoPlayer 2 view, styled the same way as the ExoPlayer 1 one.
     */
    public static void configureSubtitleView(Context context, SubtitleView subtitleView) {
        CaptionStyleCompat style = CaptionStyleCompat.DEFAULT;
        float fontScale = 1.0f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            CaptioningManager captioningManager = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
            style = CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
            fontScale = captioningManager.getFontScale();
        }
        subtitleView.setStyle(style);
        subtitleView.setFractionalTextSize(SubtitleView.DEFAULT_TEXT_SIZE_FRACTION * fontScale);
    }

    /**
     * @return the recorded track code, or null when none was recorded (subtitles off).
     */
    public static String getSelectedTrack(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREFS_SELECTED_TRACK_KEY, null);
    }

    /**
     * A null track code, sent when subtitles are turned off, removes the recorded one.
     */
    public static void recordSelectedTrack(Context context, String trackCode) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PREFS_SELECTED_TRACK_KEY, trackCode);
        // apply writes to disk in the background, but a getSelectedTrack call right after it
        // already sees the new value.
        editor.apply();
    }
}
