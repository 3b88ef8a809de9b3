/*
 * Lists the user-installed apps, lets the user pick some, and uninstalls the picked apps one after
 * another. startScan runs an AppScanTask that reads installed packages in the background and gives
 * each one a usage-age bucket. On the main thread the task then copies its own list into the
 * shared apps list and the adapter. Adapter clicks and checks all pass through updateSelection,
 * which keeps selectedCount, selectedApps and the bottom button in step. The button starts the
 * first uninstall, and each package-removed broadcast drops that app and starts the next one until
 * currentIndex reaches selectedCount.
 */
package app.filemanager

import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.mvp.model.AppBean
import com.syvafen.filecleaner.ui.activitys.VipActivity
import com.syvafen.filecleaner.utils.ApkInfoLoader
import com.syvafen.filecleaner.utils.UsageStatsUtils
import com.syvafen.filecleaner.utils.DateFormatUtils
import data.AppDataHolder
import app.ui.base.LazyFragment
import java.lang.reflect.InvocationTargetException

class AppInstallFragment : LazyFragment(), View.OnClickListener {

    companion object {

        fun newInstance(): AppInstallFragment {
            return AppInstallFragment()
        }
        /**
         * Kept in the companion object, so every instance shares it; resetSelection sets it back
         * to the drawable it starts with.
         */
        private var checkIcon = R.drawable.check_box_z2_04
    }

    private var emptyView: View? = null
    private var recyclerView: RecyclerView? = null
    private var loadingView: SVGAImageView? = null
    private var buttonLayout: View? = null
    private var uninstallButton: Button? = null
    private var adapter: AppAdapter? = null
    private var apps: ArrayList<AppBean?>? = null
    private var scanTask: AppScanTask? = null
    /**
     * Goes up or down by one for each select or deselect in updateSelectedApps, and resetSelection
     * sets it back to 0.
     */
    private var selectedCount = 0
    /**
     * Position in selectedApps of the app whose uninstall is under way; onPackageRemoved advances
     * it and resetSelection sets it back to 0.
     */
    private var currentIndex = 0
    private var receiver: FileEventReceiver? = null
    /**
     * Makes sure onDestroy unregisters the receiver at most once.
     */
    private var receiverRegistered = false
    /**
     * The list is updated before the button, so the label shows the new count: with two apps
     * picked, picking a third makes the button read with 3.
     */
    private fun updateSelection(selected: Boolean, position: Int) {
        updateSelectedApps(selected, position)
        updateUninstallButton(selected, position)
    }

    /**
     * Runs on each package-removed broadcast and does nothing when no app is selected or the list
     * is empty. With 3 apps picked, the first removal moves currentIndex to 1, and 1 < 3 starts
     * the next uninstall. After the third removal, 3 is not less than 3, so the selection is reset
     * instead.
     */
    private fun onPackageRemoved() {
        if (this.selectedApps.size != 0) {
            if (this.apps != null) {
                if (this.apps!!.size != 0) {
                    this.apps!!.remove(this.selectedApps[this.currentIndex])
                    this.adapter!!.setItems(this.apps)
                    currentIndex++
                    if (this.currentIndex < this.selectedCount) {
                        uninstallNext()
                    } else {
                        resetSelection()
                    }

                    this.updateEmptyState()
                }
            }
        }
    }

    /**
     * Clears all selection state, hides the bottom bar and the button row, and unchecks every
     * non-null bean. It then pushes the list to the adapter again so the checkboxes redraw.
     */
    private fun resetSelection() {
        this.selectedCount = 0
        this.currentIndex = 0
        this.selectedApps.clear()
        checkIcon = R.drawable.check_box_z2_04
        AppDataHolder.setBottomBarVisibility(8)
        this.buttonLayout!!.setVisibility(8)
        if (this.apps != null) {
            for (bean in this.apps!!) {
                if (bean == null) {
                    continue
                }
                bean.setSelect(false)
            }
            this.adapter!!.setItems(this.apps)
        }
    }

    private fun stopLoadingAnimation() {
        this.loadingView?.f()
        this.loadingView?.setVisibility(View.GONE)
    }


    /**
     * position must index a non-null bean in apps, or the !! throws.
     */
    private fun openApp(position: Int) {
        val bean = this.apps!![position]!!
        val packageName = bean.packageName
        ApkInfoLoader.launchApp(this.mContext, packageName)
    }

