/*
 * Runs the "病毒查杀" screen as two scans in sequence. The cache scan runs first; the file scan starts
 * only when the cache scan's finish message reaches ScanHandler. Both scans run as tasks on a
 * newly created cached thread pool. The scan callbacks only post messages to ScanHandler, which
 * shows each scanned item's package name or path and acts on the finish messages. The first scan
 * waits for storage permission. At the end, non-VIP users are sent to VipActivity and VIP users to
 * NewResultActivity with "INCREASE_SAFE".
 */
package com.syvafen.filecleaner.ui.activitys

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View

import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.clean.bean.JunkItem
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity

import app.cleaner.task.CacheScanTask
import app.cleaner.task.FileScanTask

import callback.ScanCallback

import com.permissionx.guolindev.PermissionX
import util.IconCache

import kotlinx.android.synthetic.main.activity_virusclean.*

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.Executors

@SuppressLint("SetTextI18n")
class VirusCleanActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created in initView before the permission request, so it already exists by the time any scan
     * callback dereferences it with !!.
     */
    private var mainHandler: ScanHandler? = null
    private var cacheScanTask: CacheScanTask? = null
    private var fileScanTask: FileScanTask? = null
    private var isScanning = false

    /**
     * Turns each cache-scan event into a Message: progress carries one JunkItem in obj, and finish
     * carries the whole list. onProgress sleeps 100 ms on the calling thread before posting, so
     * every item adds at least 100 ms; for example, 50 items take 5 s or more.
     */
    private val cacheScanListener =
            object : ScanCallback {
                override fun onStart() {
                    mainHandler!!.obtainMessage(MSG_CACHE_SCAN_START).sendToTarget()
                }

                override fun onProgress(junkItem: JunkItem) {
                    Thread.sleep(100)
                    mainHandler!!.apply {
                        val message = obtainMessage(MSG_CACHE_SCAN_PROGRESS)
                        message.obj = junkItem
                        message.sendToTarget()
                    }
                }

                override fun onFinish(junkItemList: ArrayList<JunkItem>) {
                    mainHandler!!.apply {
                        val message = obtainMessage(MSG_CACHE_SCAN_FINISH)
                        message.obj = junkItemList
                        message.sendToTarget()
                    }
                }
            }

    /**
     * Mirrors the cache listener but posts the FILE message codes, which lets ScanHandler tell the
     * two scans apart.
     */
    private val fileScanListener =
            object : ScanCallback {
                override fun onStart() {
                    mainHandler!!.obtainMessage(MSG_FILE_SCAN_START).sendToTarget()
                }

                override fun onProgress(junkItem: JunkItem) {
                    Thread.sleep(100)
                    mainHandler!!.apply {
                        val message = obtainMessage(MSG_FILE_SCAN_PROGRESS)
                        message.obj = junkItem
                        message.sendToTarget()
                    }
                }

                override fun onFinish(junkItemList: ArrayList<JunkItem>) {
                    mainHandler!!.apply {
                        val message = obtainMessage(MSG_FILE_SCAN_FINISH)
                        message.obj = junkItemList
                        message.sendToTarget()
                    }
                }
            }

    override fun getLayoutId(): Int = R.layout.activity_virusclean
    override fun hasTitleBar(): Boolean = false
    override fun initView() {

        initHeader()

        initImageAndGif()

        initHandler()

        // Runs last, after the handler exists, because a granted request can start the scan at
        // once.
        requestStoragePermission()
    }

    private fun initHeader() {
        tv_title.text = "病毒查杀"
        tv_title.setTextColor(Color.WHITE)
        line.visibility = View.GONE
    }

    private fun initImageAndGif() {
        iv_left_icon.setOnClickListener(this)

        gv_virus.setGifResource(R.drawable.safe_check)
    }

    private fun initHandler() {
        mainHandler = ScanHandler(this)
    }

    private fun requestStoragePermission() {
        // Scanning starts only from the grant callback; on denial a tip is shown and no scan runs.
        PermissionX.init(this)
                .permissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request { allGranted, _, _ ->
                    if (allGranted) {
                        startScan()
                    } else {
                        showPermissionDeniedTip("存储")
                    }
                }
    }

    /**
     * super is not called, so back presses never close the screen; the header icon's finish() is
     * the only exit in this class.
     */
    override fun onBackPressed() {
        showToast("病毒查杀中")
    }

    private fun startScan() {
        if (!isScanning) {
            // Clears the icon cache before a new cache scan starts.
            IconCache.clear()

            cacheScanTask = CacheScanTask(this@VirusCleanActivity, cacheScanListener)
            // Each task gets its own newly created cached thread pool; the file scan does the same
            // in ScanHandler.
            cacheScanTask?.executeOnExecutor(Executors.newCachedThreadPool())
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // cancel(true) may interrupt running work, but messages already queued can still arrive;
        // handleMessage drops them once the activity is finishing.
        cacheScanTask?.cancel(true)
        fileScanTask?.cancel(true)
        cacheScanTask = null
        fileScanTask = null
    }

    /**
     * Bound to the looper of the constructing thread (the one running initView); myLooper()!!
     * throws on a thread without a looper.
     */
    inner class ScanHandler(activity: VirusCleanActivity) :
            Handler(Looper.myLooper()!!) {
        private val activityRef: WeakReference<VirusCleanActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Messages that arrive after the weak reference is cleared, or once the screen is
            // finishing, are dropped.
            val activity = activityRef.get() ?: return
            if (activity.isFinishing) return

            when (msg.what) {
                MSG_CACHE_SCAN_START -> {}

                MSG_CACHE_SCAN_PROGRESS -> {
                    // The cast relies on the progress listener having put a JunkItem into obj.
                    val junkItem = msg.obj as JunkItem
                    activity.tv_progress.text = "正在扫描 ${junkItem.packageName}"
                }

                MSG_CACHE_SCAN_FINISH -> {
                    // The finished cache list in msg.obj is not read; this message only triggers
                    // the second scan.
                    fileScanTask = FileScanTask(this@VirusCleanActivity, fileScanListener)
                    fileScanTask?.executeOnExecutor(Executors.newCachedThreadPool())
                }

                MSG_FILE_SCAN_START -> {}

                MSG_FILE_SCAN_PROGRESS -> {
                    val junkItem = msg.obj as JunkItem
                    activity.tv_progress.text = "正在扫描 ${junkItem.path}"
                }

                MSG_FILE_SCAN_FINISH -> {
                    // A non-VIP user is routed to VipActivity and never reaches the result screen.
                    if (!UserManager.getInstance().isVip) {
                        openActivity(VipActivity::class.java)
                        return
                    }

                    val bundle = Bundle()
                    bundle.putString("INCREASE_TYPE", "INCREASE_SAFE")
                    openActivity(NewResultActivity::class.java, bundle)
                }

                else -> {}
            }
        }
    }

    companion object {
        /**
         * Cache and file message codes sit in separate ranges; they only need to be distinct
         * within ScanHandler.
         */
        private const val MSG_CACHE_SCAN_START = 0x1001
        private const val MSG_CACHE_SCAN_PROGRESS = 0x1002
        private const val MSG_CACHE_SCAN_FINISH = 0x1003

        private const val MSG_FILE_SCAN_START = 0x1021
        private const val MSG_FILE_SCAN_PROGRESS = 0x1022
        private const val MSG_FILE_SCAN_FINISH = 0x1023
    }
}
