/*
 * Computes spacing for a GridLayoutManager list whose adapter position 0 is a header. That
 * position keeps the default offsets, and grid columns are counted from position 1. Any other
 * layout manager gets no offsets from this class.
 */
package fr.telrobex.ludo.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item decoration for Hero grid list
 */
public class HeroesListItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private final boolean includeEdge;

    public HeroesListItemDecoration(int spacing,
                                    boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() instanceof GridLayoutManager){
            int columnCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            int position = parent.getChildAdapterPosition(view);
            // Shifted by one for the header. Example: 3 columns, position 4 gives column (4-1)%3 =
            // 0.
            int column = (position - 1) % columnCount;
            if (position == 0) {
                super.getItemOffsets(outRect, view, parent, state);
            } else if (includeEdge) {
                // Example with spacing 30 and 3 columns: left/right are 30/10, 20/20 and 10/30, so
                // outer edges and inner gaps are all 30.
                outRect.left = spacing - column * spacing / columnCount;
                outRect.right = (column + 1) * spacing / columnCount;

                // Only the first row (positions 1 to columnCount) gets top spacing; every cell
                // gets bottom spacing.
                if (position - 1 < columnCount) {
                    outRect.top = spacing;
                }

                outRect.bottom = this.spacing;

            } else {
                // Example with spacing 30 and 3 columns: left/right are 0/20, 10/10 and 20/0, so
                // outer edges are 0 and inner gaps are 30.
                outRect.left = column * spacing / columnCount;
                outRect.right = spacing - (column + 1) * spacing / columnCount;
                // Without edges, only rows after the first get top spacing, which forms the gap
                // between rows.
                if (position - 1 >= columnCount) {
                    outRect.top = spacing;
                }
            }
        }
    }
}