    private fun startScan() {
        // A newer scan supersedes one still running, whose list is then not handed over.
        this.scanTask?.setCancelled(true)
        // Each scan needs a new task object, because an AsyncTask instance can run execute only
        // once.
        this.scanTask = AppScanTask()
        this.scanTask!!.execute()
    }

    /**
     * selectedApps keeps beans in the order they were picked, and that is the order uninstallNext
     * follows; remove takes out the first equal bean.
     */
    private fun updateSelectedApps(selected: Boolean, position: Int) {
        val bean = this.apps!![position]!!
        if (selected) {
            this.selectedCount += 1
            this.selectedApps.add(bean)
        } else {
            this.selectedCount -= 1
            this.selectedApps.remove(bean)
        }

    }


    /**
     * The bar is first shown, and it is hidden again only when the count drops to zero on a
     * deselect. For example, with one app picked, unchecking it gives a count of 0 and selected
     * false, so the bar becomes GONE. The button row then copies whatever visibility the holder
     * ends with.
     */
    private fun updateUninstallButton(selected: Boolean, position: Int) {
        AppDataHolder.setBottomBarVisibility(View.VISIBLE)
        if (this.selectedCount == 0) {
            AppDataHolder.setBottomBarVisibility(if (selected) View.VISIBLE else View.GONE)
        }

        this.uninstallButton!!.text = this.getString(R.string.uninstall, *arrayOf<Any>(this.selectedCount))
        this.buttonLayout!!.setVisibility(AppDataHolder.getBottomBarVisibility())
    }

    private fun startLoadingAnimation() {
        this.loadingView?.setVisibility(View.VISIBLE)
        this.loadingView?.d()
    }

    /**
     * Opens the system settings screen for this package, using a package-scheme Uri built from the
     * package name.
     */
    private fun openAppDetails(position: Int) {
        val bean = this.apps!![position]!!
        val packageName = bean.packageName
        val intent = Intent()
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
        intent.setData(Uri.fromParts("package", packageName, null))
        this.startActivity(intent)
    }

    /**
     * Returns without doing anything when currentIndex is past the end, for example when nothing
     * is picked. Otherwise it starts the uninstall of one app, and the package-removed broadcast
     * that follows leads to onPackageRemoved.
     */
    private fun uninstallNext() {
        if (this.currentIndex >= this.selectedApps.size) {
            return
        }
        val bean = this.selectedApps[this.currentIndex]
        val packageName = bean.packageName
        ApkInfoLoader.uninstallApp(this.mContext, packageName)
    }

    /**
     * Before the first list is set, apps is null and the empty view is left as it is.
     */
    private fun updateEmptyState() {
        if (this.apps == null) {
            return
        }
        if (this.apps!!.isEmpty()) {
            emptyView!!.setVisibility(View.VISIBLE)
        } else {
            emptyView!!.setVisibility(View.GONE)
        }
    }

    override fun lazyLoad() {
        super.lazyLoad()
        // The first load takes the shared list from AppDataHolder, wires the adapter, starts a
        // scan and registers for package broadcasts. These views come from initViews, so it has to
        // have run first.
        if (!isLoaded) {
            apps = (AppDataHolder.getApkList())
            adapter = AppAdapter(mContext)
            recyclerView!!.layoutManager = (LinearLayoutManager(mContext))
            recyclerView!!.adapter = adapter
            startScan()
            receiver = FileEventReceiver.register(mContext)
            // A package being added triggers a rescan, and a package being removed moves the
            // uninstall chain forward.
            receiver?.setListener { intent, priority ->
                val action: String? = intent?.action
                if (Intent.ACTION_PACKAGE_ADDED == action) {
                    startScan()
                } else if (Intent.ACTION_PACKAGE_REMOVED == action) {
                    onPackageRemoved()
                }
            }
            receiverRegistered = true
            adapter?.setOnItemClickListener(
                OnItemClickListener { view, position, checked ->
                    when (view?.id) {
                        R.id.ll_app_item_install -> {
                            updateSelection(checked, position)
                        }

                        // Tapping details or open on a row that is checked unchecks the row
                        // instead of navigating away.
                        R.id.tv_app_details -> {
                            if (checked) {
                                updateSelection(false, position)
                            } else {
                                openAppDetails(position)
                            }
                        }

                        R.id.tv_app_open -> {
                            if (checked) {
                                updateSelection(false, position)
                            } else {
                                openApp(position)
                            }
                        }


                    }
                }
            )
            // A long press and the checkbox both pass the row's new checked state straight to
            // updateSelection.
            adapter?.setOnItemLongClickListener { view, position: Int, isSelect: Boolean ->
                updateSelection(isSelect, position)
            }
            adapter?.setOnItemCheckListener { position, isSelect ->
                updateSelection(isSelect, position)
            }
        } else if (this.scanTask != null) {
            if (!this.scanTask!!.isCancelled) {
                this.scanTask!!.setCancelled(false)
            }
        }
    }

