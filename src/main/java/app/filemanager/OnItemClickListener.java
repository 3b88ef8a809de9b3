/*
 * Callback for row and button clicks; the flag's meaning depends on the sender.
 */
package app.filemanager;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position, boolean isSelect);
}
