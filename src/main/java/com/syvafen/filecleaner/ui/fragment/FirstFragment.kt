/*
 * Home tab screen. It has a three-page guide pager whose pages tint the header and launch cleaning
 * screens, and a set of entry tiles that open feature activities. Every launch goes through
 * checkPermissionAndOpen. That method opens the activity at once when storage access is already
 * held; otherwise it shows PermessionDialog, whose confirm button starts a PermissionX request
 * and, on Android 11 and later, a detour to the all-files-access settings page. The app bar offset
 * drives a collapse effect on the pager and the top container. HomePresenter is attached in
 * initViews and detached in onDestroy, and onResume asks it for logged-in or logged-out loading
 * only while AppStats.currentTab is 0.
 */
package com.syvafen.filecleaner.ui.fragment

import android.Manifest
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.appmanagement.CategoryAppsActivity
import com.syvafen.filecleaner.bigfile.ActivityBigFile
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.mvp.model.UserBean
import com.syvafen.filecleaner.renrivex.PicSimilarActivity
import com.syvafen.filecleaner.ui.activitys.DuplicateActivity
import com.syvafen.filecleaner.ui.activitys.JunkCleanActivity
import com.syvafen.filecleaner.ui.activitys.VedioCompressActivity
import com.syvafen.filecleaner.ui.activitys.VirusCleanActivity
import com.syvafen.filecleaner.ui.activitys.WxCleanActivity
import com.syvafen.filecleaner.ui.activitys.clean.AlbumCleanActivity
import com.syvafen.filecleaner.ui.widgets.DialogListener
import com.syvafen.filecleaner.ui.widgets.PermessionDialog
import android.animation.ArgbEvaluator
import com.syvafen.filecleaner.utils.DensityUtils

import ui.adapter.GuidePagerAdapter
import base.BaseFragment
import config.AppStats
import contract.HomeView
import fastclick.ClickUtils
import kotlinx.android.synthetic.main.fragment_main_first.*
import kotlin.math.abs
import com.permissionx.guolindev.PermissionX
import presenter.HomePresenter

