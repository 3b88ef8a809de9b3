/*
 * Shows the finishing screen for boost, clean, power-saving, cooling or speed-test runs,
 * optionally preceded by a timed full-screen GIF. readArguments sets increaseType first; initView
 * then either calls setupAnimation, whose one-second timer later opens another screen or calls
 * refreshLayout, or calls refreshLayout directly. refreshLayout fills the result texts, builds a
 * short list of other suggested tasks, stamps the run time and starts a pulse on the first list
 * button. AppStats carries shared flags, times and shown numbers between launches, and
 * increaseTypes is read by the list adapter, the click handler and schedulePulse. onStop and
 * onDestroy undo the running timer, animation and image load.
 */
package com.syvafen.filecleaner.ui.activitys

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.CleanDataManager
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity
import com.syvafen.filecleaner.utils.DensityUtils
import com.syvafen.filecleaner.utils.DateFormatUtils
import com.syvafen.filecleaner.utils.LogUtils
import com.syvafen.filecleaner.utils.SpanUtils

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import kotlin.random.Random

import ui.adapter.TaskAdapter
import config.AppStats
import image.GifLoader
import ui.listener.OnItemClickListener

/**
 * Acts as its own click listener, which only handles the back arrow set up in setupTitleBar.
 */
class IncreasespeedActivity : BaseActivity(), View.OnClickListener {
    /**
     * Filled lazily by findCachedView, so each id is looked up with findViewById at most once
     * while the lookup finds a view.
     */
    val viewCache = mutableMapOf<Int, View?>()
    /**
     * One of BOOST, CLEAN, SAVE_ELECTRICITY, COOL or SPEED_TEST picks the GIF, the texts and the
     * timestamps to record; any other value falls into the else branches.
     */
    private var increaseType = "BOOST"
    /**
     * Only shown as text in the SPEED_TEST title, never parsed.
     */
    private var wifiSpeed = "10Mbps"
    /**
     * The timer compares its tick count against totalSteps - 2, so 5 ends the animation at tick 3
     * and 9 at tick 7.
     */
    private var totalSteps = 5
    private var isLoadExpress = false
    private var speedType = ""
    /**
     * Held so the task can cancel itself and onDestroy can stop it; null until setupAnimation
     * runs.
     */
    private var timer: Timer? = null
    private var adContainer: FrameLayout? = null

    /**
     * Shared by the RecyclerView and schedulePulse, which looks up the row at position 0 through
     * it.
     */
    private val layoutManager by lazy {
        LinearLayoutManager(this)
    }

    /**
     * Filled only by setupRecyclerView and never cleared, so a second call would append to what is
     * already there.
     */
    private var increaseTypes: MutableList<String> = ArrayList()
    private var routerFromOut = false // 外部跳转过来的(true 为从外部跳转过来的)

    /**
     * Set by startPulseAnimation and cleared by stopPulse.
     */
    private var pulseAnimation: YoYo.YoYoString? = null

    companion object {}

    /**
     * A null bundle keeps the field defaults; a missing key gives the same default value.
     */
    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        bundle?.apply {
            increaseType = getString("INCREASE_TYPE", "BOOST")
            wifiSpeed = getString("INCREASE_WIFI_SPEED", "10Mbps")
            isLoadExpress = getBoolean("IS_LOAD_EXPRESS", false)
            routerFromOut = getBoolean("ROUTER_FROM_OUT", false)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_increasespeed
    }

