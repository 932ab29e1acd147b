package fr.telrobex.jeunesse.core.util;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Cheap and easy implementation of a {@link AppCompatImageView} that respects a 1:1 ratio
 */
public class SquareImageView extends AppCompatImageView {

    //region CONSTRUCTORS

    public SquareImageView(final Context context) {
        super(context);
    }

    public SquareImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //endregion CONSTRUCTORS

    //region VIEW

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Height is forced to exactly the measured width, so the view is always square, whatever
        // height the layout asks for.
        super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY));
    }

    //endregion VIEW
}
