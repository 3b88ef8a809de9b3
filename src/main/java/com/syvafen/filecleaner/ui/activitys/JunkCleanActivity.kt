/*
 * Runs a junk scan and lets the user pick what to clean. Two background tasks, one for caches and
 * one for files, report through callbacks that post messages to a main-looper handler. The handler
 * adds up sizes as items arrive and files the finished lists into five groups keyed 0 to 4,
 * matching each item's groupType. finishScanUi sets the group states after each scan and completes
 * the progress bar once both are done, and the expandable adapter draws the groups and toggles
 * selection. Clicking the finished bar passes the selected items to JunkItemLoader and opens the
 * result screen.
 */
package com.syvafen.filecleaner.ui.activitys

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.clean.bean.JunkItem
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity
import com.syvafen.filecleaner.ui.widgets.StickyLayout
import com.syvafen.filecleaner.utils.FileSizeFormatter
import app.cleaner.task.CacheScanTask
import app.cleaner.task.FileScanTask
import model.JunkGroup
import callback.ScanCallback
import util.IconCache
import util.IconUtils
import helper.JunkItemLoader
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.Executors

@SuppressLint("SetTextI18n")
class JunkCleanActivity : BaseActivity(), View.OnClickListener {

    /**
     * Message codes travel as Message.what so CleanHandler can tell which scan sent an event and
     * at what phase. The state codes are only compared with each other and have no other meaning.
     */
    companion object {
        const val MSG_CACHE_SCAN_START = 0x1001
        const val MSG_CACHE_SCAN_PROGRESS = 0x1002
        const val MSG_CACHE_SCAN_FINISH = 0x1003
        const val MSG_FILE_SCAN_START = 0x1021
        const val MSG_FILE_SCAN_PROGRESS = 0x1022
        const val MSG_FILE_SCAN_FINISH = 0x1023

        // Check states of a junk group
        private const val STATE_EMPTY = 5
        /**
         * SCANNING hides a group's size and spins its check icon. CHECK_PART is only set by
         * updateGroupCheckState, when a group has both selected and unselected items.
         */
        private const val STATE_SCANNING = 6
        private const val STATE_CHECK_ALL = 7
        private const val STATE_CHECK_PART = 8
        private const val STATE_UNCHECK = 9
    }

    /**
     * Views are looked up in initViews, and several later uses check them for null before touching
     * them.
     */
    private var backImage: ImageView? = null
    private var junkSizeText: TextView? = null
    private var junkUnitText: TextView? = null
    private var totalText: TextView? = null
    private var progressPathText: TextView? = null
    private var expandableList: ExpandableListView? = null
    private var stickyLayout: StickyLayout? = null
    private var progressBar: ProgressBar? = null
    private var progressText: TextView? = null

    /**
     * Keys 0 to 4 in groupMap are both list positions and the groupType values the handler routes
     * on. Loops and the adapter read them as 0 until size, so the keys must stay contiguous.
     */
    private var adapter: JunkExpandableAdapter? = null
    private var groupMap: HashMap<Int, JunkGroup>? = null
    /**
     * Each group's items field points at the matching list below, so filling a list fills the
     * group.
     */
    private var systemCacheGroup: JunkGroup? = null
    private var appCacheGroup: JunkGroup? = null
    private var obsoleteApkGroup: JunkGroup? = null
    private var logGroup: JunkGroup? = null
    private var tempGroup: JunkGroup? = null

    /**
     * These lists are filled only from the finish messages. Progress messages add to sizes but
     * store no items.
     */
    private var systemCacheItems: ArrayList<JunkItem>? = null
    private var appCacheItems: ArrayList<JunkItem>? = null
    private var apkItems: ArrayList<JunkItem>? = null
    private var logItems: ArrayList<JunkItem>? = null
    private var tempItems: ArrayList<JunkItem>? = null

    /**
     * totalSize is the sum of every progress-reported size and feeds the header. Category sizes
     * also build up from progress messages and are copied into their groups at finish.
     * selectedSize is recomputed from the isSelected flags each time.
     */
    private var selectedSize: Long = 0
    private var totalSize: Long = 0
    private var systemCacheSize: Long = 0
    private var appCacheSize: Long = 0
    private var apkSize: Long = 0
    private var logSize: Long = 0
    private var tempSize: Long = 0

