/*
 * Gives grid cells even gutters. The left and right insets split the spacing by column so that
 * every gap between columns adds up to it. Each cell also gets bottom spacing, and views tagged -1
 * get none.
 */
package app.renrivex;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int spanCount;

    public GridSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        int spacing = this.spacing;

        int spanCount = this.spanCount;
        // Each item view must carry an Integer tag holding its position or -1; without a tag the
        // unboxing fails.
        int position = (int) view.getTag();
        int column = position % this.spanCount;

        // A section header carries the tag -1 and takes no spacing.
        if (position == -1) {
            return;
        }

        // With spacing 12 and 3 columns, the left/right insets are 12/4, 8/8 and 4/12, so each
        // pair of adjacent insets adds up to 12.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        outRect.bottom = spacing;

    }
}
