package ui.listener

import android.view.View

/**
 * A tap on a list row, with its position.
 */
interface OnItemClickListener {
    fun onItemClick(view: View, position: Int)
}
