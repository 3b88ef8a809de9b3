/*
 * Callback that receives a checkbox toggle with the new selection state.
 */
package app.filemanager;

public interface OnItemCheckListener {
    void onItemCheck(int position, boolean isCheck);
}
