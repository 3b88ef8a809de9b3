/*
 * Lists all images of the folders AlbumManager returns in a three-column grid and lets the user
 * select and delete them. The images list is handed to the adapter, and loadAlbums and the delete
 * handler change it and then call notifyDataSetChanged. initView runs initHeader first, which
 * shows the loading view and attaches the adapter and its listeners, and only then starts loading.
 * Selection changes come back through onSelectionChanged to relabel the delete button, and tapping
 * an image opens a preview.
 */
package com.syvafen.filecleaner.ui.activitys.clean

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.AlbumManager
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.mvp.model.Folder
import com.syvafen.filecleaner.mvp.model.Image
import com.syvafen.filecleaner.ui.activitys.PreviewActivity
import com.syvafen.filecleaner.ui.activitys.VipActivity
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity
import com.syvafen.filecleaner.ui.widgets.CleanLoadingView
import app.scan.StorageInfoUtils
import com.syvafen.filecleaner.utils.FileSizeFormatter
import ui.adapter.AlbumAdapter
import java.io.File

class AlbumCleanActivity : BaseActivity(), AlbumAdapter.SelectionListener ,AlbumAdapter.ItemClickListener{

    private val images:ArrayList<Image> = ArrayList()
    private val adapter = AlbumAdapter(context, images)

    private val moviesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).absolutePath
    /**
     * Records whether the header toggle last selected all. It flips on each tap and decides both
     * the toggle text and the title.
     */
    private var allSelected  = false

    override fun getLayoutId(): Int {
        return R.layout.activity_album_clean
    }

    override fun initView() {
        initHeader()
        loadAlbums()
    }

    private fun initRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview_album)
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = adapter
        adapter.selectionListener = this
        adapter.itemClickListener = this
    }

    /**
     * The tapped Image goes in as a Parcelable under "image", so Image has to stay Parcelable for
     * the preview to receive it.
     */
    override fun onItemClick(image: Image, position: Int) {
        val bundle = Bundle()
        bundle.putParcelable("image", image)
        openActivity(PreviewActivity::class.java, bundle)
    }

    /**
     * The loading view is hidden as the screen goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<CleanLoadingView>(R.id.clv_loading).hideLoading()
    }

    override fun onSelectionChanged(count: Int) {
        updateDeleteButton(count)
    }


    fun loadAlbums(){

        AlbumManager.loadFolders(this,object : AlbumManager.AlbumCallback{
            // A null folder list adds nothing but still ends the loading view. Each call appends
            // to images, so a second load would list every image twice. The adapter notification
            // and the loading change are posted with runOnUiThread so they touch views on the main
            // thread.
            override fun onAlbumsLoaded(folders: ArrayList<Folder>?) {
                folders?.apply {
                    for(i in 0 until this.size){
                        images.addAll(this[i].images)
                    }
                }

                runOnUiThread {
                    adapter.notifyDataSetChanged()
                    findViewById<CleanLoadingView>(R.id.clv_loading).delayLoading()
                }
            }

        })

    }

    fun initHeader(){
        findViewById<ImageView>(R.id.iv_left_icon).run {
            visibility = View.VISIBLE
            setImageResource(R.mipmap.ic_arrow_back_white)
            setOnClickListener {
                onBackPressed()
            }
        }

        findViewById<ConstraintLayout>(R.id.headerContainer).run {
            setBackgroundResource(R.color.main_mints)
        }

        findViewById<TextView>(R.id.tv_right).run {
            visibility = View.VISIBLE
        }

        findViewById<View>(R.id.line).run {
            visibility = View.GONE
        }

        findViewById<TextView>(R.id.tv_title).run {
            text = getString(R.string.album_clean)
            setTextColor(resources.getColor(R.color.white))
        }

        findViewById<TextView>(R.id.tv_right).run {
            setTextColor(resources.getColor(R.color.white))
            text = getString(R.string.full_choice)
            setOnClickListener {
                // Selecting all writes the selected count into the title, for example "已选中12项" for
                // twelve images. Clearing puts the album title back.
                if (!allSelected) {
                    adapter.selectAll()
                    findViewById<TextView>(R.id.tv_right).text = getString(R.string.cancel_full_choice)
                    this@AlbumCleanActivity.findViewById<TextView>(R.id.tv_title).text = "已选中${adapter.getSelectedImages().size}项"
                } else {
                    adapter.clearSelection()
                    findViewById<TextView>(R.id.tv_right).text = getString(R.string.full_choice)
                    this@AlbumCleanActivity.findViewById<TextView>(R.id.tv_title).text = getString(R.string.album_clean)
                }
                allSelected = !allSelected
            }
        }

        findViewById<CleanLoadingView>(R.id.clv_loading).showLoading(5)

        initRecyclerView()

        findViewById<AppCompatButton>(R.id.btn_clean).setOnClickListener {
            // Deleting needs VIP: other users are sent to VipActivity and nothing is removed. An
            // empty selection does nothing.
            if(!UserManager.getInstance().isVip){
                openActivity(VipActivity::class.java)
                return@setOnClickListener
            }

            val selectedImages = adapter.getSelectedImages()
            if (selectedImages.isEmpty()) {
                return@setOnClickListener
            }
            // Each selected file is deleted through StorageInfoUtils and its path is reported to
            // the media scanner. Afterwards the same images leave the shared list, and the
            // selection is reset before the grid redraws.
            for (image in selectedImages) {
                StorageInfoUtils.deleteFile(this, image.path)
                notifyMediaScanner(image.path)
            }
            images.removeAll(selectedImages)
            adapter.resetSelection()
            adapter.notifyDataSetChanged()
        }
    }


    private fun notifyMediaScanner(path: String) {
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val uri: Uri = Uri.fromFile(File(path))
        intent.setData(uri)
        this.sendBroadcast(intent)
    }

    /**
     * count only picks the branch; the size is summed again from the adapter's current selection.
     * For example, two images of 1,048,576 and 524,288 bytes give 1,572,864, which
     * FileSizeFormatter turns into the label. With nothing selected the button gets the unselected
     * drawable and a fixed zero label.
     */
    private fun updateDeleteButton(count: Int) {
        if (count > 0) {
            findViewById<AppCompatButton>(R.id.btn_clean).background = ContextCompat.getDrawable(this,R.drawable.btn_clean_selected)
            var totalSize: Long = 0
            for (image in adapter.getSelectedImages()) {
                totalSize += image.size
            }
            val formattedSize: String = FileSizeFormatter.formatFileSize(totalSize)
            findViewById<AppCompatButton>(R.id.btn_clean).text = "删除($formattedSize)"
        } else {
            findViewById<AppCompatButton>(R.id.btn_clean).background = ContextCompat.getDrawable(this,R.drawable.btn_clean_unselected)
            findViewById<AppCompatButton>(R.id.btn_clean).text = "删除(0KB)"
        }
    }

    override fun hasTitleBar(): Boolean {
      return false
    }
}
