/*
 * Finds large video, audio and document files through MediaStore and shows how much storage they
 * use. initView sets up the views, fills three categories from BigFileCache and asks for storage
 * permission; granting it starts FileScanTask. The task's background pass appends matching rows to
 * videoList, audioList and documentList. Back on the main thread it moves each category from
 * scanning to finished and recomputes the storage summary. The cursor queries need resolver, which
 * onPreExecute sets, and updateScanState needs the adapter, which initView creates before the
 * permission request.
 */
package com.syvafen.filecleaner.bigfile

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentResolver
import android.os.AsyncTask
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity
import com.syvafen.filecleaner.utils.FileSizeFormatter
import app.filemanager.FileCheckUtils
import app.scan.BigFileCache
import app.scan.FileAdapter
import app.scan.FileCategory
import app.scan.FileItem
import app.scan.StorageInfoUtils
import com.permissionx.guolindev.PermissionX
import java.io.File
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.concurrent.Executors

/**
 * 大文件清理的主页面
 * 大文件清理的时候要把整个磁盘上的所有比较大的文件都统计出来，
 * 音频，视频，以及一些文档
 */

class ActivityBigFile : BaseActivity() {

    private val tag = ActivityBigFile::class.java.simpleName

    /**
     * FileScanTask.onPreExecute fills this in. The three query methods dereference it with !!, so
     * they must not run before that step.
     */
    private var resolver: ContentResolver? = null

    /**
     * Held so releaseResources can cancel a scan that is still running when the screen is
     * destroyed.
     */
    private var scanTask: FileScanTask? = null

    private var refreshTimer: Timer? = null

    // 是否已经加载完数据
    private var dataLoaded = false

    /**
     * initData replaces these with lists from BigFileCache. The query methods append to whichever
     * list object the field holds at that time, and updateScanState reads their sizes.
     */
    private var videoList  = arrayListOf<FileItem>()
    private var audioList = arrayListOf<FileItem>()
    private var documentList = arrayListOf<FileItem>()

    private lateinit var sizeText : TextView
    private lateinit var unitText : TextView
    private lateinit var otherText : TextView
    private lateinit var freeText : TextView
    private lateinit var categoryBar : CategoryBar

    private var recyclerView : RecyclerView? = null
    /**
     * The order of categories here is the row order given to FileAdapter: video, audio, document.
     */
    private var typeList = arrayListOf<FileCategory>()
    private lateinit var videoCategory : FileCategory
    private lateinit var audioCategory : FileCategory
    private lateinit var documentCategory : FileCategory
    private lateinit var adapter : FileAdapter

    /**
     * Nested rather than inner, so it holds no implicit outer reference. The activity is reached
     * only through a WeakReference, and each callback returns early once it has been collected.
     */
    @SuppressLint("StaticFieldLeak")
    class FileScanTask(activityBigFile: ActivityBigFile) : AsyncTask<Void, Void, Void>() {

        private val activityRef : WeakReference<ActivityBigFile> = WeakReference(activityBigFile)

        // 开始时间，结束时间
        private var startTime : Long = 0
        private var endTime : Long = 0

        override fun doInBackground(vararg nothing: Void?): Void? {

            // A cleared WeakReference stays cleared, so when this returns early, onPostExecute
            // will also find no activity.
            val activity = activityRef.get() ?: return null

            // Each query has its own try, so an IllegalStateException from one still lets the
            // others run. Rows added before the exception stay in their list.
            try {
                activity.queryVideoFiles()
            } catch (e: java.lang.IllegalStateException) {
            }

            try {
                activity.queryAudioFiles()
            } catch (e: java.lang.IllegalStateException) {
            }

            try {
                activity.queryDocumentFiles()
            } catch (e: java.lang.IllegalStateException) {
            }
            return null
        }

        /**
         * Runs on the main thread. Example: a scan that took 400 ms gives time = 1500 - 400 =
         * 1100, so finishing is posted 1100 ms later; a 2000 ms scan gives -500 and finishes at
         * once.
         */
        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)

            val activity = activityRef.get() ?: return

            endTime = System.currentTimeMillis()

