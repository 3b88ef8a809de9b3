/*
 * Previews a local video whose path comes from the "LOCAL_FILE_PATH" argument and, for VIP users,
 * compresses it into a new MP4 in the public Movies folder, optionally deleting the source
 * afterwards. Both action buttons check VIP status first and open VipActivity instead when it is
 * missing. compressVideo drives the progress dialog from the compressor's listener callbacks. When
 * compression finishes, it sets VedioCompressActivity's pending tab-switch flag and closes this
 * screen after a short delay.
 */
package com.syvafen.filecleaner.ui.activitys

import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View

import cn.jzvd.Jzvd

import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity
import com.syvafen.filecleaner.ui.widgets.CustomProgressDialog
import com.syvafen.filecleaner.utils.DensityUtils
import com.syvafen.filecleaner.utils.SpanUtils

import compress.VideoCompressor

import kotlinx.android.synthetic.main.activity_vedio_coming.*

import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random

class VedioComingActivity : BaseActivity(), View.OnClickListener {
    /**
     * Source video path, used both as the player source and as the file deleted after a successful
     * compress-and-delete; it stays empty when no bundle is given or the key is absent.
     */
    private var localFilePath = ""
    private var progressDialog: CustomProgressDialog? = null
    /**
     * Output folder for compressed files, resolved once when the activity object is constructed.
     */
    private val moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).absolutePath

    override fun getLayoutId(): Int = R.layout.activity_vedio_coming

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        bundle?.let {
            localFilePath = it.getString("LOCAL_FILE_PATH", "")
        }
    }

    override fun hasTitleBar(): Boolean = false

    override fun initView() {
        initViews()
        setClickListeners()
    }

    override fun onBackPressed() {
        // When Jzvd.backPress() returns true, the back press is consumed and the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Stops and releases any video player whenever the screen leaves the foreground, so
        // playback does not continue after leaving.
        Jzvd.releaseAllVideos()
    }

    private fun setClickListeners() {
        iv_left_icon.setOnClickListener(this)
        tv_vedio_coming_left.setOnClickListener(this)
        tv_vedio_coming_right.setOnClickListener(this)
    }

    private fun initViews() {
        tv_title.text = "准备压缩"
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)

        // The highlighted figure is a random integer from 60 to 79 (nextInt(20) yields 0..19, plus
        // 60), drawn once per initViews call and not computed from the video.
        val spanUtils = SpanUtils()
        tv_vedio_coming_title.text =
                spanUtils.append("预计可压缩")
                        .append(" ${Random().nextInt(20) + 60} ")
                        .setFontSize(DensityUtils.dp2px(30))
                        .setForegroundColor(resources.getColor(R.color.main_mints))
                        .append("%")
                        .setForegroundColor(resources.getColor(R.color.main_mints))
                        .create()

        progressDialog = CustomProgressDialog(this)

        // The player receives localFilePath as stored, so an empty path still reaches setUp.
        jzvdStd.setUp(localFilePath, "本地视频")
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_left_icon -> finish()
            // Left button compresses and keeps the source; the right button below does the same
            // and then deletes the source. A non-VIP user only gets VipActivity and nothing is
            // compressed.
            R.id.tv_vedio_coming_left -> {
                if (!com.syvafen.filecleaner.manager.UserManager.getInstance().isVip) {
                    openActivity(VipActivity::class.java)
                    return
                }
                
                compressVideo(false)
            }
            R.id.tv_vedio_coming_right -> {
                if (!com.syvafen.filecleaner.manager.UserManager.getInstance().isVip) {
                    openActivity(VipActivity::class.java)
                    return
                }
                
                compressVideo(true)
            }
        }
    }

    private fun compressVideo(shouldDelete: Boolean) {
        // Output names take the current time to the second, giving names of the form
        // VIDEOSIMMER_yyyyMMdd_HHmmss.mp4.
        val timeFormat: DateFormat = SimpleDateFormat("yyyyMMdd_HHmmss")
        val videoFilePath =
                moviesDir + File.separator + "VIDEOSIMMER_" + timeFormat.format(Date()) + ".mp4"
        VideoCompressor.compress(
                localFilePath,
                videoFilePath,
                400,
                660,
                7920000,
                object : VideoCompressor.CompressListener {
                    override fun onStart() {
                        progressDialog?.show()
                        // Resetting to 0 keeps a reused dialog from showing the previous run's
                        // last value.
                        progressDialog?.setProgress(0)
                    }

                    override fun onFinish(isSuccess: Boolean) {
                        println("mcg --> percent=onFinish")
                        progressDialog?.dismiss()
                        // Only a finished copy may replace the source.
                        if (shouldDelete && isSuccess) {
                            deleteLocalFile(localFilePath)
                        }
                        showToast(if (isSuccess) "压缩完成" else "压缩失败")
                        // Set after both success and failure, so VedioCompressActivity switches to
                        // its second tab the next time its onResume runs.
                        VedioCompressActivity.setTabSwitchPending(true)
                        // finish runs 400 ms later on the main looper rather than immediately,
                        // after the toast has been requested.
                        Handler(Looper.getMainLooper())
                                .postDelayed({ this@VedioComingActivity.finish() }, 400)
                    }

                    override fun onProgress(percent: Float) {
                        // The percent is truncated toward zero, e.g. 42.9 is shown as 42.
                        progressDialog?.setProgress(percent.toInt())
                        println("mcg --> percent=$percent")
                    }
                }
        )
    }

    /**
     * Returns quietly for an empty path or a file that no longer exists; the Boolean from delete()
     * is not checked, so a failed deletion goes unreported.
     */
    private fun deleteLocalFile(filePath: String) {
        if (TextUtils.isEmpty(filePath)) {
            return
        }

        val file = File(filePath)
        if (!file.exists()) {
            return
        }

        file.delete()
    }
}