// 页面 1：功能首页
class FirstFragment : BaseFragment(), HomeView, View.OnClickListener,
    GuidePagerAdapter.OnGuideActionListener {

    // 引导页布局
    var guideLayouts = intArrayOf(
        R.layout.item_guide1,
        R.layout.item_guide2,
        R.layout.item_guide3
    )
        /**
         * Its size sets the indicator count and is the modulus that folds pager positions back
         * into 0..size-1. A fourth layout would get no colour and no action, because the
         * when-branches in onGuideAction and animateBackgroundColor only cover 0 to 2.
         */
        private set
    private var guideAdapter: GuidePagerAdapter? = null

    /**
     * Held in a field so the dialog's own click listener can dismiss it; each showPermissionDialog
     * call replaces it with a new dialog.
     */
    private var permissionDialog: PermessionDialog? = null
    private val homePresenter: HomePresenter by lazy { HomePresenter() }   //懒加载首页 Presenter
    private val userManager: UserManager by lazy { UserManager.getInstance() }  //懒加载用户管理

    override fun getLayoutId() = R.layout.fragment_main_first

    override fun initViews() {
        // Paired with detachView in onDestroy.
        homePresenter.attachView(this)

        initGuideViews()
        setClickListeners()
    }

    // 绑定功能入口点击事件
    private fun setClickListeners() {
        ll_main_weixin.setOnClickListener(this)
        ll_main_repeatfile.setOnClickListener(this)
        ll_main_virus.setOnClickListener(this)
        ll_main_vediocompress.setOnClickListener(this)
        ll_main_img.setOnClickListener(this)
        ll_main_bigfile.setOnClickListener(this)
        ll_main_repeatfile2.setOnClickListener(this)
        ll_main_weixin2.setOnClickListener(this)
        ll_main_vediocompress2.setOnClickListener(this)
        ll_main_unused.setOnClickListener(this)
        ll_main_downclean.setOnClickListener(this)
    }

    // Initialize guide ViewPager
    private fun initGuideViews() {
        pageIndicatorView.setCount(guideLayouts.size)
        guideAdapter = GuidePagerAdapter(requireContext(), guideLayouts)
        vp_guide_viewpager.adapter = guideAdapter
        vp_guide_viewpager.setOnPageChangeListener(pageChangeListener)
        // Posted so the first colour animation runs after the pager is laid out, since ViewPager
        // does not call onPageSelected for the initial page 0.
        vp_guide_viewpager.post { updateHeaderColors(0) }   //初始化头部背景色
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, offset ->
            val totalScrollRange = layout.totalScrollRange
            // This value is the part of the scroll range still open. For example, with
            // totalScrollRange 300 and offset -150, fraction = (300 - 150) / 300 = 0.5, so the
            // pager is drawn at half size and half opacity.
            val absOffset = (totalScrollRange - abs(offset)).toFloat()
            val fraction = absOffset / totalScrollRange
            vp_container.scaleX = fraction
            vp_container.scaleY = fraction
            vp_container.alpha = fraction
            // The top container moves by 130dp scaled by fraction. Fully expanded (offset 0) gives
            // -dp2px(130), and fully collapsed gives 0.
            top_container.translationY = -(DensityUtils.dp2px(130) * fraction)
        })
        // Guide page taps come back through onGuideAction.
        guideAdapter?.setGuideListener(this)
    }

    override fun onGuideAction(position: Int) {
        // Positions outside 0 to 2 return early without launching anything. A chosen class still
        // has to pass the storage permission check.
        val targetActivity = when (position) {
            0 -> JunkCleanActivity::class.java   // 垃圾清理
            1 -> VirusCleanActivity::class.java  // 病毒查杀
            2 -> WxCleanActivity::class.java     // 微信清理
            else -> return
        }
        checkPermissionAndOpen(targetActivity)
    }

    /**
     * Each page change moves the indicator and re-tints the header, with the position folded by
     * the layout count.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageScrolled(i: Int, v: Float, i2: Int) {}
        override fun onPageSelected(i: Int) {
            pageIndicatorView.setSelection(i % guideLayouts.size)
            updateHeaderColors(i)
        }
    }

    // 根据页面选中动画渐变背景
    fun updateHeaderColors(position: Int) {
        // Folds any pager position into the colour table range; for example, position 4 with 3
        // layouts gives 1.
        val realPos = position % guideLayouts.size

        val header = this.header
        // header and ctl get the same target colour and duration, so the two backgrounds change in
        // step.
        animateBackgroundColor(header, realPos)

        val ctl = this.ctl
        animateBackgroundColor(ctl, realPos)
    }

    // 根据页面选中动画渐变背景
    fun animateBackgroundColor(targetView: View, position: Int) {
        // Only positions 0 to 2 have a target colour; any other value returns before an animator
        // is built.
        val endColorRes = when (position) {
            0 -> R.color.color_F61F03
            1 -> R.color.main_mints
            2 -> R.color.apk_uninstalled
            else -> return
        }

        // Each run starts from R.color.gray rather than the view's current colour, so every page
        // change passes through grey to the new tint.
        val anim = ObjectAnimator.ofInt(
            targetView,
            "backgroundColor",
            ContextCompat.getColor(requireContext(), R.color.gray),
            ContextCompat.getColor(requireContext(), endColorRes)
        )
        // Without ArgbEvaluator, ofInt would interpolate the packed ARGB integers numerically and
        // pass through unrelated colours; ArgbEvaluator blends each channel separately.
        anim.setEvaluator(ArgbEvaluator())
        anim.interpolator = LinearInterpolator()
        anim.duration = 1000
        anim.start()
    }

    override fun onClick(v: View?) {
        // 防止快速重复点击
        if (ClickUtils.isFastClick(v?.id)) return
        // Tiles ending in 2 are second entries for the same features and share their targets.
        when (v?.id) {
            R.id.ll_main_weixin, R.id.ll_main_weixin2 -> checkPermissionAndOpen(WxCleanActivity::class.java)
            R.id.ll_main_repeatfile, R.id.ll_main_repeatfile2 -> checkPermissionAndOpen(
                PicSimilarActivity::class.java
            )

            R.id.ll_main_virus -> checkPermissionAndOpen(VirusCleanActivity::class.java)
            R.id.ll_main_vediocompress, R.id.ll_main_vediocompress2 -> checkPermissionAndOpen(
                VedioCompressActivity::class.java
            )

            R.id.ll_main_img -> checkPermissionAndOpen(AlbumCleanActivity::class.java)
            R.id.ll_main_bigfile -> checkPermissionAndOpen(ActivityBigFile::class.java)
            R.id.ll_main_unused -> checkPermissionAndOpen(CategoryAppsActivity::class.java)
            R.id.ll_main_downclean -> checkPermissionAndOpen(DuplicateActivity::class.java)
        }
    }

    fun checkPermissionAndOpen(activityClazz: Class<*>) {
        // Access counts as held only when WRITE_EXTERNAL_STORAGE is granted and, on Android 11 (R)
        // and later, the app is also an external storage manager. Below R the second condition is
        // short-circuited to true.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager())
        ) {
            openActivity(activityClazz)
        } else {
            showPermissionDialog(activityClazz)
        }
    }

    fun showPermissionDialog(targetClass: Class<*>) {
        // Any button dismisses the dialog, and only the right-hand button goes on to request the
        // permission.
        permissionDialog = PermessionDialog(requireContext(),object : DialogListener() {
            override fun onClick(v: View) {
                if (permissionDialog != null && permissionDialog!!.isShowing) {
                    permissionDialog!!.dismiss()
                }
                if (v.id == R.id.tv_dialog_per_right) {
                    requestStoragePermission(targetClass)
                }
            }
        })

        permissionDialog!!.show()
    }

    private fun requestStoragePermission(targetClass: Class<*>) {
        PermissionX.init(this)
            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .request { success, _, _ ->
                if (success) {
                    // After a grant on Android 11 or later, if all-files access is still missing,
                    // the user is sent to that settings page for this package and the target is
                    // not opened. The entry must be tapped again after returning.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (!Environment.isExternalStorageManager()) {
                            val intent =
                                Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                            intent.data =
                                Uri.fromParts("package", requireContext().packageName, null)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            requireContext().startActivity(intent)
                            return@request
                        }
                    }
                    openActivity(targetClass)
                } else {
                    // A denial only shows a toast, and the target is not opened.
                    showDeniedToast("存储")
                }
            }
    }

    /**
     * Fragments switched with show/hide do not get pause and resume calls, so hiding and showing
     * are forwarded to onPause and onResume, which reruns the tab load on return.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    override fun onResume() {
        super.onResume()
        // 仅当前标签为首页时加载
        if (AppStats.currentTab == 0) {
            // Uses the fast-click throttle keyed on the weixin tile's id; when it reports a
            // repeat, this resume skips the load.
            if (ClickUtils.isFastClick(ll_main_weixin?.id)) {
                return
            }
            // A non-empty token selects the logged-in load, and a null or empty token selects the
            // logged-out one.
            if (!TextUtils.isEmpty(userManager?.token)) {
                homePresenter.onLoggedIn()
            } else {
                homePresenter.onLoggedOut()
            }
        }
    }

    // 收到用户数据更新通知
    override fun onUserUpdated(data: UserBean) {
    }


    override fun onDestroy() {
        super.onDestroy()
        // Detaching here stops the presenter from reporting to this fragment once it is destroyed.
        homePresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
