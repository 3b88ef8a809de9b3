/*
 * Renders one task card for each string key in dataList, and every row uses type 0 and the
 * item_recy_clean layout. onBindViewHolder picks the icon, texts and a two-colour title by key:
 * CLEAN, BOOST or SAVE_ELECTRICITY. Any other key leaves the row's views as inflated, or as a
 * recycled row last set them. Taps go to onItemClickListener with the clicked view and position.
 */
package ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.utils.MemoryUtils
import com.syvafen.filecleaner.utils.SpanUtils
import config.AppStats
import ui.listener.OnItemClickListener
import kotlin.random.Random

class TaskAdapter(private val context: Context, private val dataList: List<String>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var onItemClickListener: OnItemClickListener? = null
    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The listener captures the position given at bind time, so it reports that index even if
        // the row later shifts without being rebound.
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(
                it, position
            )
        }
        val title = dataList[position]
        if (holder is TaskHolder) {
            when (title) {
                "CLEAN" -> {
                    // Titles are built with SpanUtils by appending two pieces, each followed by a
                    // red or gray colour from resources.
                    holder.titleView.text =
                        SpanUtils().append("大量文件")
                            .setForegroundColor(ContextCompat.getColor(context, R.color.red)).append("待清理")
                            .setForegroundColor(ContextCompat.getColor(context, R.color.gray)).create()
                    holder.infoView.text = "存储空间即将不足"
                    holder.actionView.text = "立即清理"
                    holder.iconView.setImageResource(R.mipmap.ic_main_clean)
                }

                "BOOST" -> {
                    // The value is read on every bind, so scrolling back to this card can show a
                    // newer figure. A result of 63 displays as 63%.
                    val percent = MemoryUtils.getUsedMemoryPercent(context)
                    holder.titleView.text = SpanUtils().append("当前内存占用")
                        .setForegroundColor(ContextCompat.getColor(context, R.color.gray)).append("${percent}%")
                        .setForegroundColor(ContextCompat.getColor(context, R.color.red)).create()
                    holder.infoView.text = "优化手机内存，加速手机"
                    holder.actionView.text = "立即加速"
                    holder.iconView.setImageResource(R.mipmap.ic_main_jiasu)
                }

                "SAVE_ELECTRICITY" -> {
                    // Zero means no count has been chosen yet. nextInt(8) gives 0 to 7, so the
                    // stored count is 1 to 8; a draw of 4 shows 5个. Because the count is kept in
                    // AppStats, it stays the same across rebinds until something sets it back to
                    // 0.
                    if (AppStats.electricityAppCount == 0) {
                        AppStats.electricityAppCount = Random.nextInt(8) + 1
                    }
                    holder.titleView.text =
                        SpanUtils().append("${AppStats.electricityAppCount}个")
                            .setForegroundColor(ContextCompat.getColor(context, R.color.red)).append("耗电应用")
                            .setForegroundColor(ContextCompat.getColor(context, R.color.gray)).create()
                    holder.infoView.text = "当前手机电量消耗较快"
                    holder.actionView.text = "立即省电"
                    holder.iconView.setImageResource(R.mipmap.ic_main_shengdian)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return when (viewType) {
            0 -> {
                val itemView = inflater.inflate(R.layout.item_recy_clean, parent, false)
                TaskHolder(itemView)
            }

            else -> {
                val itemView = inflater.inflate(R.layout.item_recy_clean, parent, false)
                TaskHolder(itemView)
            }
        }
    }

    /**
     * Looks up the four child views once when the holder is created, so binding only sets their
     * contents.
     */
    private inner class TaskHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.item_title_img)
        val titleView: TextView = itemView.findViewById(R.id.item_task_title)
        val infoView: TextView = itemView.findViewById(R.id.item_task_info)
        val actionView: TextView = itemView.findViewById(R.id.item_task_click)
    }

    companion object
}
