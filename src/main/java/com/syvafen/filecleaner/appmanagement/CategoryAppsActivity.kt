/*
 * Shows two pages, one holding AppInstallFragment and one AppUninstallFragment, which are switched
 * through a ViewPager and its TabLayout. initView styles the header through findCachedView, which
 * keeps found views in viewCache by id. It then builds or restores the two fragments, hands them
 * to a TabPagerAdapter and picks the opening page from the module_type intent extra. The fragment
 * order in the list matches installIndex, uninstallIndex and the order of the tab title ids.
 */
package com.syvafen.filecleaner.appmanagement

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.filemanager.AppInstallFragment
import app.filemanager.AppUninstallFragment
import app.filemanager.TabPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity

class CategoryAppsActivity : BaseActivity() {
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    private var fragments: ArrayList<Fragment>? = null
    private var installFragment: AppInstallFragment? = null
    private var uninstallFragment: AppUninstallFragment? = null
    private var installIndex = 0
    private val uninstallIndex = 1
    /**
     * The tags are read by installIndex and uninstallIndex, so the order must stay install first,
     * uninstall second.
     */
    private val fragmentTags = arrayOf("tag_install", "tag_uninstall")
    /**
     * Maps a view id to the view found for it; only findCachedView fills it.
     */
    var viewCache = mutableMapOf<Int, View>()

    companion object {}

    override fun getLayoutId() = R.layout.activity_category_apps

    override fun initView() {
        (findCachedView(R.id.headerContainer) as ConstraintLayout).setBackgroundColor(resources.getColor(R.color.applock_bg_green))
        // The !! here and the casts around it throw if the layout lacks these ids or holds other
        // view types under them.
        findCachedView(R.id.line)!!.visibility = View.GONE

        (findCachedView(R.id.tv_title) as TextView).text =
                "软件管理"
        (findCachedView(R.id.tv_title) as TextView).setTextColor(Color.WHITE)
        (findCachedView(R.id.iv_left_icon) as ImageView).visibility = View.VISIBLE
        (findCachedView(R.id.iv_left_icon) as ImageView).setImageResource(R.mipmap.ic_arrow_back_white)
        (findCachedView(R.id.iv_left_icon) as ImageView).setOnClickListener{ onBackClicked(this,it) }

        tabLayout = findViewById(R.id.tab_category_download) as TabLayout?
        viewPager = findViewById(R.id.vp_category_download) as ViewPager?
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        if (savedInstanceState != null) {
            // Restores both fragments by their fixed tags; one that the saved state lacks is made
            // anew.
            installFragment = fragmentManager.getFragment(savedInstanceState!!, fragmentTags[installIndex]) as AppInstallFragment?
                    ?: AppInstallFragment.newInstance()
            uninstallFragment = fragmentManager.getFragment(savedInstanceState!!, fragmentTags[uninstallIndex]) as AppUninstallFragment?
                    ?: AppUninstallFragment.newInstance()
        } else {
            installFragment = AppInstallFragment.newInstance()
            uninstallFragment = AppUninstallFragment.newInstance()
        }
        fragments = ArrayList()
        // Added in this order so list index 0 is the install page and 1 the uninstall page,
        // matching the two title ids given to the adapter.
        fragments!!.add(installFragment!!)
        fragments?.add(uninstallFragment!!)
        transaction.commit()
        val adapter = TabPagerAdapter(this, supportFragmentManager, fragments
                , intArrayOf(R.string.tab_fragment_app_install, R.string.tab_fragment_app_apk))
        viewPager?.adapter = adapter

        val mCurrentTab = intent.getStringExtra("module_type")
        // A null or empty extra leaves the pager on the item it has after the adapter is set;
        // "AppUninstallFg" opens page 1 and any other value opens page 0, so "AppInstallFg" and
        // "x" both land on the install page.
        if (!TextUtils.isEmpty(mCurrentTab)) {
            if (mCurrentTab == "AppUninstallFg") {
                viewPager?.currentItem = 1
            } else {
                viewPager?.currentItem = 0
            }
        }
        // Runs after the adapter is set, since setupWithViewPager builds the tabs from the pager's
        // adapter.
        tabLayout?.setupWithViewPager(viewPager)
        viewPager?.addOnPageChangeListener(CategoryAppsPageListener())
    }

    override fun hasTitleBar(): Boolean {
        return false
    }

    /**
     * Every callback is empty, so page changes cause nothing here.
     */
    class CategoryAppsPageListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {

        }

        override fun onPageScrollStateChanged(state: Int) {}
    }
    private fun onBackClicked(activity: CategoryAppsActivity, view: View) {
        activity.finish()
    }
    fun findCachedView(id: Int): View? {
        // A cache miss falls through to findViewById, so an id that finds nothing is searched
        // again on every call.
        var cachedView: View? = viewCache[id]
        if (cachedView == null) {
            cachedView = findViewById<View>(id)
            // Only found views are remembered
            if (cachedView != null) {
                viewCache[id] = cachedView
            }
        }
        return cachedView
    }
}
