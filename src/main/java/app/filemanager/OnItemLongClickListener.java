/*
 * Callback for a long press that has just selected an item.
 */
package app.filemanager;

import android.view.View;

public interface OnItemLongClickListener {
    void onItemLongClick(View view, int position, boolean isSelect);
}