    /**
     * scanStarted becomes true on either START message and false when the finish animation ends,
     * and group check clicks are ignored while it is true. Each finished flag is set by its own
     * FINISH message, and both must be true before the bar completes.
     */
    private var scanStarted: Boolean = false
    private var cacheScanFinished: Boolean = false
    private var fileScanFinished: Boolean = false

    /**
     * The callbacks dereference handler with !!, so it must exist before any task runs.
     * initScanState creates it before calling startScans.
     */
    private var handler: CleanHandler? = null
    private var cacheScanTask: CacheScanTask? = null
    private var fileScanTask: FileScanTask? = null

    /**
     * loadingAnimation spins the check icons of scanning groups. progressAnimator fills the bar
     * slowly while scanning, and finishAnimator carries it to 100.
     */
    private var loadingAnimation: Animation? = null
    private var progressAnimator: ObjectAnimator? = null
    private var finishAnimator: ObjectAnimator? = null
    private var scanPending: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_junkclean
    }

    override fun isSwipeBackEnabled(): Boolean = false

    /**
     * The order matters. initViews must find progressBar before initScanState builds an animator
     * on it, and initScanState must build groupMap before the adapter dereferences it.
     */
    override fun initView() {
        initViews()
        initScanState()
        adapter = JunkExpandableAdapter(this, groupMap!!)
        expandableList!!.addFooterView(
            LayoutInflater.from(this).inflate(R.layout.footview_of_expandablelistview, null)
        )
        expandableList!!.setAdapter(adapter)
        if (scanPending) {
            startScans()
        }
    }

    /**
     * Only the back image id is handled, and it closes the screen. Other ids do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imageView_back_junk_cleaner -> finish()
            else -> {
            }
        }
    }

    /**
     * Sets up the handler, the animations and five empty groups, then starts both scans as its
     * last step.
     */
    private fun initScanState() {
        handler = CleanHandler(this)
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading)
        // Animates the bar's progress property from 0 to 99 over 30 s with an accelerating curve,
        // so it never reaches 100 on its own. Only finishAnimator completes the bar.
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 99)
        progressAnimator?.interpolator = AccelerateInterpolator()
        progressAnimator?.duration = 30000
        progressAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {}
            // Making the bar unclickable at the start keeps the clean action from running in the
            // middle of a scan.
            override fun onAnimationStart(animation: Animator) {
                progressBar!!.isClickable = false
            }
            override fun onAnimationCancel(animation: Animator) {}
        })
        // Mirrors the animated value into the text, for example 42 becomes "42 %".
        progressAnimator?.addUpdateListener {
            if (progressBar != null) { //可能invalid了
                progressText!!.text = progressBar!!.progress.toString() + " %"
            }
        }

        scanStarted = false
        cacheScanFinished = false
        fileScanFinished = false

        // The lists are created before the groups so that each group and the handler share the
        // same list object.
        systemCacheItems = ArrayList()
        appCacheItems = ArrayList()
        apkItems = ArrayList()
        logItems = ArrayList()
        tempItems = ArrayList()

        // Every group starts unchecked with size 0 until its scan reports.
        systemCacheGroup = JunkGroup().apply {
            name = resources.getString(R.string.system_cache)
            size = 0
            state = STATE_UNCHECK
            items = systemCacheItems
        }
        appCacheGroup = JunkGroup().apply {
            name = resources.getString(R.string.app_cache)
            size = 0
            state = STATE_UNCHECK
            items = appCacheItems
        }
        obsoleteApkGroup = JunkGroup().apply {
            name = resources.getString(R.string.obsolete_apk)
            size = 0
            state = STATE_UNCHECK
            items = apkItems
        }
        logGroup = JunkGroup().apply {
            name = resources.getString(R.string.log_file)
            size = 0
            state = STATE_UNCHECK
            items = logItems
        }
        tempGroup = JunkGroup().apply {
            name = resources.getString(R.string.temp_file)
            size = 0
            state = STATE_UNCHECK
            items = tempItems
        }
        groupMap = HashMap<Int, JunkGroup>().apply {
            put(0, systemCacheGroup!!)
            put(1, appCacheGroup!!)
            put(2, obsoleteApkGroup!!)
            put(3, logGroup!!)
            put(4, tempGroup!!)
        }

        startScans()
    }

    private fun initViews() {
        backImage = findViewById(R.id.imageView_back_junk_cleaner)
        backImage!!.setOnClickListener {
            this@JunkCleanActivity.onBackPressed()
        }

        junkSizeText = findViewById(R.id.textView_junk_size)
        junkUnitText = findViewById(R.id.textView_junk_unit)
        totalText = findViewById(R.id.textView_total)
        progressPathText = findViewById(R.id.textView_progress_path)
        expandableList = findViewById(R.id.expandableListView)
        progressText = findViewById(R.id.progress_text_view)
        progressBar = findViewById(R.id.progress_bar)
        // Clicking the bar resets the loader, then copies every selected item from all groups into
        // the loader's shared list. An empty result shows a warning. Otherwise the result screen
        // opens with the junk increase type.
        progressBar!!.setOnClickListener {
            JunkItemLoader.reset()
            val junkItems = JunkItemLoader.getInstance().junkItems
            for (i in 0 until groupMap!!.size) {
                val group = groupMap!![i]
                for (item in group!!.items) {
                    if (item != null && item.isSelected) {
                        junkItems.add(item)
                    }
                }
            }
            if (junkItems.size == 0) {
                showToast(getString(R.string.select_empty_warn))
            } else {
                val bundle = Bundle()
                bundle.putString("INCREASE_TYPE", "INCREASE_JUNK")
                openActivity(NewResultActivity::class.java, bundle)
            }
        }
        stickyLayout = findViewById(R.id.sticky_layout)
        // Returns true only when the list is scrolled to its top: the first visible position is 0
        // and the first child's top is at least 0. With no child, the -1 default makes it false.
        stickyLayout!!.setOnGiveUpTouchEventListener {
            expandableList!!.firstVisiblePosition == 0 &&
                    (expandableList!!.getChildAt(0)?.top ?: -1) >= 0
        }
    }

    /**
     * The guard reads scanStarted, which only becomes true once a START message is handled. Each
     * task gets its own new cached thread pool, so the two scans run at the same time. Clearing
     * the icon cache first makes rows load fresh icons.
     */
    private fun startScans() {
        if (!scanStarted) {
            IconCache.clear()
            cacheScanTask = CacheScanTask(this, cacheScanCallback)
            cacheScanTask!!.executeOnExecutor(Executors.newCachedThreadPool())
            fileScanTask = FileScanTask(this, fileScanCallback)
            fileScanTask!!.executeOnExecutor(Executors.newCachedThreadPool())
            if (progressAnimator != null) {
                progressAnimator!!.start()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving the screen stops the scans and the bar's animations.
        cacheScanTask?.cancel(true)
        fileScanTask?.cancel(true)
        progressAnimator?.cancel()
        finishAnimator?.cancel()
    }

    /**
     * Each event is forwarded as a message, with the item or list in obj, so that all state and
     * view changes happen on the handler's looper and not on the thread that calls back.
     */
    private val cacheScanCallback = object : ScanCallback {
        override fun onStart() {
            handler!!.obtainMessage(MSG_CACHE_SCAN_START).sendToTarget()
        }

        override fun onFinish(junkItems: ArrayList<JunkItem>?) {
            handler!!.obtainMessage(MSG_CACHE_SCAN_FINISH, junkItems).sendToTarget()
        }

        override fun onProgress(junkItem: JunkItem?) {
            handler!!.obtainMessage(MSG_CACHE_SCAN_PROGRESS, junkItem).sendToTarget()
        }
    }

    private val fileScanCallback = object : ScanCallback {
        override fun onStart() {
            handler!!.obtainMessage(MSG_FILE_SCAN_START).sendToTarget()
        }

        override fun onFinish(junkItems: ArrayList<JunkItem>?) {
            handler!!.obtainMessage(MSG_FILE_SCAN_FINISH, junkItems).sendToTarget()
        }

        override fun onProgress(junkItem: JunkItem?) {
            handler!!.obtainMessage(MSG_FILE_SCAN_PROGRESS, junkItem).sendToTarget()
        }
    }

    /**
     * Called after each FINISH message, this updates whichever scans have finished. A second call
     * runs both branches again. For example, if the cache scan ends first, only the two cache
     * groups get sizes and states and the file groups keep spinning. When the file scan ends,
     * everything is redone and the bar is completed. Lists with more than one item are sorted by
     * JunkItem's natural order. A non-empty group becomes CHECK_ALL and an empty one becomes
     * EMPTY.
     */
    private fun finishScanUi() {
        if (cacheScanFinished) {
            systemCacheGroup!!.size = systemCacheSize
            appCacheGroup!!.size = appCacheSize
            systemCacheGroup!!.items = systemCacheItems
            appCacheGroup!!.items = appCacheItems
            if (systemCacheItems!!.size > 1) {
                Collections.sort(systemCacheItems)
            }
            if (systemCacheItems!!.size > 1) {
                systemCacheGroup!!.state = STATE_CHECK_ALL
            } else if (systemCacheItems!!.size == 1) {
                systemCacheGroup!!.state = STATE_CHECK_ALL
            } else if (systemCacheItems!!.size == 0) {
                systemCacheGroup!!.state = STATE_EMPTY
            }
            if (appCacheItems!!.size > 1) {
                Collections.sort(appCacheItems)
            }
            if (appCacheItems!!.size > 1) {
                appCacheGroup!!.state = STATE_CHECK_ALL
            } else if (appCacheItems!!.size == 1) {
                appCacheGroup!!.state = STATE_CHECK_ALL
            } else if (appCacheItems!!.size == 0) {
                appCacheGroup!!.state = STATE_EMPTY
            }
        }
        if (fileScanFinished) {
            obsoleteApkGroup!!.size = apkSize
            logGroup!!.size = logSize
            tempGroup!!.size = tempSize
            obsoleteApkGroup!!.items = apkItems
            logGroup!!.items = logItems
            tempGroup!!.items = tempItems
            if (apkItems!!.size > 1) {
                Collections.sort(apkItems)
            }
            // The APK group takes its state from its items' isSelected flags instead of always
            // becoming CHECK_ALL. For example, 3 items with 2 selected gives CHECK_PART.
            if (apkItems!!.size > 1) {
                updateGroupCheckState(obsoleteApkGroup!!)
            } else if (apkItems!!.size == 1) {
                updateGroupCheckState(obsoleteApkGroup!!)
            } else if (apkItems!!.size == 0) {
                obsoleteApkGroup!!.state = STATE_EMPTY
            }
            if (logItems!!.size > 1) {
                Collections.sort(logItems)
            }
            if (logItems!!.size > 1) {
                logGroup!!.state = STATE_CHECK_ALL
            } else if (logItems!!.size == 1) {
                logGroup!!.state = STATE_CHECK_ALL
            } else if (logItems!!.size == 0) {
                logGroup!!.state = STATE_EMPTY
            }
            if (tempItems!!.size > 1) {
                Collections.sort(tempItems)
            }
            if (tempItems!!.size > 1) {
                tempGroup!!.state = STATE_CHECK_ALL
            } else if (tempItems!!.size == 1) {
                tempGroup!!.state = STATE_CHECK_ALL
            } else if (tempItems!!.size == 0) {
                tempGroup!!.state = STATE_EMPTY
            }


        }
        // Once both scans are done, the status shows the selected total and the slow animator is
        // stopped so it cannot keep writing to the bar.
        if (cacheScanFinished && fileScanFinished) {
            if (progressPathText != null) {
                progressPathText!!.gravity = Gravity.CENTER_HORIZONTAL
                progressPathText!!.setText(R.string.scan_finished)
            }
            progressPathText!!.gravity = Gravity.CENTER
            refreshSelectedSize()
            if (progressAnimator != null) {
                if (progressAnimator!!.isRunning) {
                    progressAnimator!!.cancel()
                }
            }
            if (progressBar != null) {
                val curProgress = progressBar!!.progress
                // The finish animation runs from the current progress to 100 and is shorter the
                // further along the bar already is. For example, 45 % takes 800 ms and 85 % takes
                // 300 ms.
                finishAnimator = ObjectAnimator.ofInt(progressBar, "progress", curProgress, 100)
                var interval: Long
                when {
                    curProgress < 20 -> interval = 1000
                    curProgress < 50 -> interval = 800
                    curProgress < 80 -> interval = 600
                    else -> interval = 300
                }
                finishAnimator!!.duration = interval
                finishAnimator!!.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}
                    // Only at the end of the animation do group clicks unlock and the bar turn
                    // into a clickable clean button showing 100.
                    override fun onAnimationEnd(animation: Animator) {
                        scanStarted = false
                        if (progressBar != null && progressText != null) {
                            progressBar!!.progress = 100
                            progressText!!.setText(R.string.clean)
                            progressBar!!.isClickable = true
                        }
                    }

                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                })
                finishAnimator!!.addUpdateListener {
                    if (progressBar != null) { //可能invalid了
                        progressText!!.setText("${progressBar!!.progress} %")
                    }
                }
                finishAnimator!!.start()
            }
        }
        // Redraws the list after every call, whether one scan or both have finished.
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Counts the selected and unselected items and maps them to a state. For example, 3 selected
     * and 0 unselected gives CHECK_ALL, 2 and 1 gives CHECK_PART, and 0 selected gives UNCHECK,
     * which includes a group with no items.
     */
    private fun updateGroupCheckState(group: JunkGroup) {
        val uncheckedNum = group.items.filter { item -> !item.isSelected }.size
        val checkedNum = group.items.filter { item -> item.isSelected }.size
        when {
            checkedNum > 0 && uncheckedNum == 0 -> group.state = STATE_CHECK_ALL
            checkedNum > 0 && uncheckedNum > 0 -> group.state = STATE_CHECK_PART
            checkedNum == 0 -> group.state = STATE_UNCHECK
        }
    }

    /**
     * Sums the size of every selected item across all groups, then shows it formatted, or the
     * no-selection text when the total is 0 or less.
     */
    private fun refreshSelectedSize() {
        selectedSize = 0
        for (i in 0 until groupMap!!.size) {
            val group = groupMap!![i]
            for (item in group!!.items) {
                if (item.isSelected) {
                    selectedSize += item.size
                }
            }
        }
        if (progressPathText != null) {
            var text = getString(R.string.how_much_junk_selected, FileSizeFormatter.formatFileSize(selectedSize))
            if (selectedSize <= 0) {
                text = resources.getString(R.string.no_selection)
            }
            progressPathText!!.text = text
        }
    }

    /**
     * Splits the formatted size on spaces into a number view and a unit view. A string such as
     * "12.5 MB" gives "12.5" and "MB". If there is no space, only the number view changes and the
     * unit keeps its previous text.
     */
    private fun showTotalSize(size: Long) {
        val string = FileSizeFormatter.formatFileSize(size)
        val strings = string.split(" ".toRegex()).toTypedArray()
        if (junkSizeText != null && junkUnitText != null) {
            if (strings.isNotEmpty()) {
                junkSizeText!!.text = strings[0]
            }
            if (strings.size > 1) {
                junkUnitText!!.text = strings[1]
            }
        }
    }

    /**
     * Binds to the looper of the creating thread; myLooper()!! throws if that thread has none.
     * Holding the activity weakly means queued messages do not keep it alive, and messages that
     * arrive after it is collected are dropped.
     */
    private class CleanHandler(activity: JunkCleanActivity) : Handler(Looper.myLooper()!!) {

        private val activityRef = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity: JunkCleanActivity? = activityRef.get()
            if (activity != null) {
                when (msg.what) {
                    // Both cache groups switch to the spinning state, and scanStarted blocks group
                    // toggling.
                    MSG_CACHE_SCAN_START -> {
                        activity.scanStarted = true
                        activity.systemCacheGroup?.state = STATE_SCANNING
                        activity.appCacheGroup?.state = STATE_SCANNING
                        activity.adapter?.notifyDataSetChanged()
                        if (activity.progressPathText != null) {
                            activity.progressPathText!!.setText(R.string.start_scan_cache)
                        }
                    }
                    // Adds the item's size to its category (groupType 0 or 1) and to the running
                    // total, then updates the header and shows the package being scanned. Any
                    // other groupType counts only toward the total.
                    MSG_CACHE_SCAN_PROGRESS -> {
                        val junkItem = msg.obj as JunkItem
                        val groupType = junkItem.groupType
                        val size = junkItem.size
                        when (groupType) {
                            0 -> activity.systemCacheSize += size
                            1 -> activity.appCacheSize += size
                        }
                        activity.totalSize += size
                        activity.showTotalSize(activity.totalSize)
                        if (activity.progressPathText != null) {
                            activity.progressPathText!!.text =
                                    activity.getString(R.string.scanning_with_path, junkItem.packageName)
                        }
                    }
                    // The states are reset here, but finishScanUi overwrites them. Items are
                    // routed by groupType, so a list with types 0, 1, 1 gives one system-cache
                    // item and two app-cache items. Other types are not stored.
                    MSG_CACHE_SCAN_FINISH -> {
                        activity.cacheScanFinished = true
                        activity.systemCacheGroup?.state = STATE_UNCHECK
                        activity.appCacheGroup?.state = STATE_UNCHECK

                        @Suppress("UNCHECKED_CAST")
                        val junkItems = msg.obj as ArrayList<JunkItem>
                        for (item in junkItems) {
                            when (item.groupType) {
                                0 -> activity.systemCacheItems?.add(item)
                                1 -> activity.appCacheItems?.add(item)
                            }
                        }
                        activity.finishScanUi()
                    }
                    MSG_FILE_SCAN_START -> {
                        activity.scanStarted = true
                        activity.obsoleteApkGroup?.state = STATE_SCANNING
                        activity.logGroup?.state = STATE_SCANNING
                        activity.tempGroup?.state = STATE_SCANNING
                        activity.adapter?.notifyDataSetChanged()
                        if (activity.progressPathText != null) {
                            activity.progressPathText?.text =
                                    activity.resources.getString(R.string.start_scan_file)
                        }
                    }
                    // Same as cache progress, but for groupTypes 2 to 4, and the status shows the
                    // file path instead of a package name.
                    MSG_FILE_SCAN_PROGRESS -> {
                        val junkItem = msg.obj as JunkItem
                        val size = junkItem.size
                        val groupType = junkItem.groupType
                        when (groupType) {
                            2 -> activity.apkSize += size
                            3 -> activity.logSize += size
                            4 -> activity.tempSize += size
                        }
                        activity.totalSize += size
                        activity.showTotalSize(activity.totalSize)
                        if (activity.progressPathText != null) {
                            activity.progressPathText?.text =
                                    activity.getString(R.string.scanning_with_path, junkItem.path)
                        }
                    }
                    // Routes the finished file items into the APK, log and temp lists by groupType
                    // 2, 3 or 4, then refreshes through finishScanUi.
                    MSG_FILE_SCAN_FINISH -> {
                        activity.fileScanFinished = true
                        activity.obsoleteApkGroup?.state = STATE_UNCHECK
                        activity.logGroup?.state = STATE_UNCHECK
                        activity.tempGroup?.state = STATE_UNCHECK

                        @Suppress("UNCHECKED_CAST")
                        val junkItems = msg.obj as ArrayList<JunkItem>
                        for (item in junkItems) {
                            when (item.groupType) {
                                2 -> activity.apkItems?.add(item)
                                3 -> activity.logItems?.add(item)
                                4 -> activity.tempItems?.add(item)
                            }
                        }
                        activity.finishScanUi()
                    }
                }
            }
        }
    }

    /**
     * An inner class, so it reads the activity's scanStarted and loadingAnimation and calls
     * refreshSelectedSize and updateGroupCheckState directly. Positions passed in must be keys of
     * junkGroups.
     */
    inner class JunkExpandableAdapter(
        private val context: Context,
        private val junkGroups: HashMap<Int, JunkGroup>
    ) : BaseExpandableListAdapter() {

        /**
         * The !! means a position missing from the map throws instead of returning null.
         */
        override fun getGroup(groupPosition: Int): Any {
            return junkGroups[groupPosition]!!
        }

        override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
            return true
        }

        override fun hasStableIds(): Boolean {
            return false
        }

        /**
         * IDs are just positions, and with hasStableIds false the list does not rely on them
         * across data changes.
         */
        override fun getGroupId(groupPosition: Int): Long {
            return groupPosition.toLong()
        }

        /**
         * Reuses a recycled row through the GroupHolder kept in its tag. The icon is chosen by
         * position, and the size and check icon follow the group's current state.
         */
        override fun getGroupView(
            groupPosition: Int,
            isExpanded: Boolean,
            convertView: View?,
            parent: ViewGroup
        ): View {
            val junkGroup = junkGroups[groupPosition]!!
            val groupState = junkGroup.state
            val holder: GroupHolder
            val view: View
            if (convertView == null) {
                holder = GroupHolder()
                view = LayoutInflater.from(context).inflate(R.layout.item_junk_group, parent, false)
                holder.topDivider = view.findViewById(R.id.top_divider_view)
                holder.typeIcon = view.findViewById(R.id.imageView_group_type)
                holder.nameText = view.findViewById(R.id.textView_group_name)
                holder.indicatorIcon = view.findViewById(R.id.imageView_group_indicator)
                holder.sizeText = view.findViewById(R.id.textView_group_size)
                holder.checkLayout = view.findViewById(R.id.layout_group_check)
                holder.checkIcon = view.findViewById(R.id.imageView_group_check)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as GroupHolder
            }

            val iconRes: Int = when (groupPosition) {
                0 -> R.mipmap.icon_group_sys_cache
                1 -> R.mipmap.icon_group_cache
                2 -> R.mipmap.icon_group_apk
                3 -> R.mipmap.icon_group_log
                4 -> R.mipmap.icon_group_temp
                else -> -1
            }
            if (iconRes != -1) {
                holder.typeIcon!!.setImageResource(iconRes)
            }

            holder.nameText!!.text = junkGroup.name
            val indicatorRes = if (isExpanded)
                R.mipmap.icon_uncollapse
            else
                R.mipmap.icon_collapse
            holder.indicatorIcon!!.setImageResource(indicatorRes)

            val groupSize = junkGroup.size
            // A size of 0 shows the no-junk text. While scanning, the size view is hidden anyway.
            holder.sizeText!!.text = if (groupSize == 0L)
                context.resources.getString(R.string.no_junk)
            else
                FileSizeFormatter.formatFileSize(groupSize)
            when (groupState) {
                STATE_EMPTY -> {
                    holder.sizeText!!.visibility = View.VISIBLE
                    // clearAnimation is needed because a recycled row may still carry the spinner
                    // from a scanning state.
                    holder.checkIcon!!.clearAnimation()
                    holder.checkIcon!!.visibility = View.INVISIBLE
                }
                STATE_CHECK_ALL -> {
                    holder.sizeText!!.visibility = View.VISIBLE
                    holder.checkIcon!!.clearAnimation()
                    holder.checkIcon!!.visibility = View.VISIBLE
                    holder.checkIcon!!.setImageResource(R.mipmap.icon_check_on)
                }
                STATE_CHECK_PART -> {
                    holder.sizeText!!.visibility = View.VISIBLE
                    holder.checkIcon!!.clearAnimation()
                    holder.checkIcon!!.visibility = View.VISIBLE
                    holder.checkIcon!!.setImageResource(R.mipmap.icon_check_part)
                }
                STATE_UNCHECK -> {
                    holder.sizeText!!.visibility = View.VISIBLE
                    holder.checkIcon!!.clearAnimation()
                    holder.checkIcon!!.visibility = View.VISIBLE
                    holder.checkIcon!!.setImageResource(R.mipmap.icon_check_off)
                }
                STATE_SCANNING -> {
                    holder.sizeText!!.visibility = View.INVISIBLE
                    holder.checkIcon!!.visibility = View.VISIBLE
                    holder.checkIcon!!.setImageResource(R.mipmap.icon_check_loading)
                    holder.checkIcon!!.startAnimation(loadingAnimation)
                }
            }

            // Ignored while a scan is running or for an empty group. From CHECK_ALL the group and
            // all its items become unchecked. From CHECK_PART or UNCHECK all items become
            // selected. Afterwards the selected size is recomputed and the list redrawn.
            holder.checkLayout!!.setOnClickListener {
                if (!scanStarted && junkGroup.state != STATE_EMPTY) {
                    if (junkGroup.state == STATE_CHECK_ALL) {
                        junkGroup.state = STATE_UNCHECK
                        for (junkItem in junkGroup.items) {
                            junkItem.isSelected = false
                        }
                    } else {
                        junkGroup.state = STATE_CHECK_ALL
                        for (junkItem in junkGroup.items) {
                            junkItem.isSelected = true
                        }
                    }
                    refreshSelectedSize()
                    adapter?.notifyDataSetChanged()
                }
            }
            return view
        }

        /**
         * A group whose items are null reports 0 children.
         */
        override fun getChildrenCount(groupPosition: Int): Int {
            val group = junkGroups[groupPosition]
            return if (group?.items == null) 0
            else
                group.items.size
        }

        override fun getChildId(groupPosition: Int, childPosition: Int): Long {
            return childPosition.toLong()
        }

        override fun getChild(groupPosition: Int, childPosition: Int): JunkItem? {
            val group = junkGroups[groupPosition]

            return if (group?.items == null) null
            else
                group.items[childPosition]
        }

        override fun getGroupCount(): Int {
            return junkGroups.size
        }

        /**
         * Rows reuse a ChildHolder the same way as group rows.
         */
        override fun getChildView(
            groupPosition: Int,
            childPosition: Int,
            isLastChild: Boolean,
            convertView: View?,
            parent: ViewGroup
        ): View {
            val group = junkGroups[groupPosition]
            val junkItem = group!!.items[childPosition]
            val holder: ChildHolder
            val view: View
            if (convertView == null) {
                holder = ChildHolder()
                view = LayoutInflater.from(context).inflate(R.layout.item_junk_child, parent, false)
                holder.bottomDivider = view.findViewById(R.id.bottom_divider_view)
                holder.typeIcon = view.findViewById(R.id.imageView_child_type)
                holder.nameText = view.findViewById(R.id.textView_child_name)
                holder.adviceText = view.findViewById(R.id.textView_child_advice)
                holder.sizeText = view.findViewById(R.id.textView_child_size)
                holder.checkLayout = view.findViewById(R.id.layout_child_check)
                holder.checkIcon = view.findViewById(R.id.imageView_child_check)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ChildHolder
            }

            // Cache groups 0 and 1 load the app icon by package name, and group 2 loads a file
            // icon from the path. Both are cached under the item's path and scaled to the view,
            // with apk_img as the fallback when scaling gives null. Log and temp rows use fixed
            // icons.
            when(groupPosition) {
                0,1 -> {
                    var bitmap = IconCache.get(junkItem.path)
                    if (bitmap == null) {
                        bitmap = IconUtils.loadAppIcon(context, junkItem.packageName)
                        IconCache.put(junkItem.path, bitmap)
                    }
                    bitmap = IconUtils.scaleTo(bitmap, holder.typeIcon)
                    if (bitmap != null) {
                        holder.typeIcon!!.setImageBitmap(bitmap)
                    } else {
                        holder.typeIcon!!.setImageResource(R.mipmap.apk_img)
                    }
                }
                2 -> {
                    var bitmap = IconCache.get(junkItem.path)
                    if (bitmap == null) {
                        bitmap = IconUtils.loadFileIcon(context, junkItem.path)
                        IconCache.put(junkItem.path, bitmap)
                    }
                    bitmap = IconUtils.scaleTo(bitmap, holder.typeIcon)
                    if (bitmap != null) {
                        holder.typeIcon!!.setImageBitmap(bitmap)
                    } else {
                        holder.typeIcon!!.setImageResource(R.mipmap.apk_img)
                    }
                }
                3 -> holder.typeIcon!!.setImageResource(R.mipmap.icon_child_log)
                4 -> holder.typeIcon!!.setImageResource(R.mipmap.icon_child_temp)
            }

            holder.nameText!!.text = junkItem.name
            holder.adviceText!!.text = junkItem.advice
            holder.sizeText!!.text = FileSizeFormatter.formatFileSize(junkItem.size)
            holder.checkIcon!!.setImageResource(
                if (junkItem.isSelected) R.mipmap.icon_check_on else R.mipmap.icon_check_off
            )
            // Flips one item, then recomputes its group's state and the selected total before
            // redrawing. Unlike the group toggle, this is not gated on scanStarted.
            holder.checkLayout!!.setOnClickListener {
                junkItem.isSelected = !junkItem.isSelected
                updateGroupCheckState(group)
                refreshSelectedSize()
                adapter?.notifyDataSetChanged()
            }
            return view
        }

    }

    /**
     * Holds a group row's child views, looked up once when the row is inflated.
     */
    class GroupHolder {
        var topDivider: View? = null
        var typeIcon: ImageView? = null
        var nameText: TextView? = null
        var indicatorIcon: ImageView? = null
        var sizeText: TextView? = null
        var checkLayout: RelativeLayout? = null
        var checkIcon: ImageView? = null
    }

    /**
     * Holds a child row's child views, looked up once when the row is inflated.
     */
    class ChildHolder {
        var bottomDivider: View? = null
        var typeIcon: ImageView? = null
        var nameText: TextView? = null
        var adviceText: TextView? = null
        var sizeText: TextView? = null
        var checkLayout: RelativeLayout? = null
        var checkIcon: ImageView? = null
    }
}