    override fun initView() {
        // findCachedView force-unwraps, so the layout must contain every id used here or this
        // throws.
        findCachedView<View>(R.id.line)!!.visibility = View.GONE

        adContainer = findViewById(R.id.fl_ad_incre)


        // COOL is not listed, so it maps to "unknown".
        speedType = when (increaseType) {
            "SAVE_ELECTRICITY" -> {
                "SAVE_POWER"
            }

            "BOOST" -> {
                "BOOST"
            }

            "CLEAN" -> {
                "CLEAN"
            }

            "SPEED_TEST" -> {
                "SPEED_TEST"
            }

            else -> {
                "unknown"
            }
        }

        // Each branch shows the animation only while its AppStats flag is true; a type whose flag
        // is false skips straight to the result.
        if (increaseType == "BOOST" && AppStats.showBoostAnim) {
            findCachedView<FrameLayout>(R.id.container)!!.visibility = View.GONE
            findCachedView<RelativeLayout>(R.id.containerAnim)!!.visibility = View.VISIBLE
        } else if ((increaseType == "SAVE_ELECTRICITY" && AppStats.showSaveElectricityAnim) || (increaseType == "COOL" && AppStats.showCoolAnim)) {
            findCachedView<FrameLayout>(R.id.container)!!.visibility = View.GONE
            findCachedView<RelativeLayout>(R.id.containerAnim)!!.visibility = View.VISIBLE
            // Gives SAVE_ELECTRICITY and COOL a longer run: their final step is tick 7 instead of
            // tick 3.
            totalSteps = 9
        } else if (increaseType == "CLEAN" && AppStats.showCleanAnim) {
            findCachedView<FrameLayout>(R.id.container)!!.visibility = View.GONE
            findCachedView<RelativeLayout>(R.id.containerAnim)!!.visibility = View.VISIBLE
        } else {
            // The return skips setupAnimation, so no timer is created on this path.
            refreshLayout()
            return
        }
        setupAnimation()

    }

    override fun hasTitleBar(): Boolean {
        return false
    }

    override fun onBackPressed() {
        // Back is swallowed while the animation overlay is visible, so the timer cannot be cut
        // short this way.
        if (findCachedView<RelativeLayout>(R.id.containerAnim)!!.visibility == View.VISIBLE) {
            return
        }
        finish()
    }

    /**
     * step is a local var captured by the TimerTask and changed only inside runOnUiThread, so
     * every increment and check happens on the main thread.
     */
    private fun setupAnimation() {
        var step = 0
        when (increaseType) {
            "CLEAN" -> {
                findCachedView<RelativeLayout>(R.id.containerAnim)!!.setBackgroundColor(
                    Color.parseColor("#906cf4")
                )
                GifLoader.load(this, R.drawable.rubbish, findCachedView<ImageView>(R.id.iv_gif)!!)
            }

            "COOL" -> {
                findCachedView<RelativeLayout>(R.id.containerAnim)!!.setBackgroundColor(Color.parseColor("#187CFB"))
                GifLoader.load(this, R.drawable.cool_optimize, findCachedView<ImageView>(R.id.iv_gif)!!)
            }

            "SAVE_ELECTRICITY" -> {
                findCachedView<RelativeLayout>(R.id.containerAnim)!!.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.color_main
                    )
                )
                // Only the battery GIF gets a fixed width before loading; the other GIFs keep the
                // layout's width.
                findCachedView<ImageView>(R.id.iv_gif)!!.layoutParams.width = DensityUtils.dp2px(200)
                GifLoader.load(
                    this,
                    R.drawable.battery,
                    findCachedView<ImageView>(R.id.iv_gif)!!
                )
            }

