/*
 * Runs a scan-then-clean screen over an expandable list with one group per scanned category.
 * startScanning drives a Timer whose ticks run on the UI thread and scan one group each through
 * CacheScanTask, filling `groups`. The shared `isRunning` flag makes each tick wait until the
 * previous group's callback or removal chain has finished. After the button tap passes the VIP
 * check, startCleaning drives a second Timer that kills or deletes each group's checked items and
 * removes their rows one at a time through animateRemoveItem and RemoveAnimationListener; when all
 * groups are done it opens IncreasespeedActivity.
 */
package com.syvafen.filecleaner.ui.activitys

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.core.content.ContextCompat
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity
import com.syvafen.filecleaner.utils.DensityUtils
import app.filemanager.FileUtils
import app.scan.StorageInfoUtils
import com.syvafen.filecleaner.utils.SpanUtils
import kotlinx.android.synthetic.main.activity_oneclean.*
import scanner.CacheScanTask
import scanner.ScanResult
import config.AppStats
import app.clean.CleanGroup
import app.clean.CleanGroup.CleanChild
import app.clean.ExpandableCleanAdapter
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import kotlin.random.Random

@SuppressLint("SetTextI18n")
class OneCleanActivity : BaseActivity(), View.OnClickListener {
    //动画控制类
    private var pulseAnimation: YoYo.YoYoString? = null

    /**
     * Read from SCAN_TYPE alongside scanType in readArguments; nothing else in this class reads
     * it.
     */
    private var routerFromOut: Boolean = false

    // 当前步骤是否结束，可以执行下一步
    private var isRunning = true

    // 扫描中
    private var isScanning = false

    // 清理中
    private var isCleaning = false

    // 清理完毕
    private var isFinished = false

    /**
     * Both timers are cancelled and cleared in onDestroy so no further ticks are scheduled after
     * the screen goes away.
     */
    private var scanTimer: Timer? = null
    private var cleanTimer: Timer? = null
    /**
     * Number of groups built and scanned, and so the tick count both timers run to. Each group
     * takes its name from groupNames by index, so 1 builds only the first group; 1 also selects
     * the boost title and the BOOST result type.
     */
    private var scanType: Int = 4

    private var adapter: ExpandableCleanAdapter? = null
    private val groupNames = arrayOf("运行程序", "系统缓存", "临时文件", "广告垃圾")
    /**
     * Indexed by the timers' `type` counter, so group i is always the category scanned and cleaned
     * on tick i.
     */
    private val groups: ArrayList<CleanGroup> = ArrayList()

    /**
     * Both keys fall back to defaults when absent, so a null bundle leaves four groups and
     * routerFromOut false.
     */
    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        savedInstanceState?.run {
            scanType = getInt("SCAN_TYPE", 4)
            routerFromOut = getBoolean("ROUTER_FROM_OUT", false)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_oneclean
    }

    override fun initView() {
        initHeader()
        initGroups()
        startScanning()
    }

    override fun hasTitleBar(): Boolean {
        return true
    }

