/*
 * Lists order records in a RecyclerView and falls back to a single placeholder row when there are
 * none. getItemCount and getItemViewType both switch on whether records is empty, and
 * onCreateViewHolder inflates the matching layout. Binding fills only record rows. A tap on a
 * row's copy label goes to the registered OnItemViewClickListener with that label and the row
 * position.
 */
package ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.mvp.model.OrderRecordBean

import listener.OnItemViewClickListener

/**
 * 订单记录的Adapter
 */
class OrderRecordAdapter(
    private val context: Context,
    private val records: List<OrderRecordBean.RecordsBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: OnItemViewClickListener? = null

    inner class RecordHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.tv_orderrecord_name)
        val dateView: TextView = view.findViewById(R.id.tv_orderrecord_date)
        val moneyView: TextView = view.findViewById(R.id.tv_orderrecord_money)
        val orderNoView: TextView = view.findViewById(R.id.tv_orderrecord_no)
        val copyView: TextView = view.findViewById(R.id.tv_orderrecord_copy)
    }

    inner class EmptyHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * An empty list still reports one row so the empty layout can be shown; otherwise there is one
     * row per record.
     */
    override fun getItemCount(): Int {
        return if (records.isEmpty()) {
            1
        } else {
            records.size
        }
    }

    /**
     * The type ignores position: either every row is the empty placeholder or every row is a
     * record.
     */
    override fun getItemViewType(position: Int): Int {
        return if (records.isEmpty()) {
            TYPE_EMPTY
        } else {
            TYPE_RECORD
        }
    }


    override fun onBindViewHolder(hd: RecyclerView.ViewHolder, pos: Int) {
        // The placeholder row has nothing to fill.
        if (hd is EmptyHolder) return
        val recordHolder = hd as RecordHolder
        val recordsBean = records[pos]
        // pos is captured when the row is bound; the listener stays null until setOnRecordListener
        // is called, so earlier taps do nothing.
        recordHolder.copyView.setOnClickListener{
            listener?.onItemViewClick(recordHolder.copyView, pos)
        }

        recordHolder.nameView.text = recordsBean.title
        // The payment time, the amount (with a yuan sign) and the order number each get a fixed
        // text label in front of them here in code.
        recordHolder.dateView.text = "付款时间:" + recordsBean.time
        recordHolder.moneyView.text = "￥" + recordsBean.balance
        recordHolder.orderNoView.text = "订单编号:" + recordsBean.orderid

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflates with the parent's context, not the context passed to the constructor.
        if (viewType == TYPE_EMPTY) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_empty_cash, parent, false)
            return EmptyHolder(view)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_orderrecord, parent, false)
        return RecordHolder(view)
    }

    fun setOnRecordListener(listener: OnItemViewClickListener) {
        this.listener = listener
    }

    companion object {
        private const val TYPE_EMPTY = 0
        private const val TYPE_RECORD = 1
    }
}
