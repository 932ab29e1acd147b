// Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served): not the real library.
package com.google.android.exoplayer.text;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.accessibility.CaptioningManager.CaptionStyle;

/**
 * Colours and typeface of the subtitles.
 */
public final class CaptionStyleCompat {

    /**
     * White text on black, default typeface.
     */
    public static final CaptionStyleCompat DEFAULT = new CaptionStyleCompat(Color.WHITE, Color.BLACK, null);

    public final int foregroundColor;
    public final int backgroundColor;
    public final Typeface typeface;

    public CaptionStyleCompat(int foregroundColor, int backgroundColor, Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.typeface = typeface;
    }

    /**
     * @param captionStyle the user's caption style, from CaptioningManager.getUserStyle()
     */
    @TargetApi(19)
    public static CaptionStyleCompat createFromCaptionStyle(CaptionStyle captionStyle) {
        // Drops the style's edge and window colours, which ExoPlayer 1 keeps.
        return new CaptionStyleCompat(captionStyle.foregroundColor, captionStyle.backgroundColor, captionStyle.getTypeface());
    }
}
