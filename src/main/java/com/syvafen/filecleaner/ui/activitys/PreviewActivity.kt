/*
 * Full-screen preview of one image passed in by the caller, with pinch zoom from PhotoView and a
 * single tap that closes the screen. readArguments must supply the image before initView loads it.
 * On Android Q and later the image's uri is loaded; on older versions its file path is loaded.
 */
package com.syvafen.filecleaner.ui.activitys

import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.chrisbanes.photoview.PhotoView
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.mvp.model.Image
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity
import com.syvafen.filecleaner.utils.VersionChecker
import photoview.PhotoViewAttacher

class PreviewActivity : BaseActivity()  {
    private var image: Image? = null
    override fun hasTitleBar(): Boolean =
        false

    companion object {
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        // The cast requires a non-null "image" Parcelable in the bundle; a missing one fails here
        // rather than later in initView.
        image = bundle?.getParcelable<Image>("image") as Image
    }

    override fun getLayoutId(): Int =
        R.layout.activity_preview

    override fun initView() {
        val photoViewAttacher = PhotoViewAttacher(findViewById<PhotoView>(R.id.pv_preview))
        findViewById<PhotoView>(R.id.pv_preview).scaleType = ImageView.ScaleType.FIT_CENTER
        // Nothing is written to Glide's disk cache, and the bitmap is sized for a 720 by 1080
        // target.
        Glide.with(context).load(
            if (VersionChecker.INSTANCE.isAtLeastQ()) {
                image?.uri
            } else {
                image?.path
            }
        ).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
            .override(720, 1080).into(findViewById<PhotoView>(R.id.pv_preview))
        // update() runs after the image request is started. Taps go through onPhotoTap, which
        // ignores the view and tap position and simply goes back.
        photoViewAttacher?.update()
        // 点击图片关闭预览
        photoViewAttacher?.setOnPhotoTapListener { view, x, y -> onPhotoTap(view, x, y) }
    }

    private fun onPhotoTap(view: ImageView?, x: Float, y: Float) {
        onBackPressed()
    }


}
