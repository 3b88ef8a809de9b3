/*
 * Runs the guide screens: a ViewPager over three guide layouts with a matching dot indicator, and
 * a button that steps through the pages. currentPage is shared by the button, which advances it,
 * and the page listener, which resets it on swipes. Stepping past the last page opens the next
 * screen. The presenter is attached and started in initView, then detached in onDestroy, where the
 * page listener is also removed.
 */
package com.syvafen.filecleaner.ui.activitys

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import androidx.viewpager.widget.ViewPager
import com.syvafen.filecleaner.R
import presenter.GuidePresenter
import views.GuideView
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity
import ui.adapter.GuidePagerAdapter
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : BaseActivity(), GuideView {

    private var currentPage = 0

    private val guidePresenter by lazy { GuidePresenter() }

    // The order here is the page order, and the array size sets both the indicator count and the
    // step that ends the guide.
    private val guideLayouts = intArrayOf(R.layout.item_guide1, R.layout.item_guide2, R.layout.item_guide3)

    protected override fun getLayoutId(): Int {
        return R.layout.activity_guide
    }

    protected override fun initView() {
        guidePresenter.attachView(this@GuideActivity)
        guidePresenter.start()
        initViewPager()
    }

    protected override fun hasTitleBar(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        guidePresenter.detachView()
        vp_guide_viewpager.setOnPageChangeListener(null)
    }

    /**
     * 初始化引导图
     */
    private fun initViewPager() {
        // One dot per guide layout.
        pageIndicatorView.count = guideLayouts.size
        val pagerAdapter = GuidePagerAdapter(this, guideLayouts)
        vp_guide_viewpager.adapter = pagerAdapter
        vp_guide_viewpager.setOnPageChangeListener(pageChangeListener)
        btn_guide_start.setOnClickListener {
            // The index is incremented before use. Pressing on the last page (index 2) makes
            // currentPage 3, which equals guideLayouts.size and triggers navigation.
            vp_guide_viewpager.currentItem = ++currentPage
            // 判断是否已经跳转到最后一页
            if (currentPage == guideLayouts.size) {
                // With no user id the guide opens MainActivity; with one it opens VipActivity with
                // IS_GUIDE set to true.
                if (TextUtils.isEmpty(UserManager.getInstance().userId)) {
                    openActivity(MainActivity::class.java)
                } else {
                    val args = Bundle()
                    args.putBoolean("IS_GUIDE", true)
                    openActivity(VipActivity::class.java, args)
                }
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        // Keeps currentPage in step with swipes, so the next button press advances from the page
        // that is actually shown.
        override fun onPageSelected(position: Int) {
            pageIndicatorView.setSelection(position)
            setCurrentPage(position)
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed, so the back key cannot leave the guide; other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun setCurrentPage(currentPage: Int) {
        this.currentPage = currentPage
    }
}
