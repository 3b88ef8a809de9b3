/*
 * Shows files in a RecyclerView, each row with a thumbnail, name, size, time and a round check
 * box. The selection is kept in two parallel lists: the chosen FileBean objects and the chosen row
 * positions. A check-box toggle updates both lists and reports the new count through
 * SelectionListener. selectAll and the clearing methods rewrite the lists in bulk and rebind every
 * row. Thumbnail taps go separately through ItemClickListener with the bean and its current
 * adapter position.
 */
package ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.mvp.model.FileBean
import com.syvafen.filecleaner.ui.widgets.RoundCheckBox
import com.syvafen.filecleaner.utils.DensityUtils
import com.syvafen.filecleaner.utils.FileSizeFormatter

/**
 * 综合清理的Adapter
 */
class MultiCleanAdapter(
    val context: Context,
    private val data : List<FileBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the selected beans in the order they were chosen; its size is the count sent to the
     * selection listener.
     */
    private var selectedItems = ArrayList<FileBean>()
    private var itemClickListener: ItemClickListener? = null
    /**
     * Holds the adapter positions of checked rows; binding uses it to decide whether a row's box
     * shows as checked.
     */
    private var selectedPositions = ArrayList<Int>()
    private var selectionListener: SelectionListener ? = null

    private inner class MultiHolder(view: View) : RecyclerView.ViewHolder(view) {
        val timeView: TextView = view.findViewById(R.id.tv_item_multi_time)
        val nameView: TextView = view.findViewById(R.id.tv_item_multi_name)
        val sizeView: TextView = view.findViewById(R.id.tv_item_multi_size)
        val thumbnail: ImageView = view.findViewById(R.id.iv_item_multi)
        val checkBox: RoundCheckBox = view.findViewById(R.id.cb_item)
    }

    /**
     * Each add or remove tells the listener the new size at once, so one tap gives one callback.
     */
    private fun addSelected(bean: FileBean) {
        // 选中
        selectedItems.add(bean)
        selectionListener?.onSelectionChanged(selectedItems.size)
    }

    private fun removeSelected(bean : FileBean) {
        // 取消选中
        selectedItems.remove(bean)
        selectionListener?.onSelectionChanged(selectedItems.size)
    }

    /**
     * Swaps in fresh empty lists rather than clearing the old ones, so a list returned earlier by
     * getSelectedItems keeps its former contents. The listener gets 0 and all rows rebind
     * unchecked.
     */
    fun clearSelection() {
        selectedItems = ArrayList()
        selectedPositions = ArrayList()
        selectionListener?.onSelectionChanged(selectedItems.size)
        notifyDataSetChanged()
    }

    /**
     * Does the same as clearSelection: empties both lists, reports 0 and rebinds every row.
     */
    fun resetSelection() {
        selectedItems = ArrayList()
        selectedPositions = ArrayList()
        selectionListener?.onSelectionChanged(selectedItems.size)
        notifyDataSetChanged()
    }

    /**
     * This adds every row that is not selected yet. The listener is told the total once, after the
     * loop, and then all rows are rebound to show the checks.
     */
    fun selectAll() {
        for (i in data.indices) {
            // Skipping rows already in selectedPositions stops a second call, or a call after some
            // manual picks, from adding a bean twice.
            if (selectedPositions.contains(i)) continue
            selectedPositions.add(i)
            selectedItems.add(data[i])
        }
        selectionListener?.onSelectionChanged(selectedItems.size)
        notifyDataSetChanged()
    }

    /**
     * Returns the live internal list, not a copy; later toggles change what the caller holds until
     * a clear swaps the list out.
     */
    fun getSelectedItems() : List<FileBean> {
        return selectedItems
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setSelectionListener(listener: SelectionListener ) {
        this.selectionListener = listener
    }

    fun setItemClickListener(listener: ItemClickListener) {
        this.itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_multi_clean, parent, false)
        return MultiHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        val multiHolder = holder as MultiHolder
        val fileBean = data[pos]
        // Glide loads fileBean.image center-cropped into an 80 dp square, shows the launcher icon
        // until it arrives, skips the fade-in, and caches the transformed result on disk rather
        // than the source.
        Glide.with(context)
            .load(fileBean.image)
            .apply(
                RequestOptions()
                    .centerCrop()
                    .override(DensityUtils.dp2px(80))
                    .placeholder(R.mipmap.ic_launcher_main)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            )
            .into(multiHolder.thumbnail)

        multiHolder.nameView.text = fileBean.name
        multiHolder.sizeView.text = FileSizeFormatter.formatFileSize(fileBean.size)
        multiHolder.timeView.text = fileBean.time

        // The old listener is removed before isChecked is set; otherwise restoring the state on a
        // recycled holder would fire the previous row's toggle and change the selection.
        multiHolder.checkBox.setOnCheckedChangeListener(null)
        multiHolder.checkBox.tag = multiHolder.adapterPosition
        multiHolder.checkBox.isChecked = selectedPositions.contains(multiHolder.adapterPosition)
        // Whether the bean is added or removed depends on whether selectedItems already holds it,
        // not on isChecked; the position list then follows the box's new checked state.
        multiHolder.checkBox.setOnCheckedChangeListener { buttonView, isChecked -> // 切换该项的选中状态，并记录选中的位置
            if (selectedItems.contains(fileBean)) {
                removeSelected(fileBean)
            } else {
                addSelected(fileBean)
            }
            if (multiHolder.checkBox.isChecked) {
                selectedPositions.add(holder.adapterPosition)
            } else {
                selectedPositions.remove(holder.adapterPosition)
            }
        }

        // The position is read from holder.adapterPosition when the tap happens, so it reflects
        // any moves since binding.
        multiHolder.thumbnail.setOnClickListener {
            itemClickListener?.onItemClick(
                fileBean,
                holder.adapterPosition
            )
        }
    }

    interface ItemClickListener {
        // 单项点击
        fun onItemClick(item: FileBean, position: Int)
    }

    interface SelectionListener {
        // 选中数量改变
        fun onSelectionChanged(checkedCount: Int)
    }

}
