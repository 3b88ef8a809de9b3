package listener;

import android.view.View;

/**
 * A tap on a view inside a list row, with the row's position.
 */
public interface OnItemViewClickListener {
    /**
     * view is the child that was tapped, and position is its row.
     */
    void onItemViewClick(View view, int position);
}
