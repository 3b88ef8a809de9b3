/*
 * Shows album images in a RecyclerView with a checkbox on each item and tracks the user's picks in
 * two parallel lists, one of Image objects and one of adapter positions. Checkbox toggles,
 * selectAll and the clear and reset methods update both lists, then report the picked-image count
 * to selectionListener. Clearing and selecting all also redraw every row. Taps on an image go
 * separately to itemClickListener.
 */
package ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.mvp.model.Image
import com.syvafen.filecleaner.ui.widgets.RoundCheckBox
import com.syvafen.filecleaner.utils.VersionChecker

class AlbumAdapter(val context: Context, private var dataList: List<Image>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var selectionListener: SelectionListener? = null
    var itemClickListener: ItemClickListener? = null
    private var selectedImages = ArrayList<Image>()
    private var selectedPositions = ArrayList<Int>()
    /**
     * Decided once per adapter: when true, onBindViewHolder loads each image by uri, otherwise by
     * file path.
     */
    private val useUri = VersionChecker.INSTANCE.isAtLeastQ()

    interface SelectionListener {
        fun onSelectionChanged(count: Int)
    }

    private fun addSelected(image: Image) {
        selectedImages.add(image)
        if (selectionListener != null) {
            selectionListener!!.onSelectionChanged(selectedImages.size)
        }
    }

    private fun removeSelected(image: Image) {
        selectedImages.remove(image)
        if (selectionListener != null) {
            selectionListener!!.onSelectionChanged(selectedImages.size)
        }
    }

    fun clearSelection() {
        // New lists are assigned rather than emptied, so a list obtained earlier from
        // getSelectedImages keeps its old contents.
        selectedImages = ArrayList()
        selectedPositions = ArrayList()
        if (selectionListener != null) {
            selectionListener!!.onSelectionChanged(selectedImages.size)
        }
        notifyDataSetChanged()
    }

    /**
     * Same effect as clearSelection: both lists are emptied, the listener is told 0 and all rows
     * are redrawn.
     */
    fun resetSelection() {
        selectedImages = ArrayList()
        selectedPositions = ArrayList()
        if (selectionListener != null) {
            selectionListener!!.onSelectionChanged(selectedImages.size)
        }
        notifyDataSetChanged()
    }

    fun selectAll() {
        for (i in dataList.indices) {
            // What is ticked already stays counted once.
            if (selectedPositions.contains(i)) continue
            selectedPositions.add(i)
            // Images are taken by index. With three items and only position 1 ticked, positions 0
            // and 2 are added and the count reported is 3.
            selectedImages.add(dataList[i])
        }
        if (selectionListener != null) {
            selectionListener!!.onSelectionChanged(selectedImages.size)
        }
        notifyDataSetChanged()
    }

    fun getSelectedImages(): List<Image> {
        // Returns the live list, so later toggles show up in it until a clear or reset swaps in a
        // new one.
        return selectedImages
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as AlbumHolder
        val image = dataList[position]
        val imageView = holder.image
        // Using the view's current drawable as the placeholder keeps a recycled row showing its
        // previous picture until the new one loads.
        Glide.with(imageView.context).load(if (useUri) image.uri else image.path)
            .apply(RequestOptions().centerCrop().placeholder(imageView.drawable).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
            .into(imageView)
        imageView.setOnClickListener { v: View? ->
            if (itemClickListener != null) {
                // The position is read when the image is tapped, not when the row is bound, so it
                // follows later moves of the row.
                itemClickListener!!.onItemClick(image, holder.adapterPosition)
            }
        }
        val box = holder.checkBox
        // Detached before isChecked is set, because otherwise restoring a recycled row's state
        // would fire the old listener and add or remove an image.
        box.setOnCheckedChangeListener(null)
        box.tag = holder.adapterPosition
        box.isChecked = selectedPositions.contains(holder.adapterPosition)
        box.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (selectedImages.contains(image)) {
                removeSelected(image)
            } else {
                addSelected(image)
            }
            if (box.isChecked) {
                selectedPositions.add(holder.adapterPosition)
            } else {
                selectedPositions.remove(holder.adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_album_clean, parent, false)
        return AlbumHolder(view)
    }

    private inner class AlbumHolder
    internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView
        val checkBox: RoundCheckBox

        init {
            image = itemView.findViewById(R.id.iv_item_album)
            checkBox = itemView.findViewById(R.id.cb_item)
        }
    }

    interface ItemClickListener {
        fun onItemClick(image: Image, position: Int)
    }
}