    /**
     * Each time the fragment is shown, the selection is cleared and a fresh scan starts, which
     * supersedes any scan still running.
     */
    override fun onVisible() {
        super.onVisible()
        this.resetSelection()
        this.startScan()
    }

    override fun onInvisible() {
        super.onInvisible()
        this.resetSelection()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_app_install
    }

    fun initData() {
    }

    /**
     * Users who are not VIP are sent to VipActivity and no uninstall starts. Otherwise the chain
     * begins with the app at currentIndex.
     */
    override fun onClick(v: View?) {
        if (v!!.getId() == R.id.btn_apps_uninstall) {
            if (!UserManager.getInstance().isVip()) {
                openActivity(VipActivity::class.java)
                return
            }
            uninstallNext()
        }
    }

    /**
     * The scan is stopped two ways: its own flag, read by doInBackground and onPostExecute, and
     * AsyncTask's cancel with interruption.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.resetSelection()
        if (this.scanTask != null) {
            this.scanTask!!.setCancelled(true)
            this.scanTask!!.cancel(true)
            this.scanTask = null
        }

        if (this.receiver != null && this.receiverRegistered) {
            this.mContext.unregisterReceiver(this.receiver)
            this.receiverRegistered = false
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    var viewCache: MutableMap<Int, View> = LinkedHashMap()


    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Views are looked up through the hosting activity. When the animation file is parsed, its
     * drawable is put on the loading view, and a failed parse leaves that view as it was.
     */
    override fun initViews() {
        emptyView = requireActivity().findViewById(R.id.empty_layout)
        recyclerView = requireActivity().findViewById<RecyclerView>(R.id.rcv_category_apps_install)
        loadingView = requireActivity().findViewById<SVGAImageView>(R.id.svga_loading_view)
        SVGAParser(mContext).j("demo.svga", object : SVGAParser.ParseCompletion {

            override fun onComplete(videoItem: SVGAVideoEntity) {
                Log.e("test","parse onComplete")
                val drawable = SVGADrawable(videoItem)
                loadingView!!.setImageDrawable(drawable)
                loadingView!!.d()
            }

            override fun onError() {
            }

        })
        buttonLayout = requireActivity().findViewById(R.id.button_layout)
        uninstallButton = requireActivity().findViewById<Button>(R.id.btn_apps_uninstall)
        uninstallButton?.setOnClickListener(this)
    }