    /**
     * Left empty so the back key cannot leave the screen mid-scan or mid-clean.
     */
    override fun onBackPressed() {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> {
                finish()
            }
            // Checks run in order: a finished clean closes the screen, a running scan or clean
            // only shows a toast, and only then is the VIP state checked before cleaning starts.
            R.id.btnClean -> {
                if (isFinished) {
                    showToast("您的手机已经很干净啦！")
                    finish()
                    return
                }
                if (isScanning) {
                    showToast("正在扫描中...")
                    return
                }
                if (isCleaning) {
                    showToast("正在清理中...")
                    return
                }
                if (UserManager.getInstance().isVip()) {
                    pulseAnimation?.stop()
                    startCleaning()
                } else {
                    openActivity(VipActivity::class.java)
                }
            }
        }
    }

    /**
     * A childPosition of -1 means the group checkbox changed and is pushed down to every child.
     * Otherwise one child changes and the group is marked checked only when all its children are.
     * Either way totalSize becomes the sum of checked children's sizes.
     */
    private fun updateSelection(groupPosition: Int, childPosition: Int, isChecked: Boolean) {
        if (childPosition != -1) {
            this.groups[groupPosition].children[childPosition].checked = isChecked
            val group = this.groups[groupPosition]
            val childrenStream = group.children.stream()
            // For a group with no children the count and the size are both 0, so the group reads
            // as checked.
            group.checked = childrenStream.filter { obj -> obj.checked }.count() == group.children!!.size.toLong()
            var totalSize: Long = 0
            for (child in group.children!!) {
                if (child.checked) {
                    totalSize += child.size
                }
            }
            group.totalSize = totalSize
        } else {
            val group = this.groups[groupPosition]
            group.checked = isChecked
            var totalSize: Long = 0
            for (child in group.children!!) {
                child.checked = isChecked
                if (child.checked) {
                    totalSize += child.size
                }
            }
            group.totalSize = totalSize
        }
        this.adapter?.notifyDataSetChanged()
    }

    /**
     * Asks ActivityManager to kill background processes for each package in the list, skipping
     * this app's own package. Any exception is only printed, so one failure stops the rest of the
     * loop but not the clean.
     */
    private fun killBackgroundApps(context: Context, list: List<CleanChild>) {
        try {
            val manager = context.getSystemService("activity") as ActivityManager
            for (element in list) {
                if (element.packageName != "com.syvafen.filecleaner") {
                    manager.killBackgroundProcesses(element.packageName)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Creates scanType empty, checked groups, binds them to the adapter and expands every group.
     * The flat-row arithmetic in animateRemoveItem relies on all groups being expanded.
     */
    private fun initGroups() {
        for (i in 0 until scanType) {
            val group = CleanGroup()
            group.name = groupNames[i]
            group.totalSize = 0
            group.checked = true
            group.children = ArrayList()
            groups.add(group)
        }
        adapter = ExpandableCleanAdapter(this, groups)
        elv_clean.setAdapter(adapter)
        elv_clean.setHasTransientState(false)
        for (i in groups.indices) {
            elv_clean.expandGroup(i)
        }
        // Both checkbox listeners route into updateSelection, with -1 marking a group-level
        // change.
        adapter?.setOnGroupCheckListener(object : ExpandableCleanAdapter.OnGroupCheckListener {
            override fun onGroupChecked(groupPosition: Int, isChecked: Boolean) {
                updateSelection(groupPosition, -1, isChecked)
            }
        })
        adapter?.setOnChildCheckListener(object : ExpandableCleanAdapter.OnChildCheckListener {
            override fun onChildChecked(groupPosition: Int, childPosition: Int, isChecked: Boolean) {
                updateSelection(groupPosition, childPosition, isChecked)
            }
        })
        // Returning false leaves the click unconsumed after the toast.
        elv_clean.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            showToast("此文件清理后无影响，请放心清理")
            false
        }
    }

    private fun initHeader() {
        headerContainer.setBackgroundColor(Color.parseColor("#8278DC"))
        line.visibility = View.GONE
        // A scanType of 1 gets the speed-up title, and any other value gets the junk-clean title.
        tv_title.text = if (scanType == 1) {
            "一键加速"
        } else {
            "垃圾清理"
        }
        tv_title.setTextColor(Color.WHITE)
        iv_left_icon.visibility = View.GONE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener(this)
        btnClean.setOnClickListener(this)
    }

    /**
     * Finishes one row removal and chains the next. Each child of a group is removed by its own
     * listener, so a group is cleared strictly one row at a time.
     */
    private inner class RemoveAnimationListener(
            private val view: View, private val activity: OneCleanActivity, private val groupIndex: Int, private val child: CleanChild
    ) : Animation.AnimationListener {


        override fun onAnimationStart(animation: Animation) {

        }

        /**
         * The child is removed by reference after the slide ends, so the row disappears only once
         * its animation is over.
         */
        override fun onAnimationEnd(animation: Animation) {
            view.clearAnimation()
            activity.groups[groupIndex].children.remove(child)
            activity.adapter?.notifyDataSetChanged()
            val size = activity.groups[groupIndex].children.size
            var i = 0
            var finish = true
            // Finds the first child still checked in this group and starts its removal, which ends
            // back here. Children left unchecked are skipped and stay in the list.
            do {
                if (i >= size) {
                    break
                }
                if (activity.groups[groupIndex].children[i].checked) {
                    activity.animateRemoveItem(groupIndex, i, activity.groups[groupIndex].children[i])
                    finish = false
                    break
                }
                i++
            } while (true)
            // Only when no checked child remains is the gate reopened, letting the clean timer's
            // next tick move on to the next group.
            if (finish) {
                activity.isRunning = true
            }
        }

        override fun onAnimationRepeat(animation: Animation) {

        }

    }

    /**
     * Called with -1 or null when the group has nothing checked, in which case nothing happens and
     * the caller keeps the gate shut.
     */
    private fun animateRemoveItem(groupIndex: Int, childIndex: Int, child: CleanChild?) {
        if (childIndex == -1 || child == null) {
            return
        }
        // Converts group and child indexes to a flat list row, counting one header row per earlier
        // group plus its children. With earlier group sizes [3], groupIndex 1 and childIndex 2: 3
        // + 1 + 1 + 2 = 7, which follows header 0, rows 1 to 3, header 4, then children at rows 5,
        // 6 and 7.
        var flatPosition = 0
        for (i in 0 until groupIndex) {
            flatPosition += groups[i].children.size
        }
        flatPosition += groupIndex
        flatPosition += 1
        flatPosition += childIndex
        // `getChildAt` indexes only the rows currently laid out on screen, from the first visible
        // one. A row that has no view goes without the slide.
        val view = elv_clean.getChildAt(flatPosition - elv_clean.firstVisiblePosition)
        if (view == null) {
            // Runs the end handler directly with a zero-distance animation so the removal and the
            // chain still go ahead without a visible slide.
            RemoveAnimationListener(elv_clean, this, groupIndex, child).onAnimationEnd(TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f))
            return
        }
        // Slides the row left by its own width over 400 ms before the listener removes it.
        val animation = TranslateAnimation(0.0f, -view.width.toFloat(), 0.0f, 0.0f)
        animation.duration = 400
        animation.setAnimationListener(RemoveAnimationListener(view, this, groupIndex, child))
        view.startAnimation(animation)
    }

    /**
     * Scrolls to the top so the first group's rows are on screen for the slide animations, then
     * starts a tick every 2000 ms after a 200 ms delay.
     */
    private fun startCleaning() {
        elv_clean.smoothScrollToPosition(0)
        btnClean.startCycle()
        isCleaning = true
        isRunning = true

        cleanTimer = Timer()
        cleanTimer?.schedule(object : TimerTask() {
            var type = 0
            override fun run() {
                runOnUiThread {
                    // While a removal chain runs, `isRunning` is false and the tick does nothing,
                    // so `type` does not advance until the group's rows are gone.
                    if (!isRunning) return@runOnUiThread
                    // Reached on the tick after the last group, when `type` equals scanType. The
                    // timer is cancelled and the result screen is opened.
                    if (isRunning && type == scanType) {
                        btnClean.run {
                            pauseCycle()
                            text = "清理完成"
                            isCleaning = false
                            isFinished = true
                            cleanTimer?.cancel()
                            openIncreaseSpeed()
                            return@runOnUiThread
                        }
                    }
                    when (type) {
                        0 -> btnClean.text = "正在清理 运行程序..."
                        1 -> btnClean.text = "正在清理 系统缓存..."
                        2 -> btnClean.text = "正在清理 临时文件..."
                        3 -> btnClean.text = "正在清理 广告垃圾..."
                    }
                    if (adapter != null) {
                        var childIndex = -1
                        var child: CleanChild? = null
                        // Group 0 holds running apps, so its checked entries are killed by
                        // package; every later group holds paths whose files are deleted.
                        if (type == 0) {
                            // 销毁所有后台程序
                            killBackgroundApps(context, groups[type].children.filter { it.checked })
                        }
                        if (type > 0) {
                            // 删除该组所选文件
                            try {
                                // A child with a null path is skipped. An exception stops deleting
                                // the rest of this group, shows a toast, and the row removal below
                                // still runs.
                                groups[type].children.filter { it.checked }.forEach {
                                    it.path?.run {
                                        FileUtils.deleteFile(it.path)
                                        StorageInfoUtils.scanFiles(this@OneCleanActivity, it.path)
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                showToast("删除失败")
                            }
                        }
                        // Looks for the first checked child to start the removal chain. With none
                        // found the gate stays open and the next tick handles the next group.
                        for (i in 0 until groups[type].children.size) {
                            if (groups[type].children[i].checked) {
                                childIndex = i
                                child = groups[type].children[i]
                                break
                            }
                        }

                        if (childIndex >= 0) {
                            // 移除子节点
                            isRunning = false
                            animateRemoveItem(type, childIndex, child)
                        }
                    }
                    // Advances even when a removal chain was started, so the tick after the gate
                    // reopens works on the next group.
                    type++
                }
            }
        }, 200, 2000)
    }

    /**
     * Blocks touches on the container while scanning and starts a tick every 2000 ms after a 200
     * ms delay. The task's `type` field is read by the callbacks too, so they always refer to the
     * group being scanned.
     */
    private fun startScanning() {
        isScanning = true
        container.isIntercept(isScanning)
        btnClean.startCycle()

        scanTimer = Timer()
        scanTimer?.schedule(object : TimerTask() {
            var type = 0
            override fun run() {
                runOnUiThread {
                    // Starts a scan only when the previous one has reported back. onStart closes
                    // the gate, so ticks that arrive while a scan runs are skipped.
                    if (isRunning && type != scanType) {
                        CacheScanTask(type, object : CacheScanTask.ScanCallback {
                            override fun onStart() {
                                isRunning = false
                                // 当前正在扫描 type（0、1、2、3）
                                when (type) {
                                    0 -> btnClean.text = "正在扫描 运行程序..."
                                    1 -> btnClean.text = "正在扫描 系统缓存..."
                                    2 -> btnClean.text = "正在扫描 临时文件..."
                                    3 -> btnClean.text = "正在扫描 广告垃圾..."
                                }
                                // 滚动组到可见位置
                                elv_clean.setSelectedGroup(type)
                            }

                            // `isRunning` is restored and `type` advances for a null list too,
                            // so the next group is still scanned and the final bookkeeping below
                            // still runs.
                            override fun onResult(list: List<ScanResult>?) {
                                // 组结果不为空
                                list?.run {
                                    // Each result becomes a checked child, so a new group starts
                                    // fully selected and its total counts every item.
                                    isRunning = true
                                    for (i in list) {
                                        val child = CleanChild()
                                        child.name = i.appName
                                        child.title = i.title
                                        child.size = i.fileSize
                                        child.path = i.fileName
                                        child.packageName = i.packageName
                                        child.desc = "建议清理"
                                        child.checked = true
                                        groups[type].children.add(child)
                                    }
                                    // 运行程序列表只保留前 clearSize + 1 条
                                    val clearSize = Random.nextInt(5) + 15
                                    // clearSize is 15 to 19, so the running-apps group keeps
                                    // clearSize + 1 entries, 16 to 20. For example 25 entries with
                                    // clearSize 17 drops indexes 18 to 24 and keeps 18.
                                    if (type == 0 && groups[type].children.size - 1 > clearSize) {
                                        for (i in groups[type].children.size - 1 downTo 0) {
                                            if (i > clearSize)
                                                groups[type].children.removeAt(i)
                                        }
                                    }
                                    // Sums only checked children, which right after a scan means
                                    // all of them.
                                    groups[type].totalSize = groups[type].children.filter { it.checked }.sumOf { it.size }
                                    adapter?.notifyDataSetChanged()
                                    // On the last group the touch block is lifted, the list
                                    // scrolls to its end, and the pulse starts on the button; it
                                    // is kept in pulseAnimation so onClick can stop it.
                                    if (type == scanType - 1) {
                                        container.isIntercept(false)
                                        // 滚动到最后一条
                                        elv_clean.smoothScrollToPosition(elv_clean.count)
                                        btnClean?.post { pulseAnimation = YoYo.with(Techniques.Pulse).duration(500).repeat(-1).playOn(btnClean) }
                                    }
                                }
                                isRunning = true
                                type++
                                if (type == scanType) {
                                    // Reached after the last group's result: the timer stops and
                                    // the button switches from scanning to the start-clean label.
                                    scanTimer?.cancel()
                                    btnClean.run {
                                        pauseCycle()
                                        text = "开始清理"
                                        isScanning = false
                                        tvClean.run {
                                            if (visibility == View.VISIBLE) {
                                                text = SpanUtils().append("检测到您的后台软件共运行\n")
                                                        .append("" + groups[0].children.size)
                                                        .setForegroundColor(ContextCompat.getColor(context, R.color.color_FDEB98)).setBold()
                                                        .setFontSize(DensityUtils.dp2px(30)).append("款").setForegroundColor(ContextCompat.getColor(context, R.color.color_FDEB98)).create()
                                                // Saved only while the stored value is 0, so a later
                                                // scan does not overwrite the first count.
                                                if (AppStats.appRunNum == 0) {
                                                    AppStats.appRunNum = groups[0].children.size
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }).execute()
                    }
                }
            }
        }, 200, 2000)
    }

    /**
     * Returns early if the activity is already destroyed, as a clean tick posted to the UI thread
     * may still run after onDestroy. It also clears the matching AppStats animation flag for the
     * chosen type.
     */
    private fun openIncreaseSpeed() {
        if (isDestroyed) {
            return
        }
        openActivity(IncreasespeedActivity::class.java, Bundle().apply {
            putString("INCREASE_TYPE", if (scanType == 1) {
                AppStats.showBoostAnim = false
                "BOOST"
            } else {
                AppStats.showCleanAnim = false
                "CLEAN"
            })
        })
    }

    /**
     * Cancelling stops future ticks; the timers are nulled so the clean tick's own cancel call
     * becomes a no-op.
     */
    override fun onDestroy() {
        scanTimer?.cancel()
        scanTimer = null
        cleanTimer?.cancel()
        cleanTimer = null
        super.onDestroy()
    }

    /**
     * Sets show-when-locked before the base onCreate, using the activity method from API 28 and
     * the window flag below it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setShowWhenLocked(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
        super.onCreate(savedInstanceState)
    }

    companion object
}
