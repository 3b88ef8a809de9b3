/*
 * Plays one local video file whose path arrives in the launching bundle, and lets the user delete
 * it. Tapping the right-hand title text deletes the file, sets a refresh flag on
 * VedioCompressActivity and closes the screen 400 ms later; the left icon simply closes it.
 */
package com.syvafen.filecleaner.ui.activitys

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity
import java.io.File

class VedioActivity : BaseActivity(), View.OnClickListener {
    private var filePath: String = ""
    private var fileName: String = ""

    companion object {}

    override fun readArguments(args: Bundle?) {
        super.readArguments(args)
        // Missing keys leave both strings empty; a null bundle keeps the empty defaults.
        args?.let {
            filePath = it.getString("LOCAL_FILE_PATH", "")
            fileName = it.getString("LOCAL_FILE_NAME", "")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vedio
    }

    override fun initView() {
        setupViews()
        setupListeners()
    }

    private fun setupViews() {
        findViewById<TextView>(R.id.tv_title).text = "视频"
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_right).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_right).text = "删除"
        // An empty path from readArguments reaches the player unchanged.
        findViewById<JzvdStd>(R.id.jzvdStd).setUp(filePath, filePath)
    }

    private fun setupListeners() {
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    private fun deleteLocalFile(path: String?) {
        // Empty or null paths, and files that no longer exist, return without touching the file
        // system.
        if (TextUtils.isEmpty(path)) return
        val file = File(path!!)
        if (!file.exists()) return
        file.delete()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> finish()
            R.id.tv_right -> {
                deleteLocalFile(filePath)
                showToast("删除成功")
                VedioCompressActivity.setRefreshPending(true)
                // Closing is delayed by 400 ms, so the screen stays up briefly after the toast
                // appears.
                Handler(Looper.getMainLooper()).postDelayed({
                    finish()
                }, 400)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Releases every Jzvd player when the screen leaves the foreground, so playback does not
        // continue behind other screens.
        Jzvd.releaseAllVideos()
    }

    override fun onBackPressed() {
        // When the player handles the back press itself, for example by leaving full screen, the
        // activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }
}