            val diff = endTime - startTime
            // 如果时间小于1.5秒，还需要等待一下，满足最短的扫描时间
            val time = TOTAL_SCAN_TIME_MIN - diff
            if (time > 0) {
                // Handler() binds to the current thread's looper, which here is the main thread,
                // so the delayed state change also runs on the UI thread.
                Handler().postDelayed(  {
                    activity.updateScanState(STATE_FINISHED)
                  }, time)
            } else {
                activity.updateScanState(STATE_FINISHED)
            }
        }

        /**
         * Runs before doInBackground. It sets resolver, stamps startTime and puts all three
         * categories into the scanning state, in that order.
         */
        override fun onPreExecute() {
            super.onPreExecute()

            val activity = activityRef.get() ?: return

            // 获取内容解析器
            activity.resolver = activity.contentResolver

            if (activity.resolver == null) {
                return
            }

            // 记录下扫描的开始时间
            startTime = System.currentTimeMillis()
            activity.updateScanState(STATE_SCANNING)
        }
    }

    /**
     * 查询视频的方法
     */
    private fun queryVideoFiles() {
        // Rows are requested sorted by SIZE descending, so videoList receives items largest first.
        // The filters below drop rows but never reorder them.
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.SIZE,
        MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED,
        MediaStore.Video.Media.DISPLAY_NAME)

        //先按大小进行排序
        val cursor = this.resolver!!.query(uri, projection, null, null, MediaStore.Video.Media.SIZE + " desc")

        // A null cursor or an empty table leaves the list unchanged; use closes the cursor, also
        // when the loop throws.
        cursor?.use { cursor ->
            if (cursor.moveToFirst()) {
                val idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID)
                val displayNameIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)
                val dataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA)
                val sizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE)
                val  dateIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);

                // In a Kotlin do-while, continue jumps to the while condition, so every skipped
                // row still advances the cursor through moveToNext.
                do {

                    // 数据对应的路径
                    val path = cursor.getString(dataIndex)
                    // Rows whose DATA path is empty or not present on disk are dropped before any
                    // size check.
                    if (TextUtils.isEmpty(path) || !File(path).exists()) {
                        continue;
                    }

                    // 这个是获取文件的大小
                    var length = cursor.getLong(sizeIndex)

                    // 这里只处理视频文件中大于等于5m的视频
                    if (length < NEED_REMOVE_ITEM_SIZE_VIDEO) {
                        // NEED_REMOVE_ITEM_SIZE_VIDEO is 5242880 bytes, which is 5 * 1024 * 1024.
                        // A 5242879-byte video is skipped; a 5242880-byte one is kept.
                        continue
                    }

                    // 判断是否合法
                    if (!FileCheckUtils.isValidFile(this, path)) {
                        continue
                    }

                    // 获取文件id
                    val id = cursor.getString(idIndex)
                    // 获取文件名称
                    var name = cursor.getString(displayNameIndex)
                    // 获取最后一次修改的时间
                    val date = cursor.getString(dateIndex)

                    // 设置自定义的对象
                    val item = FileItem()
                    // 类型：0 视频
                    item.type = 0
                    // Type 0 marks video; audio uses 1 and documents use 2. isChecked starts
                    // false, so no item begins selected.
                    item.id = id
                    // A blank DISPLAY_NAME falls back to the last path segment; for example,
                    // /sdcard/Movies/clip.mp4 gives clip.mp4.
                    item.name = if (TextUtils.isEmpty(name)) File(path).name else name
                    item.path = path
                    item.size = length
                    item.date = date
                    item.isChecked = false

                    // This runs on FileScanTask's background thread. The adapter hears about new
                    // items only when updateScanState runs on the main thread.
                    this.videoList.add(item)
                } while (cursor.moveToNext())
            }

        }
    }

    /**
     * 查询所有audio文件的方法
     */
    private fun queryAudioFiles() {

        // Same steps as queryVideoFiles, but over the audio table and with a lower size floor.
        val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.SIZE,
        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATE_MODIFIED,
        MediaStore.Audio.Media.DISPLAY_NAME)

        val cursor = this.resolver!!.query(uri, projection, null, null, MediaStore.Audio.Media.SIZE + " desc")

        cursor?.use { cursor ->

            if (cursor.moveToFirst()) {

                val idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID)
                val displayNameIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)
                val dataIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA)
                val sizeIndex = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)
                val dateIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED)

                do {
                    // 就是文件的路径
                    val path = cursor.getString(dataIndex)

                    if (TextUtils.isEmpty(path) || !File(path).exists()) {
                        continue
                    }

                    // 文件的大小
                    val length = cursor.getLong(sizeIndex)

                    // NEED_REMOVE_ITEM_SIZE_AUDIO is 3145728 bytes, which is 3 * 1024 * 1024, so
                    // audio files of 3 MiB and up are kept.
                    if (length < NEED_REMOVE_ITEM_SIZE_AUDIO) {
                        continue
                    }

                    if (!FileCheckUtils.isValidFile(this, path)) {
                        continue
                    }

                    // 获取文件id
                    val id = cursor.getString(idIndex)
                    var name = cursor.getString(displayNameIndex)
                    val date = cursor.getString(dateIndex)

                    // 设置自定义的对象
                    val item = FileItem()
                    item.id = id
                    // 类型：1 音频
                    item.type = 1
                    item.name = if (TextUtils.isEmpty(name)) File(path).name else name
                    item.path = path
                    item.size = length
                    item.date = date
                    item.isChecked = false

                    this.audioList.add(item)

                }while (cursor.moveToNext())
            }

        }

    }

    /**
     * 查询所有的文档文件
     */
    private fun queryDocumentFiles() {
        // Queries the generic external Files table, which holds every media type. Document rows
        // are therefore picked out by path through FileCheckUtils.isDocument, not by choosing a
        // MediaStore table.
        val uri = MediaStore.Files.getContentUri("external")
        val projection = arrayOf(MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.MIME_TYPE)

        val cursor = this.resolver!!.query(uri, projection, null, null, MediaStore.Files.FileColumns.SIZE + " desc")

        cursor?.use { cursor ->

            if (cursor.moveToFirst()) {
                val idIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)
                // TITLE is read here instead of DISPLAY_NAME. Its value is passed with the path
                // through FileCheckUtils.getDisplayTitle before the blank check.
                val displayNameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE)
                val dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)
                val sizeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)
                val dateIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)

                do {

                    // 路径
                    val path = cursor.getString(dataIndex)
                    if (!FileCheckUtils.isDocument(path) || !File(path).exists()) {
                        continue
                    }

                    val length = cursor.getLong(sizeIndex)
                    // Documents use the same 5242880-byte floor as videos.
                    if (length < NEED_REMOVE_ITEM_SIZE_DOCUMENT) {
                        continue
                    }

                    if (!FileCheckUtils.isValidFile(this, path)) {
                        continue
                    }

                    val id = cursor.getString(idIndex)
                    var title = cursor.getString(displayNameIndex)
                    title = FileCheckUtils.getDisplayTitle(title, path)
                    val date = cursor.getString(dateIndex)

                    // 设置自定义的对象
                    val item = FileItem()
                    item.id = id
                    // 类型：2 文档
                    item.type = 2
                    // If getDisplayTitle still yields a blank title, the file name from the path
                    // is used.
                    item.name = if (TextUtils.isEmpty(title)) File(path).name else title
                    item.path = path
                    item.size = length
                    item.date = date
                    item.isChecked = false

                    this.documentList.add(item)
                } while (cursor.moveToNext())
            }

        }
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // 清除缓存的数据
        BigFileCache.clear()
        dataLoaded = true

        // 获取所有的数据
        videoList = BigFileCache.getScannedList()
        // The cache lists map as follows: getScannedList to video, getFileList to audio,
        // getSelectedList to document. All three are read right after BigFileCache.clear().
        audioList = BigFileCache.getFileList()
        documentList = BigFileCache.getSelectedList()

        // video
        videoCategory = FileCategory()
        videoCategory.name = getString(R.string.Video)
        videoCategory.advice = getString(R.string.video_advice)
        videoCategory.iconRes = R.mipmap.icon_type_video
        videoCategory.files = videoList
        // Type 1 means nothing to clean (see updateScanState). Each category shows that state
        // until the scan starts and sets it to 0.
        videoCategory.type = 1

        audioCategory = FileCategory()
        audioCategory.name = getString(R.string.Audio)
        audioCategory.advice = getString(R.string.audio_advice)
        audioCategory.iconRes = R.mipmap.icon_type_audio
        audioCategory.files = audioList
        audioCategory.type = 1

        documentCategory = FileCategory()
        documentCategory.name = getString(R.string.Document)
        documentCategory.advice = getString(R.string.document_advice)
        documentCategory.iconRes = R.mipmap.icon_type_document
        documentCategory.files = this.documentList
        documentCategory.type = 1

        // 分类的内容
        typeList = arrayListOf<FileCategory>()
        // initView builds FileAdapter over this list, so the categories must be added before that
        // call.
        typeList.add(this.videoCategory)
        typeList.add(this.audioCategory)
        typeList.add(this.documentCategory)
    }

    /**
     * 初始化页面视图
     */
    private fun initViews() {
        val layoutHeader = findViewById<View>(R.id.toolbar)
        layoutHeader.setBackgroundColor(resources.getColor(R.color.applock_bg_green))
        findViewById<View>(R.id.line).visibility = View.GONE

        // -0x1 is 0xFFFFFFFF as a signed Int, which is opaque white.
        findViewById<TextView>(R.id.title).setTextColor(-0x1)
        findViewById<TextView>(R.id.title).setText(R.string.big_file_clean)
        val back = findViewById<ImageView>(R.id.bt_back)
        back.visibility = View.VISIBLE
        back.setOnClickListener(View.OnClickListener() {
            this.onBackClicked(it)
        })

        back.setImageResource(R.mipmap.ic_arrow_back_white)

        this.sizeText = findViewById(R.id.size_big)
        this.unitText = findViewById(R.id.size_unit)
        this.otherText = findViewById(R.id.text_other)
        this.freeText = findViewById(R.id.text_free)
        // updateStorageSummary fills categoryBar once a scan has finished.
        this.categoryBar = findViewById(R.id.category_bar)
        this.recyclerView = findViewById<RecyclerView>(R.id.recyclerView)

    }

    /**
     * 更新容量的数据信息
     */
    private fun updateStorageSummary() {
        // info supplies the totalSize and freeSize used for the other and free figures below.
        var info = StorageInfoUtils.getStorageInfo(this)

        var bigFileSize: Long = 0

        // 统计所有分类的所有文件的大小
        for (i in 0 until typeList.size) {
            val category = typeList.get(i)
            val categoryItems = category.files
            var sizes = arrayListOf<FileItem>()

            // Items are copied into a fresh list before summing, so the inner loop walks a
            // snapshot of category.files.
            sizes.addAll(categoryItems)

            for (item in sizes) {
                bigFileSize += item.size
            }

        }

        // 其他的容量
        val otherSize = info.totalSize - info.freeSize - bigFileSize
        // 变成数组的格式
        val splitStr = FileSizeFormatter.formatFileSize(bigFileSize).split(Regex(" "))
        // The formatFileSize output is split on a space into number and unit for the two text
        // views. splitStr[1] exists only if the formatted text contains a space.
        val bigFileSizeDesp = splitStr[0]
        val bigFileUnitDesp = splitStr[1]
        // otherSize is used storage minus the big files. With totalSize 64 GB, freeSize 20 GB and
        // bigFileSize 4 GB, it is 64 - 20 - 4 = 40 GB.
        val otherSizeDesp = FileSizeFormatter.formatFileSize(otherSize)
        val freeSizeDesp = FileSizeFormatter.formatFileSize(info.freeSize)
        val totalSizeDesp= FileSizeFormatter.formatFileSize(info.totalSize);

        this.sizeText.text = bigFileSizeDesp
        this.unitText.text = bigFileUnitDesp
        // single_result is filled with a part and the total, for the other and free lines alike.
        this.otherText.text = getString(R.string.single_result, otherSizeDesp, totalSizeDesp)
        this.freeText.text = getString(R.string.single_result, freeSizeDesp, totalSizeDesp)

        // 两个颜色
        val colors = intArrayOf(R.color.square_yellow,R.color.square_green)
        // Two bar segments are added in color order, yellow then green. setCategoryValue below
        // fills index 0 with bigFileSize and index 1 with otherSize, in that same order.
        for (i in colors) {
            this.categoryBar.addCategory(i)
        }

        // setFullValue receives totalSize before the two segment values are set, and refresh is
        // called only after all three are in place.
        this.categoryBar.setFullValue(info.totalSize)
        this.categoryBar.setCategoryValue(0, bigFileSize)
        this.categoryBar.setCategoryValue(1, otherSize)
        this.categoryBar.refresh()

    }

    /**
     * 根据扫描的状态来判断是否需要更新分类的状态
     */
    private fun updateScanState(state : Int) {

        // 分类状态：0 扫描中，1 无需清理，2 有可清理的文件
        when(state) {
           // STATE_SCANNING only sets type codes; list sizes and the storage summary wait for
           // STATE_FINISHED.
           STATE_SCANNING -> {
               // 正在扫描中设置三个分类为扫描中
               this.videoCategory.type = 0
               this.audioCategory.type = 0
               this.documentCategory.type = 0
           }
            STATE_FINISHED -> {

                // 获取扫描的时候每个分类对应的大小
                val videoSize = this.videoList.size
                val audioSize = this.audioList.size
                val documentSize = this.documentList.size

                // 判断每个分类对应的数据大小是否需要垃圾要清理
                if (this.videoCategory != null) {
                    this.videoCategory.type = if (videoSize > 0) 2 else 1
                }
                if (this.audioCategory != null) {
                    this.audioCategory.type = if (audioSize > 0) 2 else 1
                }

                if (this.documentCategory != null) {
                    this.documentCategory.type = if (documentSize > 0) 2 else 1
                }

                // 每个分类的size已经有了，需要刷新一把容量信息
                this.updateStorageSummary()
            }
        }


        // 每次修改完则刷新一把
        this.adapter.notifyDataSetChanged()

    }

    /**
     * 释放的方法
     */
    private fun releaseResources() {
        // cancel(true) allows the worker thread to be interrupted. The isCancelled check skips a
        // second cancel, and the field is cleared either way.
        if (this.scanTask != null && !this.scanTask!!.isCancelled) {
            this.scanTask!!.cancel(true)
        }
        this.scanTask = null

        this.refreshTimer?.cancel()
        this.refreshTimer = null

        // BigFileCache is cleared here, just as at the start of initData.
        BigFileCache.clear()
    }

    private fun onBackClicked(view: View) {
        onBackPressed()
    }

    private fun onPermissionResult(z: Boolean, list: List<String>, list2: List<String>) {
        // On grant the scan starts. Otherwise only the denial tip is shown, and the categories
        // keep the type 1 set in initData.
        if (z) {
            //权限已获取，开始扫描
            startScan();
            return;
        }
        showPermissionDeniedTip("存储");
    }

    private fun startScan() {
        this.scanTask = FileScanTask(this)
        // A new cached thread pool is created for each scan and passed straight to
        // executeOnExecutor. The scan therefore does not queue behind other AsyncTasks on the
        // default serial executor.
        this.scanTask!!.executeOnExecutor(Executors.newCachedThreadPool())
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_big_file
    }

    /**
     * Order matters: views first, then data, then the adapter over typeList, and the permission
     * request last. Granting permission starts the scan, whose callbacks touch the adapter and the
     * categories.
     */
    override fun initView() {

        // 初始化控件的内容
        this.initViews()

        // 初始化数据，包括数据源的初始化
        this.initData()

        //初始化adapter
        this.adapter = FileAdapter(this@ActivityBigFile, typeList)

        this.recyclerView?.layoutManager = LinearLayoutManager(this)
        this.recyclerView?.adapter = this.adapter

        // Requests WRITE_EXTERNAL_STORAGE through PermissionX. The callback gets the grant flag
        // plus the allowed and denied lists, which are forwarded unchanged to onPermissionResult.
        PermissionX.init(this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).request { isAllow, allowedList, deniedList ->
            this.onPermissionResult(isAllow, allowedList, deniedList)
        }
    }

    override fun hasTitleBar(): Boolean {
        return true
    }

    /**
     * super.onDestroy runs first; then the scan task is cancelled and the cache is cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.releaseResources()
    }

    companion object {
        // 扫描的状态
        private const val STATE_SCANNING = 1
        private const val STATE_FINISHED = 2

        // 最短的扫描时间（毫秒）
        private const val TOTAL_SCAN_TIME_MIN = 1500L

        // 各分类中需要统计的最小文件大小
        private const val NEED_REMOVE_ITEM_SIZE_VIDEO = 5242880L
        private const val NEED_REMOVE_ITEM_SIZE_AUDIO = 3145728L
        private const val NEED_REMOVE_ITEM_SIZE_DOCUMENT = 5242880L
    }

}
