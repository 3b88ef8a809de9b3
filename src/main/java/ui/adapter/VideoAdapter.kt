/*
 * Binds a list of video files to RecyclerView rows that show a thumbnail, time, path and size.
 * Each row's container sends taps to the VideoClickListener with that row's FileBean.
 * setOnVideoClickListener has to be called before any row is tapped. The listener field is
 * lateinit, so a tap without it throws UninitializedPropertyAccessException.
 */
package ui.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.mvp.model.FileBean
import com.syvafen.filecleaner.utils.FileSizeFormatter

import java.io.File

/**
 * 视频Adapter
 */
class VideoAdapter(
    val context: Context,
    private val videos : List<FileBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Looks up its views once in init, so binding only sets their contents.
     */
    private inner class VideoHolder(view: View) : RecyclerView.ViewHolder(view) {
        val timeView : TextView
        val sizeView : TextView
        val pathView : TextView
        val thumbnail : ImageView
        val container : RelativeLayout

        init {
            timeView = view.findViewById(R.id.tv_item_multi_time)
            sizeView = view.findViewById(R.id.tv_item_multi_size)
            pathView = view.findViewById(R.id.tv_item_multi_path)
            thumbnail = view.findViewById(R.id.iv_item_multi)
            container = view.findViewById(R.id.rv_item_vedio)
        }


    }

    interface VideoClickListener {
        fun onVideoItemClick(item: FileBean)
    }

    /**
     * Public and lateinit, with no null check before onItemClicked uses it.
     */
    lateinit var mOnItemClickListener: VideoClickListener

    fun setOnVideoClickListener(listener : VideoClickListener) {
        this.mOnItemClickListener = listener
    }

    override fun getItemCount(): Int {
        return videos.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        val videoHolder = holder as VideoHolder
        val fileBean = videos[pos]

        // Glide gets a file Uri built from the stored path and loads the thumbnail from that local
        // file.
        Glide.with(context)
                .load(Uri.fromFile(File(fileBean.path)))
                .into(videoHolder.thumbnail)
        videoHolder.timeView.setText(fileBean.time)
        videoHolder.pathView.setText(fileBean.path)
        videoHolder.sizeView.setText(FileSizeFormatter.formatFileSize(fileBean.size))

        // The click lambda captures this bind's fileBean; a recycled holder gets a new lambda on
        // its next bind.
        videoHolder.container.setOnClickListener{
            onItemClicked(fileBean, it)
        }
    }

    /**
     * Passes only the bean on to the listener.
     */
    private fun onItemClicked(item: FileBean, view: View) {
        mOnItemClickListener.onVideoItemClick(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_multi_vedio, parent, false)
        return VideoHolder(view)
    }
}
