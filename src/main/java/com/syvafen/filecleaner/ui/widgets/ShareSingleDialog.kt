/*
 * A bottom sheet dialog that renders a share card and sends it as an image to WeChat friends or
 * WeChat Moments through ShareSDK. The card holds the supplied bitmap, a QR code built from the
 * current user's id, and optional avatar, title, content and tips set through the setters. Each
 * share action snapshots the fl_container view into a bitmap and attaches it to share parameters.
 * If the client is installed, the share is handed to the lazily fetched platform. On successful
 * completion the dialog notifies the completion listener, recycles the snapshot and closes.
 * Callers can register one OK listener and one completion listener. Setters that act on views
 * should be called after construction, since the views exist only once the init block has run.
 */
package com.syvafen.filecleaner.ui.widgets

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.text.Spanned
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.bumptech.glide.Glide
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.utils.QrCodeUtils
import com.syvafen.filecleaner.utils.ToastUtils
import image.GifLoader
import java.util.HashMap

/**
 * imgBitmap is shown as the card background. addBottomPadding adds 300 px of bottom padding under
 * that image.
 */
class ShareSingleDialog(context: Context, val imgBitmap: Bitmap, addBottomPadding: Boolean) :
    Dialog(context, R.style.dialog) {
    /**
     * The platforms are fetched on first use, so ShareSDK must be initialised before a share
     * button is tapped.
     */
    private val wechat by lazy {
        ShareSDK.getPlatform(Wechat.NAME)
    }
    private val wechatMoments by lazy { ShareSDK.getPlatform(WechatMoments.NAME) }
    private var mOnShareOKListener: OnShareOKListener? = null

    private var mOnShareCompleteListener: OnShareCompleteListener? = null

    interface OnShareCompleteListener {
        fun onShareComplete()
    }

    interface OnShareOKListener {
        fun onShareOk()
    }

    private val llDialogShareWx: LinearLayout
    private val llDialogShareQq: LinearLayout
    private val tvDialogShareNext: TextView
    private val tvDialogShareTips: TextView

    init {
        setContentView(R.layout.dialog_single_share)
        window?.let {
            val layoutParams = it.attributes
            layoutParams.gravity = Gravity.BOTTOM
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.windowAnimations = R.style.DialogAnimBottom
            it.attributes = layoutParams
        }

        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Consumes the back key so the dialog stays up. The only ways to close it are the next
        // button or a completed share.
        setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        llDialogShareWx = findViewById<LinearLayout>(R.id.llDialogShareWx)
        llDialogShareQq = findViewById<LinearLayout>(R.id.llDialogShareQq)
        tvDialogShareNext = findViewById<TextView>(R.id.tvDialogShareNext)
        tvDialogShareTips = findViewById<TextView>(R.id.tvDialogShareTips)
        val imgBg = findViewById<ImageView>(R.id.item_iv_bg)
        if (addBottomPadding) {
            imgBg.setPadding(0, 0, 0, 300)
        }
        Glide.with(context).load(imgBitmap).into(imgBg);
        //分享二维码
        val qrBitmap =
            QrCodeUtils.createQrCodeBitmap(
                "https://api.share-host.example/camera-api/wxShare/toShare?shareId=" + UserManager.getInstance()
                    .getUserId(),
                50
            )
        findViewById<ImageView>(R.id.item_iv_qrcode).setImageBitmap(qrBitmap)

        llDialogShareWx.setOnClickListener {
            shareWechat()
        }

        // This entry sends to WeChat Moments, not to the friends platform.
        llDialogShareQq.setOnClickListener {
            shareWechatFavoite()
        }

        tvDialogShareNext.setOnClickListener {
            dismiss()
        }
    }

    /**
     * The snapshot comes from the view's drawing cache, so the share captures the card exactly as
     * currently laid out, including any setter changes. onShareOk fires before share() is called,
     * so it signals an attempt rather than success. onError and onCancel are empty, which leaves
     * the dialog open for another try. Without an installed valid client, only a toast is shown
     * and no listener is called.
     */
    private fun shareWechat() {
        val imageview = findViewById<View>(R.id.fl_container)
        imageview.isDrawingCacheEnabled = true
        imageview.drawingCacheQuality = 1024 * 1024
        imageview.buildDrawingCache()
        val bitmap = imageview.drawingCache
        val sp = Platform.ShareParams()
        sp.shareType = Platform.SHARE_IMAGE
        sp.imageData = bitmap
        if (wechat.isClientValid) {
            wechat.platformActionListener = object : PlatformActionListener {
                override fun onComplete(arg0: Platform, arg1: Int, arg2: HashMap<String, Any>) {
                    mOnShareCompleteListener?.onShareComplete()
                    bitmap.recycle()
                    dismiss()
                }

                override fun onError(arg0: Platform, arg1: Int, arg2: Throwable) {

                }

                override fun onCancel(arg0: Platform, arg1: Int) {
                }
            }
            mOnShareOKListener?.onShareOk()
            wechat.share(sp)
        } else {
            ToastUtils.showShortToast(context, "请先安装微信")
        }
    }

    /**
     * Follows the same capture, notify, share and completion flow as shareWechat, but targets the
     * WeChat Moments platform.
     */
    private fun shareWechatFavoite() {
        val view = findViewById<View>(R.id.fl_container)
        view.isDrawingCacheEnabled = true
        view.drawingCacheQuality = 1024 * 1024
        view.buildDrawingCache()
        val bitmap = view.drawingCache
        val sp = Platform.ShareParams()
        sp.shareType = Platform.SHARE_IMAGE
        sp.imageData = bitmap
        if (wechatMoments.isClientValid) {
            wechatMoments.platformActionListener = object : PlatformActionListener {
                override fun onComplete(arg0: Platform, arg1: Int, arg2: HashMap<String, Any>) {
                    mOnShareCompleteListener?.onShareComplete()
                    bitmap.recycle()
                    dismiss()
                }

                override fun onError(arg0: Platform, arg1: Int, arg2: Throwable) {

                }

                override fun onCancel(arg0: Platform, arg1: Int) {
                }
            }
            mOnShareOKListener?.onShareOk()
            wechatMoments.share(sp)
        } else {
            ToastUtils.showShortToast(context, "请先安装微信")
        }
    }

    /**
     * Only one completion listener is held. A second call replaces the first.
     */
    fun setOnShareCompleteListener(onShareCompleteListener: OnShareCompleteListener) {
        mOnShareCompleteListener = onShareCompleteListener
    }

    fun setOnShareOKListener(onShareOKListener: OnShareOKListener) {
        mOnShareOKListener = onShareOKListener
    }

    /**
     * Both null and empty strings fall back to the ic_my_avat resource. Any other value is passed
     * to GifLoader together with the ic_avatar resource.
     */
    fun setShareAvatar(avatar: String?) {
        val imgAvatar = findViewById<ImageView>(R.id.item_iv_avatar)
        if (TextUtils.isEmpty(avatar)) {
            imgAvatar.setImageResource(R.mipmap.ic_my_avat)
        } else {
            GifLoader.loadImage(context, avatar, imgAvatar, R.mipmap.ic_avatar, R.mipmap.ic_avatar)
        }
    }

    fun setShareContent(content: String) {
        findViewById<TextView>(R.id.item_tv_info).setText(content)

    }

    fun setShareContent(content: Spanned) {
        findViewById<TextView>(R.id.item_tv_info).setText(content)

    }

    /**
     * A null or empty tips string leaves the tips view's visibility and text as they already were.
     */
    fun setShareTips(tips: String) {
        if (!TextUtils.isEmpty(tips)) {
            tvDialogShareTips.setVisibility(View.VISIBLE)
            tvDialogShareTips.setText(tips);
        }
    }

    fun setShareTitle(title: String) {
        findViewById<TextView>(R.id.item_tv_name).setText(title)
    }

    /**
     * True hides the friends share entry, leaving only the Moments entry. False does nothing, so
     * it does not re-show an entry hidden by an earlier call.
     */
    fun setShareWithNoWechatFavoiter(shareWithNoWechatFavoiter: Boolean) {
        if (shareWithNoWechatFavoiter) {
            llDialogShareWx.setVisibility(View.GONE);
        }
    }
}
