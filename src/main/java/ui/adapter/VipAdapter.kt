/*
 * Shows VIP plan options in a RecyclerView. Each row has a title, an optional top label, the
 * current price and, when positive, the old price struck through. The row at selectedPosition is
 * highlighted. A row click reports its position to the listener and rebinds all rows, but the
 * highlight moves only if selectedPosition is updated, because the click handler does not change
 * it.
 */
package ui.adapter

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.mvp.model.VipBean

class VipAdapter(private val vipList: List<VipBean.ListBean>) : RecyclerView.Adapter<VipAdapter.ViewHolder>() {
    lateinit var context: Context
    @JvmField
    var selectedPosition = 0
    /**
     * setOnVipSelectedListener must be called before any row is clicked, or the lateinit access
     * throws.
     */
    lateinit var onItemClickListener: OnVipSelectedListener

    /**
     * The initial selection is the first plan with activityType 1, otherwise 0; types [0, 1, 1]
     * select index 1.
     */
    init {
        for (i in vipList.indices) {
            if (vipList[i].activityType == 1) {
                selectedPosition = i
                break
            }
        }
    }

    fun getSelectedPosition() = selectedPosition

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    fun setOnVipSelectedListener(listener: OnVipSelectedListener) {
        onItemClickListener = listener
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = vipList[position]
        holder.title.text = bean.title

        // INVISIBLE rather than GONE keeps the label's space in the row layout.
        if (TextUtils.isEmpty(bean.topTitle)) {
            holder.tvLabel.visibility = View.INVISIBLE
        } else {
            holder.tvLabel.text = bean.topTitle
            holder.tvLabel.visibility = View.VISIBLE
        }
        holder.curMoney.text = "￥" + bean.price
        // Only a positive old price is shown; otherwise the view stays hidden but keeps its space.
        if (bean.oldPrice > 0) {
            holder.money.visibility = View.VISIBLE
            holder.money.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            holder.money.text = "原价：" + bean.oldPrice
        } else {
            holder.money.visibility = View.INVISIBLE
        }

        // The captured position is the one bound now, and notifyDataSetChanged rebinds every row
        // so the highlight below is re-evaluated.
        holder.rlRoot.setOnClickListener {
            onItemClickListener.onVipSelected(position)
            notifyDataSetChanged()
        }


        if (selectedPosition == position) {
            holder.rlRoot.setBackgroundResource(R.drawable.shape_vip_adapter)
            holder.curMoney.setTextColor(ContextCompat.getColor(context, R.color.color_FF7563))
        } else {
            holder.rlRoot.setBackgroundResource(R.drawable.shape_vip_adapter_none)
            holder.curMoney.setTextColor(ContextCompat.getColor(context, R.color.color_939AA3))
        }

        holder.itemView.tag = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Context is taken here because onBindViewHolder needs it for colors, and binding always
        // follows creation of a holder.
        context = parent.context
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_rv_vip, parent, false)
        return ViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return vipList.size
    }

    inner class ViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
        val rlRoot: LinearLayout = view.findViewById(R.id.rlVipItemRoot)
        val curMoney: TextView = view.findViewById(R.id.tvVipItemCurMoney)
        val money: TextView = view.findViewById(R.id.tvVipItemMoney)
        val title: TextView = view.findViewById(R.id.tvVipItemTitle)
        val tvLabel: TextView = view.findViewById(R.id.tvVipItemLable)
    }

    interface OnVipSelectedListener {
        fun onVipSelected(position: Int)
    }
}
