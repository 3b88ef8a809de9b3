/*
 * Shows two tabs in a ViewPager: VideoCompressFragment first and VideoCompressedFragment second.
 * Selecting either tab refreshes that tab's fragment. Two flags in the companion object let other
 * screens ask, while this one is in the background, for the second tab to be shown on the next
 * onResume. The refresh flag also makes that tab reload. After recreation, the fragments are taken
 * from the fragment manager's saved state, so the adapter gets the restored instances instead of
 * duplicates.
 */
package com.syvafen.filecleaner.ui.activitys

import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity
import com.syvafen.filecleaner.ui.fragment.VideoCompressFragment
import com.syvafen.filecleaner.ui.fragment.VideoCompressedFragment

import app.filemanager.TabPagerAdapter

import kotlinx.android.synthetic.main.activity_vedio_compress.*

import java.util.ArrayList

class VedioCompressActivity : BaseActivity(), View.OnClickListener {
    private var leftFragment: VideoCompressFragment? = null
    private var rightFragment: VideoCompressedFragment? = null

    /**
     * Title resources in tab order: index 0 pairs with leftFragment and index 1 with
     * rightFragment.
     */
    private val tabTitles =
            intArrayOf(R.string.tab_fragment_app_yes, R.string.tab_fragment_app_no)
    private var fragments: ArrayList<Fragment>? = null

    override fun getLayoutId(): Int = R.layout.activity_vedio_compress

    override fun hasTitleBar(): Boolean = false

    override fun initView() {
        tv_title.text = "视频压缩"
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back_white)
        line.visibility = View.GONE
        headerContainer.setBackgroundResource(R.color.main_mints)
        tv_title.setTextColor(resources.getColor(R.color.white))
        setupViewPager()
        initListeners()
    }

    private fun initListeners() {
        iv_left_icon.setOnClickListener(this)
    }

    private fun setupViewPager() {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()

        // After recreation, the fragments are taken from saved state under these tags instead of
        // being created again; one that the saved state lacks is made anew.
        if (savedInstanceState != null) {
            leftFragment =
                    fm.getFragment(savedInstanceState!!, "tag_vedio_left") as VideoCompressFragment?
                            ?: VideoCompressFragment.newInstance()
            rightFragment =
                    fm.getFragment(savedInstanceState!!, "tag_vedio_right") as VideoCompressedFragment?
                            ?: VideoCompressedFragment.newInstance()
        } else {
            leftFragment = VideoCompressFragment.newInstance()
            rightFragment = VideoCompressedFragment.newInstance()
        }

        // The order of adding fixes page positions, left at 0 and right at 1; onPageSelected and
        // both tab-switch methods depend on this order.
        fragments = arrayListOf()
        // Both fragments are non-null at this point.
        fragments?.add(leftFragment!!)
        fragments?.add(rightFragment!!)
        ft.commit()
        val pagerAdapter = TabPagerAdapter(this, supportFragmentManager, fragments, tabTitles)
        vp_vediocom?.adapter = pagerAdapter
        tab_vediocom?.setupWithViewPager(vp_vediocom)

        vp_vediocom?.addOnPageChangeListener(
                object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                    ) {
                    }

                    // Only pages 0 and 1 exist, so any other position is ignored. Setting
                    // currentItem to a different page also passes through here.
                    override fun onPageSelected(position: Int) {
                        when (position) {
                            0 -> {
                                leftFragment?.refresh()
                            }
                            1 -> {
                                rightFragment?.refresh()
                            }
                        }
                    }

                    override fun onPageScrollStateChanged(state: Int) {}
                }
        )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> finish()
        }
    }

    /**
     * The switch check runs before the refresh check. When both flags are set, page 1 is selected
     * twice and rightFragment is refreshed explicitly once more.
     */
    override fun onResume() {
        super.onResume()
        if (pendingTabSwitch) {
            switchToSecondTab()
        }
        if (pendingFragmentRefresh) {
            refreshSecondTab()
        }
    }

    /**
     * Clears the flag only after moving, so a request made in the background is served on the
     * first onResume that follows.
     */
    fun switchToSecondTab() {
        vp_vediocom?.currentItem = 1
        pendingTabSwitch = false
    }

    /**
     * Calls refresh itself as well, because when page 1 is already selected, setting currentItem
     * reports no page change and onPageSelected would not run.
     */
    fun refreshSecondTab() {
        vp_vediocom?.currentItem = 1
        pendingFragmentRefresh = false
        rightFragment?.refresh()
    }

    companion object {
        /**
         * Kept at class level, so the flags outlive any single instance and are shared by all of
         * them. They are cleared only by switchToSecondTab and refreshSecondTab, which onResume
         * calls.
         */
        private var pendingTabSwitch = false
        private var pendingFragmentRefresh = false

        /**
         * VedioComingActivity calls this with true when a compression finishes, whether or not it
         * succeeded.
         */
        fun setTabSwitchPending(value: Boolean) {
            pendingTabSwitch = value
        }

        fun setRefreshPending(value: Boolean) {
            pendingFragmentRefresh = value
        }
    }
}
