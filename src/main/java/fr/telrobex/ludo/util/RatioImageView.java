/*
 * An image view whose height is always forced to 9/16 of its measured width, whatever height spec
 * the parent passed.
 */
package fr.telrobex.ludo.util;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RatioImageView extends AppCompatImageView {

    public static final int SIXTEEN = 16;
    public static final int NINE = 9;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        // Integer arithmetic multiplies before dividing, so a width of 1080 gives 9720 / 16 = 607,
        // with the fraction truncated.
        setMeasuredDimension(width, width * NINE / SIXTEEN);
    }
}
