/*
 * Reserves room for dividers between list rows and paints them there. getItemOffsets and onDraw
 * run the same two position tests on the same three fields, so each divider is drawn in exactly
 * the gap its row was given; if one test changes without the other, gaps stay blank or dividers
 * cover rows.
 */
package fr.telrobex.ludo.ui.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider drawable between the rows of a vertical list, and optionally above the first
 * row and below the last one.
 */
public class DividerVideoDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final boolean mShowFirstDivider;
    private final boolean mShowLastDivider;

    public DividerVideoDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
        mDivider = divider;
        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A child with no adapter position (-1, such as one being removed) fails position > 0, so
        // it gets the top gap only when mShowFirstDivider is set.
        if (position > 0 || mShowFirstDivider) {
            outRect.top = mDivider.getIntrinsicHeight();
        }
        if (mShowLastDivider && position == state.getItemCount() - 1) {
            outRect.bottom = mDivider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The divider spans the list's width inside its left and right padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = mDivider.getIntrinsicHeight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position > 0 || mShowFirstDivider) {
                // With a 2 px divider and a child whose top is at 100, the divider fills 98 to
                // 100, which is the gap getItemOffsets reserved above that row.
                int bottom = child.getTop();
                mDivider.setBounds(left, bottom - height, right, bottom);
                mDivider.draw(c);
            }
            if (mShowLastDivider && position == state.getItemCount() - 1) {
                int top = child.getBottom();
                mDivider.setBounds(left, top, right, top + height);
                mDivider.draw(c);
            }
        }
    }
}
