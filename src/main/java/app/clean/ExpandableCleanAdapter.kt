/*
 * Feeds an expandable list from a list of CleanGroup entries. Group rows show a title, total size,
 * an expand arrow and a checkbox. Child rows show an image, name, description, size and an
 * optional checkbox. Each row caches its subviews in a holder kept in the view's tag. Checkbox
 * clicks are passed to the registered listeners as positions plus the new checked state. The
 * adapter never writes that state back into the data, and every rebind resets the checkbox from
 * data.checked, so a toggle lasts only if the listener updates the model.
 */
package app.clean

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.syvafen.filecleaner.R
import image.GifLoader
import com.syvafen.filecleaner.utils.FileSizeFormatter

class ExpandableCleanAdapter constructor(
    val context: Context, private val list: List<CleanGroup>
) : BaseExpandableListAdapter() {
    /**
     * Both listeners are optional; a checkbox click made while the matching listener is null is
     * ignored.
     */
    private var groupClickListener: OnGroupCheckListener? = null
    private var childClickListener: OnChildCheckListener? = null

    fun setOnChildCheckListener(onChildChildClickListener: OnChildCheckListener) {
        childClickListener = onChildChildClickListener
    }

    fun setOnGroupCheckListener(onGroupChildClickListener: OnGroupCheckListener) {
        groupClickListener = onGroupChildClickListener
    }

    override fun getChild(
        groupPosition: Int, childPosition: Int
    ): Any {
        return list[groupPosition].children[childPosition]
    }

    /**
     * The id is just the child's position within its group, so it does not follow an item when the
     * list changes; hasStableIds reports this.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View? {
        val view: View
        val holder: ChildHolder
        // A recycled view is assumed to come from this method, so its tag holds a ChildHolder;
        // only new views pay for inflation and findViewById.
        if (convertView == null) {
            holder = ChildHolder()
            view = View.inflate(context, R.layout.item_clean_child, null)
            holder.imageView = view.findViewById<ImageView>(R.id.ivChildImg)
            holder.nameView = view.findViewById<TextView>(R.id.tvChildName)
            holder.tintView = view.findViewById<TextView>(R.id.tvChildInfo)
            holder.sizeView = view.findViewById<TextView>(R.id.tvChildSize)
            holder.checkBox = view.findViewById<CheckBox>(R.id.cbChild)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ChildHolder
        }
        val data = list[groupPosition].children[childPosition]
        // The context must be an Activity or this cast throws; once the activity is finishing the
        // load is skipped, and a recycled image view keeps the image it last showed.
        if (!(context as Activity).isFinishing) {
            GifLoader.loadImage(context, data.path, holder.imageView, R.mipmap.ic_file_placeholder,  R.mipmap.ic_file_placeholder)
        }
        holder.nameView.text = data.name
        holder.tintView.text = data.desc
        // A size of 0 shows blank text instead of a formatted zero.
        holder.sizeView.text = if (data.size == 0L) "" else FileSizeFormatter.formatFileSize(data.size)

        if (data.hidden) {
            holder.checkBox.visibility = View.GONE
        } else {
            holder.checkBox.visibility = View.VISIBLE
            holder.checkBox.isChecked = data.checked
            // A new listener is set on every bind so the captured positions match the row now
            // shown. The CheckBox has already toggled when onClick runs, so isChecked is the new
            // state. Setting isChecked in code above does not trigger this listener.
            holder.checkBox.setOnClickListener {
                if (childClickListener != null) {
                    childClickListener!!.onChildChecked(groupPosition, childPosition, holder.checkBox.isChecked)
                }
            }
        }

        return view
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return list[groupPosition].children.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return list[groupPosition]
    }

    override fun getGroupCount(): Int {
        return list.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(
        groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?
    ): View {
        val view: View
        val holder: GroupHolder
        if (convertView == null) {
            holder = GroupHolder()
            view = View.inflate(context, R.layout.item_clean_group, null)
            holder.titleView = view.findViewById<TextView>(R.id.tvGroupTitle)
            holder.sizeView = view.findViewById<TextView>(R.id.tvGroupSize)
            holder.arrowView = view.findViewById<ImageView>(R.id.ivGroupArrow)
            holder.checkBox = view.findViewById<CheckBox>(R.id.cbGroup)
            view.tag = holder
        } else {
            holder = convertView.tag as GroupHolder
            view = convertView
        }

        val data = list[groupPosition]
        holder.titleView.text = data.name
        // As with children, a total of 0 leaves the size text blank.
        holder.sizeView.text = if (data.totalSize == 0L) "" else FileSizeFormatter.formatFileSize(data.totalSize)
        holder.checkBox.isChecked = data.checked

        // Expanded groups show ic_arrow_off and collapsed groups show ic_arrow_on.
        if (isExpanded) {
            holder.arrowView.setImageResource(R.mipmap.ic_arrow_off)
        } else {
            holder.arrowView.setImageResource(R.mipmap.ic_arrow_on)
        }
        // The listener is rebound on each call so a recycled group row reports its current
        // groupPosition.
        holder.checkBox.setOnClickListener {
            if (groupClickListener != null) {
                groupClickListener!!.onGroupChecked(groupPosition, holder.checkBox.isChecked)
            }
        }


        return view
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Returning true lets the list deliver clicks on child rows.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Holds the lookups made once at inflation; the lateinit fields are set only in the inflate
     * branch of getGroupView.
     */
    private inner class GroupHolder {
        lateinit var titleView: TextView
        lateinit var sizeView: TextView
        lateinit var arrowView: ImageView
        lateinit var checkBox: CheckBox
    }

    private inner class ChildHolder {
        lateinit var imageView: ImageView
        lateinit var nameView: TextView
        lateinit var tintView: TextView
        lateinit var sizeView: TextView
        lateinit var checkBox: CheckBox
    }

    interface OnGroupCheckListener {
        fun onGroupChecked(groupPosition: Int, isChecked: Boolean)
    }

    interface OnChildCheckListener {
        fun onChildChecked(groupPosition: Int, childPosition: Int, isChecked: Boolean)
    }
}
