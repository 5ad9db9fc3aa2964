/*
 * Each row gets the same spacing on its left, right and bottom, so neighbouring rows are one
 * spacing apart and the list has spacing on every outer side.
 */
package ad.mediation;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Spacing around the rows of a list: left, right and bottom of each row, and top of the first. */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
        // only the first row gets top spacing, so the gap between neighbours is not doubled
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = spacing;
        }
    }
}
