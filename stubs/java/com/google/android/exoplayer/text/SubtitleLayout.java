// Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served): not the real library.
package com.google.android.exoplayer.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Draws the text of the current cues, one line each, centred at the bottom of the view, in the
 * caption style's colours.
 */
public final class SubtitleLayout extends View {

    /**
     * Text size as a fraction of the view's height, before the user's font scale.
     */
    public static final float DEFAULT_TEXT_SIZE_FRACTION = 0.0533f;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private List<Cue> cues = Collections.emptyList();
    private CaptionStyleCompat style = CaptionStyleCompat.DEFAULT;
    private float fractionalTextSize = DEFAULT_TEXT_SIZE_FRACTION;

    public SubtitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCues(List<Cue> cues) {
        this.cues = cues == null ? Collections.<Cue>emptyList() : cues;
        invalidate();
    }

    public void setStyle(CaptionStyleCompat style) {
        this.style = style;
        invalidate();
    }

    public void setFractionalTextSize(float fractionOfHeight) {
        fractionalTextSize = fractionOfHeight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        textPaint.setTextSize(fractionalTextSize * getHeight());
        textPaint.setColor(style.foregroundColor);
        textPaint.setTypeface(style.typeface);
        backgroundPaint.setColor(style.backgroundColor);
        float lineHeight = textPaint.getFontSpacing();
        float baseline = getHeight() - lineHeight;
        for (int i = cues.size() - 1; i >= 0; i--) {
            // Each cue is drawn as one unwrapped line; ExoPlayer 1 wraps long cues and honours
            // their position.
            String text = cues.get(i).text.toString();
            float halfWidth = textPaint.measureText(text) / 2;
            canvas.drawRect(getWidth() / 2f - halfWidth, baseline + textPaint.ascent(), getWidth() / 2f + halfWidth,
                    baseline + textPaint.descent(), backgroundPaint);
            canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
            baseline -= lineHeight;
        }
    }
}