    /**
     * The three usage lists and haveAccess are worked out when the task is constructed, which
     * happens in startScan on the calling thread, before execute runs.
     */
    inner class AppScanTask : AsyncTask<Any?, Any?, Any?>() {
        private var cancelled: Boolean = false
        private val overOneMonth: List<String> = UsageStatsUtils.getPackagesUnusedOneToThreeMonths(this@AppInstallFragment.activity)
        private val overThreeMonth: List<String> = UsageStatsUtils.getPackagesUnusedThreeToSixMonths(this@AppInstallFragment.activity)
        private val overSixMonth: List<String> = UsageStatsUtils.getPackagesUnusedOverSixMonths(this@AppInstallFragment.activity)
        private val haveAccess: Boolean = UsageStatsUtils.hasUsageStatsPermission()
        /** This scan's own list; onPostExecute hands it to the shared list on the main thread. */
        private val scanned: ArrayList<AppBean?> = ArrayList()

        /**
         * This flag is separate from AsyncTask's own cancelled state, and startScan and onDestroy
         * set it to stop an older scan from publishing its list.
         */
        public fun setCancelled(cancelled: Boolean) {
          this.cancelled = cancelled
        }

        /**
         * Sorts in descending order: a bean with timeType 3 compared with one of timeType 1 gives
         * -1, so the 3 comes first. Beans with equal types keep their relative order.
         */
        private fun compareByTimeType(bean1: AppBean?, bean2: AppBean?): Int {
            return if (bean1!!.timeType > bean2!!.timeType) -1 else if (bean1.timeType < bean2.timeType) 1 else 0
        }

        /**
         * The flag is checked only once, at the start. The result is carried in scanned, not in
         * the return value, and the app's own package is left out.
         */
        override fun doInBackground(vararg params: Any?): Any? {
            if (this.cancelled) {
                return null
            }
            val packageManager = this@AppInstallFragment.mContext.packageManager
            val installedPackages = packageManager.getInstalledPackages(0)

            for (info in installedPackages) {
                val applicationInfo = info.applicationInfo
                // skip system apps
                if ((applicationInfo.flags and 1) <= 0) {
                    val packageName: String = info.packageName
                    if (TextUtils.equals(packageName, this@AppInstallFragment.mContext.packageName)) {
                        continue
                    }
                    val applicationLabel: CharSequence = packageManager.getApplicationLabel(applicationInfo)
                    val versionName = info.versionName
                    val firstInstallTime = info.firstInstallTime
                    val installDate = DateFormatUtils.format(firstInstallTime, DateFormatUtils.defaultPattern())
                    // desc is the install date in the default pattern, then a space, "V" and the
                    // version name; version 1.2 gives "<date> V1.2".
                    val desc: String = "${installDate} V${versionName}"
                    val lastUpdateTime = info.lastUpdateTime
                    var bean = AppBean()
                    bean.setName(applicationLabel.toString())
                    bean.setPackageName(packageName)
                    bean.setVersionName(versionName)
                    bean.setFirstInstallTime(firstInstallTime)
                    bean.setLastUpdateTime(lastUpdateTime)
                    bean.setDesc(desc)
                    bean.setHaveAccess(this.haveAccess)
                    // The package is checked against the three lists in order and gets 1, 2 or 3
                    // from the first list that contains it, or 0 if none does.
                    if (this.overOneMonth.contains(packageName)) {
                        bean.setTimeType(1)
                    } else if (this.overThreeMonth.contains(packageName)) {
                        bean.setTimeType(2)
                    } else if (this.overSixMonth.contains(packageName)) {
                        bean.setTimeType(3)
                    } else {
                        bean.setTimeType(0)
                    }

                    // If fillPackageSize throws one of these reflection exceptions, the bean built
                    // above is kept as it is.
                    try {
                        bean = ApkInfoLoader.fillPackageSize(
                            this@AppInstallFragment.mContext,
                            packageName,
                            bean
                        )
                    } catch (e: NoSuchMethodException) {
                        e.printStackTrace()
                    } catch (e: InvocationTargetException) {
                        e.printStackTrace()
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                    }

                    this.scanned.add(bean)
                }
                // Sorting happens only when usage access was granted; without it, scanned keeps
                // the order of the installed-package list.
                if (this.haveAccess) {
                    this.scanned.sortWith(
                        Comparator<AppBean?> { first, second -> compareByTimeType(first, second) }
                    )
                }
            }

            return null
        }

        /**
         * Also sets the task's own flag, so code reading it treats an AsyncTask cancel the same
         * way.
         */
        override fun onCancelled() {
            super.onCancelled()
            this.cancelled = true
        }

        override fun onPostExecute(result: Any?) {
           super.onPostExecute(result)
            // A cancelled scan refreshes the empty state, but it does not push the list to the
            // adapter, and it leaves the loading animation to the scan that superseded it.
            if (!this.cancelled) {
                this@AppInstallFragment.stopLoadingAnimation()
                // Fills the existing list object in place instead of replacing the reference taken
                // from AppDataHolder.
                this@AppInstallFragment.apps?.clear()
                this@AppInstallFragment.apps?.addAll(scanned)
                this@AppInstallFragment.adapter?.setItems(apps)
            }

            this@AppInstallFragment.updateEmptyState()
        }

        /**
         * Runs on the main thread before doInBackground, so the loading animation is showing while
         * the packages are read.
         */
        override fun onPreExecute() {
         super.onPreExecute()
            Log.e("Test", "call showLoadingIndicator")
            this@AppInstallFragment.startLoadingAnimation()
            Log.e("Test", "called showLoadingIndicator")
        }

    }


    /**
     * Holds the beans the user picked, in the order picked, and is walked by currentIndex. Unlike
     * apps, it holds only non-null beans.
     */
    private val selectedApps: ArrayList<AppBean> = ArrayList()
}
