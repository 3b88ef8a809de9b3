/*
 * rows flattens data afresh on every call, with each group giving its title followed by its files.
 * getItemCount, getItemViewType and onBindViewHolder all index into that list, so they always
 * agree with the current data. For groups of 2 and 3 files there are 7 rows, with titles at
 * positions 0 and 3. A null title shows as an empty label, and a null file list leaves the title
 * on its own.
 */
package ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.mvp.model.DataModel
import com.syvafen.filecleaner.mvp.model.Duplicate
import com.syvafen.filecleaner.ui.widgets.RecyclerViewType
import com.syvafen.filecleaner.utils.FileSizeFormatter

/**
 * The groups of identical files: a title row per group, then one row per file with its check box.
 */
class DuplicateAdapter(
    private val context: Context,
    private val type: RecyclerViewType,
    private val data: ArrayList<DataModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    /** Each row: the group's title (String) or one of its files (Duplicate). */
    private fun rows(): List<Any> = data.flatMap { listOf<Any>(it.titleGroup ?: "") + (it.listDuplicate ?: arrayListOf()) }

    override fun getItemCount(): Int = rows().size

    override fun getItemViewType(position: Int): Int = if (rows()[position] is Duplicate) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 1) R.layout.item_custom_row_dupicate else R.layout.section_custom_row_dupicate
        return Holder(LayoutInflater.from(context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows()[position]
        if (row is Duplicate) {
            holder.itemView.findViewById<TextView>(R.id.file_name).text = row.file.name
            holder.itemView.findViewById<TextView>(R.id.file_size).text = FileSizeFormatter.formatFileSize(row.file.length())
            val check = holder.itemView.findViewById<CheckBox>(R.id.cb_check)
            // The listener is cleared first so that setting the state of a recycled row does not
            // fire the listener bound to its previous Duplicate.
            check.setOnCheckedChangeListener(null)
            check.isChecked = row.isChecked
            // The checked state lives in the Duplicate, so it survives scrolling and rebinding.
            check.setOnCheckedChangeListener { _, checked -> row.isChecked = checked }
        } else {
            holder.itemView.findViewById<TextView>(R.id.section_label).text = row as String
        }
    }
}