            else -> {
                findCachedView<RelativeLayout>(R.id.containerAnim)!!.setBackgroundColor(Color.parseColor("#906cf4"))
                GifLoader.load(this, R.drawable.rocket_anim, findCachedView<ImageView>(R.id.iv_gif)!!)
                findCachedView<TextView>(R.id.tv_progress)!!.text = "正在检测后台常驻软件..."
            }
        }

        // First tick after 200 ms, then one every 1000 ms: tick n lands at about 200 + (n-1)*1000
        // ms, so tick 3 is about 2.2 s and tick 7 about 6.2 s.
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    step++
                    if (increaseType == "SAVE_ELECTRICITY") {
                        // SAVE_ELECTRICITY leaves early at tick 3 and cancels, so its tick-7
                        // branch below is never reached.
                        if (step >= 3) {
                            refreshLayout()
                            timer?.cancel()
                        }
                    }
                    // With totalSteps 5 this fires at tick 3, and with 9 at tick 7.
                    if (step == (totalSteps - 2)) {
                        when (increaseType) {
                            "CLEAN" -> {
                                timer?.cancel()
                                openActivity(
                                    OneCleanActivity::class.java,
                                    Bundle().apply {
                                        // CLEAN passes scan type 4 and BOOST passes 1;
                                        // routerFromOut is carried on so the next screen gets the
                                        // same flag.
                                        putInt("SCAN_TYPE", 4)
                                        putBoolean("ROUTER_FROM_OUT", routerFromOut)
                                    }
                                )
                                // OneCleanActivity opens the result screen itself.
                                finish()
                            }

                            "BOOST" -> {
                                timer?.cancel()
                                openActivity(
                                    OneCleanActivity::class.java,
                                    Bundle().apply {
                                        putInt("SCAN_TYPE", 1)
                                        putBoolean("ROUTER_FROM_OUT", routerFromOut)
                                    }
                                )
                                finish()
                            }

                            else -> {
                                // Reached here by COOL and by any other type that had an
                                // animation; a non-VIP user is sent to VipActivity and this screen
                                // is finished before the timer is cancelled.
                                if (!UserManager.getInstance().isVip()) {
                                    startActivityAndFinish(VipActivity::class.java)
                                    return@runOnUiThread
                                }
                                refreshLayout()
                                timer?.cancel()
                            }
                        }
                    }
                }
            }
        }, 200, 1000)
    }

    private fun setupRecyclerView() {
        // Speed test results never show the suggestion list.
        if (increaseType == "SPEED_TEST") {
            return
        }

        // A task is suggested only when isTimeOver reports that its last run time, stored by
        // logTaskRecord, is past the threshold of 2.
        if (DateFormatUtils.isTimeOver(AppStats.boostTime, 2)) increaseTypes.add("BOOST")
        if (DateFormatUtils.isTimeOver(AppStats.cleanTime, 2)) increaseTypes.add("CLEAN")

        if (DateFormatUtils.isTimeOver(AppStats.saveElectricityTime, 2)) increaseTypes.add("SAVE_ELECTRICITY")

        // Returning here leaves recy_clean with its layout visibility and increaseTypes empty,
        // which also makes schedulePulse return at once.
        if (increaseTypes.size == 0) return
        var flag = false
        increaseTypes.forEach {
            if (TextUtils.equals(it, increaseType)) {
                flag = true
            }
        }
        // Removes the current task so the screen does not suggest what was just done.
        if (flag) {
            increaseTypes.remove(increaseType)
        }
        if (increaseTypes.size == 0) return
        // Worked example: all three tasks are due and the current type is COOL, so nothing is
        // removed above; this drops one at random and two rows are shown. If the current type is
        // BOOST, two remain and one is dropped, leaving one row.
        if (increaseTypes.size > 1) {
            // When more than one entry remains, a random one of them is dropped.
            val randomIndex = Random.nextInt(increaseTypes.size)
            increaseTypes.removeAt(randomIndex)
        }

        findCachedView<RecyclerView>(R.id.recy_clean)!!.visibility = View.VISIBLE
        findCachedView<RecyclerView>(R.id.recy_clean)!!.layoutManager = layoutManager
        val adapter = TaskAdapter(this@IncreasespeedActivity, increaseTypes)
        findCachedView<RecyclerView>(R.id.recy_clean)!!.adapter = adapter
        // The listener removes itself after the first layout pass, so the pulse is scheduled once
        // from here, when the rows exist.
        findCachedView<RecyclerView>(R.id.recy_clean)!!.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    schedulePulse()
                    findCachedView<RecyclerView>(R.id.recy_clean)!!.viewTreeObserver.removeOnGlobalLayoutListener(
                        this
                    )
                }
            })

        adapter.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Each choice sets its animation flag to true before reopening this activity, so
                // the new instance plays the GIF for that task.
                when (increaseTypes[position]) {
                    "BOOST" -> {
                        val bundle = Bundle().apply { putString("INCREASE_TYPE", "BOOST") }
                        AppStats.showBoostAnim = true
                        openActivity(IncreasespeedActivity::class.java, bundle)
                    }

                    "CLEAN" -> {
                        val bundle = Bundle().apply { putString("INCREASE_TYPE", "CLEAN") }
                        AppStats.showCleanAnim = true
                        openActivity(IncreasespeedActivity::class.java, bundle)
                    }

                    "SAVE_ELECTRICITY" -> {
                        val bundle = Bundle().apply { putString("INCREASE_TYPE", "SAVE_ELECTRICITY") }
                        AppStats.showSaveElectricityAnim = true
                        openActivity(IncreasespeedActivity::class.java, bundle)
                    }

                    else -> {}
                }
            }
        }

    }


    private fun setupTitleBar() {
        val span1: SpannableStringBuilder
        var span2 = ""
        var title = "成功清理完成"
        when (increaseType) {
            "BOOST" -> {
                // A value of 0 means none was chosen yet; once set, the same number is shown on
                // later runs. Range here is 10 to 24.
                if (AppStats.boostPercent == 0) {
                    AppStats.boostPercent = Random.nextInt(15) + 10
                }
                span1 = SpanUtils().append("运行速度已提升").append("${AppStats.boostPercent}%")
                    .setForegroundColor(ContextCompat.getColor(this@IncreasespeedActivity, R.color.color_FFDD0C))
                    .create()
                span2 = "一键加速"
            }

            "CLEAN" -> {
                if (AppStats.cleanedAppCount == 0) {
                    // Range 3 to 12, kept in AppStats like the boost percent.
                    AppStats.cleanedAppCount = Random.nextInt(10) + 3
                }
                span1 = SpanUtils().append("已经清理后台软件").append("${AppStats.cleanedAppCount}个")
                    .setForegroundColor(ContextCompat.getColor(this@IncreasespeedActivity, R.color.color_FFDD0C))
                    .create()
                span2 = "一键清理"
            }

            "SPEED_TEST" -> {
                span1 = SpanUtils().append("您的网速达到了\n").append(wifiSpeed)
                    .setForegroundColor(ContextCompat.getColor(this@IncreasespeedActivity, R.color.color_FFDD0C))
                    .create()
                span2 = "网络测速"
                title = "网速像飞一样快~"
            }

            "COOL" -> {
                if (AppStats.cooledDegrees == 0) {
                    // Range 2 to 6, kept in AppStats.
                    AppStats.cooledDegrees = Random.nextInt(5) + 2
                }
                span1 = SpanUtils().append("电池成功降温").append("${AppStats.cooledDegrees}°C")
                    .setForegroundColor(ContextCompat.getColor(this@IncreasespeedActivity, R.color.color_FFDD0C))
                    .create()
                title = "电池已达到最佳状态"
                span2 = "瞬间降温"
            }

            "SAVE_ELECTRICITY" -> {
                if (AppStats.extendedStandbyMinutes == 0) {
                    // Range 20 to 59 minutes, kept in AppStats.
                    AppStats.extendedStandbyMinutes = Random.nextInt(40) + 20
                }
                span1 = SpanUtils().append("延长待机时间").append("${AppStats.extendedStandbyMinutes}分钟")
                    .setForegroundColor(ContextCompat.getColor(this@IncreasespeedActivity, R.color.color_FFDD0C))
                    .create()
                title = "电池已达到最佳状态"
                span2 = "超强省电"
            }

            else -> {
                // Unknown types get an empty subtitle, a placeholder headline and an empty title
                // bar text, since span2 keeps its "" default.
                title = ""
                span1 = SpanUtils().append("---").create()
            }

        }

        findCachedView<TextView>(R.id.tv_title_1)!!.text = span1
        findCachedView<TextView>(R.id.tv_info_1)!!.text = title
        findCachedView<View>(R.id.line)!!.visibility = View.GONE

        findCachedView<TextView>(R.id.tv_title)!!.text = span2
        findCachedView<TextView>(R.id.tv_title)!!.setTextColor(Color.WHITE)

        findCachedView<ImageView>(R.id.iv_left_icon)!!.visibility = View.VISIBLE
        findCachedView<ImageView>(R.id.iv_left_icon)!!.setImageResource(R.mipmap.ic_arrow_back_white)
        // Clicks are handled in onClick, which finishes the activity.
        findCachedView<ImageView>(R.id.iv_left_icon)!!.setOnClickListener(this)


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Lets the screen appear over the lock screen; from P on the method call is used, older
        // releases use the window flag, and both run before super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setShowWhenLocked(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
        super.onCreate(savedInstanceState)

    }

    private fun refreshLayout() {
        // Hides the overlay first; onBackPressed checks this visibility, so from here back presses
        // finish the activity.
        findCachedView<RelativeLayout>(R.id.containerAnim)!!.visibility = View.GONE
        findCachedView<FrameLayout>(R.id.container)!!.visibility = View.VISIBLE

        setupTitleBar()

        setupRecyclerView()

        // Runs after setupRecyclerView, so the list is built from the previous run times before
        // this run's time is stamped.
        logTaskRecord()

        // 启动呼吸动画
        schedulePulse()
    }

    /**
     * For each known type, the AppStats time is stamped on every call, but the CleanDataManager
     * time is replaced only when isTimeOver reports the stored one past the threshold of 3.
     */
    private fun logTaskRecord() {
        LogUtils.log("AAAA" + increaseType)
        when (increaseType) {
            "SAVE_ELECTRICITY" -> {
                AppStats.saveElectricityTime = System.currentTimeMillis()
                if (DateFormatUtils.isTimeOver(
                        CleanDataManager.lastPowerSaveTime(), 3
                    )
                ) {
                    CleanDataManager.savePowerSaveTime(System.currentTimeMillis())
                }
                LogUtils.log("AAAA" + increaseType + "" + CleanDataManager.lastPowerSaveTime())
            }

            "COOL" -> {
                AppStats.coolTime = System.currentTimeMillis()
                if (DateFormatUtils.isTimeOver(
                        CleanDataManager.lastCoolTime(), 3
                    )
                ) {
                    CleanDataManager.saveCoolTime(System.currentTimeMillis())
                }
                LogUtils.log("AAAA" + increaseType + "" + CleanDataManager.lastCoolTime())
            }

            "BOOST" -> {
                AppStats.boostTime = System.currentTimeMillis()
                if (DateFormatUtils.isTimeOver(
                        CleanDataManager.lastBoostTime(), 3
                    )
                ) {
                    CleanDataManager.saveBoostTime(System.currentTimeMillis())
                }
                LogUtils.log("AAAA" + increaseType + "" + CleanDataManager.lastBoostTime())
            }

            "CLEAN" -> {
                AppStats.cleanTime = System.currentTimeMillis()
                if (DateFormatUtils.isTimeOver(
                        CleanDataManager.lastCleanTime(), 3
                    )
                ) {
                    CleanDataManager.saveCleanTime(System.currentTimeMillis())
                }
                LogUtils.log("AAAA" + increaseType + "" + CleanDataManager.lastCleanTime())
            }

            else -> {}
        }
    }

    fun schedulePulse() {
        // Empty list means there is no row 0 to animate.
        if (increaseTypes.size == 0) return
        Handler(Looper.getMainLooper()).postDelayed({
            // Delayed by 200 ms so the row is laid out; if position 0 has no view yet, nothing is
            // animated.
            val holder = layoutManager.findViewByPosition(0)
            val btn = holder?.findViewById<TextView>(R.id.item_task_click)
            if (btn != null) {
                // schedulePulse runs from refreshLayout and from the layout listener, so it can
                // run twice and the later animation replaces the reference in pulseAnimation.
                btn.post { startPulseAnimation(btn) }
            }
        }, 200)
    }

    private fun startPulseAnimation(btn: TextView) {
        // Repeats until stopPulse calls stop on the stored handle.
        pulseAnimation = YoYo.with(Techniques.Pulse)
            .duration(500)
            .repeat(YoYo.INFINITE)
            .playOn(btn)
    }

    // 当Activity进入后台或需要停止动画时调用此方法
    fun stopPulse() {
        pulseAnimation?.stop()
        pulseAnimation = null
    }

    /**
     * Stops the infinite pulse whenever the screen leaves view, not only at destroy.
     */
    override fun onStop() {
        super.onStop()
        stopPulse()
    }

    override fun onDestroy() {
        // Every animation flag is set back to true here, so a false flag lasts only until this
        // instance is destroyed.
        if (!AppStats.showBoostAnim) {
            AppStats.showBoostAnim = true
        }
        if (!AppStats.showCleanAnim) {
            AppStats.showCleanAnim = true
        }
        if (!AppStats.showSaveElectricityAnim) {
            AppStats.showSaveElectricityAnim = true
        }
        // Cancelling stops any later tick from opening screens or touching views after destroy.
        timer?.cancel()
        timer = null
        adContainer?.removeAllViews()
        adContainer = null
        // The null check also covers a layout without iv_gif; Glide then drops the GIF load bound
        // to that view.
        if (findCachedView<ImageView>(R.id.iv_gif) != null) {
            Glide.with(applicationContext).clear(findCachedView<ImageView>(R.id.iv_gif)!!)
        }
        super.onDestroy()
    }


    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(@IdRes id: Int): T? {
        // Kotlin's getOrPut treats a stored null as absent, so a failed lookup is retried on the
        // next call; the unchecked cast fails only where the result is used as the wrong type.
        return viewCache.getOrPut(id) { findViewById(id) } as T?
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_left_icon -> finish()
        }
    }


}
