/*
 * Runs a timed scanning animation for the junk-clean or WeChat-clean flow and then swaps to a
 * result screen; the virus-check flow and any unknown type go straight to the result screen.
 * readArguments sets increaseType and initView picks the path from it. A Timer ticks about once a
 * second on the UI thread. At the trigger tick, non-VIP users go to VipActivity. For VIP users,
 * the WeChat flow shows the result at once, while the junk flow runs JunkCleanTask. That task's
 * finish message comes back through CleanHandler and calls showResult. AppStats receives the sizes
 * shown and the closed flags, and view lookups go through findCachedView.
 */
package com.syvafen.filecleaner.ui.activitys

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import callback.CleanCallback
import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.clean.bean.JunkItem
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity
import com.syvafen.filecleaner.utils.SpanUtils
import helper.JunkItemLoader
import image.GifLoader
import config.AppStats
import app.cleaner.task.JunkCleanTask
import java.lang.ref.WeakReference
import java.util.Random
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors

class NewResultActivity : BaseActivity(), View.OnClickListener {
    /**
     * Looping pulse on the first item's button, kept so stopAnimation can end it.
     */
    private var animation: YoYo.YoYoString? = null
    /**
     * Created only in loadJunkData, so the callbacks that dereference it with !! are only reached
     * on the junk path.
     */
    private var handler: CleanHandler? = null
    private var cleanTask: JunkCleanTask? = null
    private var junkItems: ArrayList<JunkItem>? = null
    /**
     * Drives the scan animation; onDestroy cancels it so no tick posts to the UI after
     * destruction.
     */
    private var timer: Timer? = null
    private var cleanStarted = false
    val viewCache: MutableMap<Int, View> = linkedMapOf()
    /**
     * Chooses the flow; set from the "INCREASE_TYPE" extra, or left as the junk flow if that extra
     * is missing.
     */
    private var increaseType: String = "INCREASE_JUNK"
    /**
     * Number of ticks used to compute the trigger tick, which is stepCount - 2; initView sets it
     * to 9 for both animated flows.
     */
    private var stepCount: Int = 5
    private var adContainer: FrameLayout? = null

    /**
     * cleanStarted guards against a second run; the task gets a fresh cached thread pool and the
     * junk items loaded by loadJunkData.
     */
    private fun startCleanTask() {
        if (!cleanStarted) {
            cleanTask = JunkCleanTask(this, cleanListener)
            cleanTask!!.executeOnExecutor(
                Executors.newCachedThreadPool(),
                junkItems
            )
        }
    }

    // Message codes: 4100 progress, 4101 finished, 4102 started
    private val cleanListener: CleanCallback = object : CleanCallback {
        override fun onProgress(obj: JunkItem) {
            handler!!.obtainMessage(4100).apply {
                this.obj = obj
                sendToTarget()
            }
        }

        override fun onFinish() {
            handler!!.obtainMessage(4101).sendToTarget()
        }

        override fun onStart() {
            handler!!.obtainMessage(4102).sendToTarget()
        }
    }


    /**
     * Sets the background and GIF for the flow, then schedules the timer; the first tick fires
     * after 200 ms and later ticks follow every 1000 ms.
     */
    private fun startProgressAnimation() {
        when (increaseType) {
            "INCREASE_JUNK" -> {
                (findCachedView(R.id.containerAnim) as RelativeLayout).setBackgroundColor(
                    Color.parseColor("#906cf4")
                )
                GifLoader.load(this, R.drawable.rubbish, findCachedView(R.id.iv_gif) as ImageView)
            }
            "INCREASE_WECHAT" -> {
                (findCachedView(R.id.containerAnim) as RelativeLayout).setBackgroundColor(
                    Color.parseColor("#906cf4")
                )
                GifLoader.load(this, R.drawable.rocket_anim, findCachedView(R.id.iv_gif) as ImageView)
            }
            else -> {
                (findCachedView(R.id.containerAnim) as RelativeLayout).setBackgroundColor(
                    Color.parseColor("#906cf4")
                )
                GifLoader.load(this, R.drawable.rocket_anim, findCachedView(R.id.iv_gif) as ImageView)
                (findCachedView(R.id.tv_progress) as TextView).text = "正在检测后台常驻软件..."
            }
        }
        // Captured by the task but only changed inside runOnUiThread, so ticks never update it at
        // the same time.
        var step = 0
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    step++
                    if (step == stepCount - 2) {
                        if (increaseType == "INCREASE_JUNK") {
                            // A non-VIP user leaves for VipActivity and this screen closes, so
                            // nobody comes back to a frozen animation.
                            timer?.cancel()
                            if (!UserManager.getInstance().isVip()){
                                startActivityAndFinish(VipActivity::class.java)
                            }else{
                                // Random().nextInt(351) yields 0..350, so the stored size is
                                // 50..400.
                                AppStats.cleanedJunkSize = Random().nextInt(351) + 50
                                // The result appears only when the task calls onFinish, which
                                // reaches showResult through CleanHandler.
                                startCleanTask()
                            }
                        } else {
                            // As in the junk branch, a non-VIP user leaves for VipActivity and
                            // this screen closes.
                            if (!UserManager.getInstance().isVip()){
                                timer?.cancel()
                                startActivityAndFinish(VipActivity::class.java)
                            }else{
                                // The WeChat flow runs no task, so the result shows directly at
                                // the trigger tick.
                                showResult()
                                timer?.cancel()
                            }
                        }
                    }
                }
            }
        }, 200, 1000)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_increasespeed
    }

    override fun readArguments(intent: Bundle?) {
        super.readArguments(intent)
        if (intent != null) {
            // The default also covers a bundle that lacks the key.
            increaseType = intent.getString("INCREASE_TYPE", "INCREASE_JUNK")
        }
    }

    override fun initView() {
        findCachedView(R.id.line)!!.visibility = View.GONE
        adContainer = findViewById<FrameLayout>(R.id.fl_ad_incre)
        // The virus-check type and any unrecognised type skip the animation and show the result
        // immediately.
        if (increaseType == "INCREASE_SAFE") {
            showResult()
        } else if (increaseType == "INCREASE_WECHAT") {
            (findCachedView(R.id.container) as FrameLayout).visibility = View.GONE
            (findCachedView(R.id.containerAnim) as RelativeLayout).visibility = View.VISIBLE
            stepCount = 9
            startProgressAnimation()
        } else if (increaseType == "INCREASE_JUNK") {
            (findCachedView(R.id.container) as FrameLayout).visibility = View.GONE
            (findCachedView(R.id.containerAnim) as RelativeLayout).visibility = View.VISIBLE
            stepCount = 9
            // This must run before startProgressAnimation so that the handler exists before the
            // clean task can post to it.
            loadJunkData()
            startProgressAnimation()
        } else {
            showResult()
        }
    }

    private val layoutManager: LinearLayoutManager by lazy { LinearLayoutManager(this) }
   /**
    * Resets the start guard, fetches the items to clean and creates the handler that receives the
    * task's callbacks.
    */
   private fun loadJunkData() {
        cleanStarted = false
        junkItems = JunkItemLoader.getInstance().getJunkItems()
        handler = CleanHandler(this)
    }
    private val itemList: MutableList<String> = mutableListOf()


    /**
     * Does nothing while itemList is empty; otherwise the first-item pulse starts 200 ms later on
     * the main looper.
     */
    fun scheduleResultAnimation() {
        if (itemList.isEmpty()) {
            return
        }
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({ startFirstItemAnimation() }, 200)
    }

    private fun startFirstItemAnimation() {
        // If position 0 has no view in layoutManager, or that view lacks item_task_click, no
        // animation starts.
        layoutManager.findViewByPosition(0)?.findViewById<TextView>(R.id.item_task_click)?.let { itemView ->
            itemView.post {

                // A repeat count of -1 loops the pulse until stopAnimation is called.
                animation = YoYo.with(Techniques.Pulse).duration(500)
                    .repeat(-1).playOn(itemView)
            }
        }
    }

    /**
     * Nulling the field makes a second call harmless; onStop calls this method.
     */
    fun stopAnimation() {
        animation?.stop()
        animation = null
    }

    /**
     * Fills the result header and title bar for the current flow; the junk and WeChat branches
     * first make sure AppStats holds a nonzero size.
     */
    private fun updateTitleViews() {
        val spanStr: SpannableStringBuilder
        val title: String
        val tail: String
        when (increaseType) {
            "INCREASE_JUNK" -> {
                if (AppStats.cleanedJunkSize == 0) {
                    // nextInt(10) + 3 gives 3..12, used only when no size has been stored yet.
                    AppStats.cleanedJunkSize = kotlin.random.Random.nextInt(10) + 3
                }
                tail = "文件清理"
                spanStr = SpanUtils()
                    .append("清理完成")
                    .append("")
                    .setForegroundColor(ContextCompat.getColor(this, R.color.color_FFDD0C))
                    .create()
                title = "文件清理完成"
            }
            "INCREASE_WECHAT" -> {
                if (AppStats.wechatJunkSize == 0) {
                    // nextInt(15) + 10 gives 10..24.
                    AppStats.wechatJunkSize = kotlin.random.Random.nextInt(15) + 10
                }
                tail = "微信清理"
                spanStr = SpanUtils()
                    .append("清理完成")
                    .append("")
                    .setForegroundColor(ContextCompat.getColor(this, R.color.color_FFDD0C))
                    .create()
                title = "微信清理完成"
            }
            "INCREASE_SAFE" -> {
                tail = "病毒查杀"
                spanStr = SpanUtils()
                    .append("病毒查杀完成")
                    .append("")
                    .setForegroundColor(ContextCompat.getColor(this, R.color.color_FFDD0C))
                    .create()
                title = "未在您的手机中发现病毒"
            }
            else -> {
                // Unknown types get empty texts, but the title bar and back arrow are still set
                // up.
                tail = ""
                spanStr = SpanUtils().create()
                title = ""
            }
        }
        (findCachedView(R.id.tv_title_1) as TextView).setText(spanStr)
        (findCachedView(R.id.tv_info_1) as TextView).text = title
        findCachedView(R.id.line)!!.visibility = View.GONE
        (findCachedView(R.id.tv_title) as TextView).text = tail
        (findCachedView(R.id.tv_title) as TextView).setTextColor(Color.WHITE)
        (findCachedView(R.id.iv_left_icon) as ImageView).visibility = View.VISIBLE
        (findCachedView(R.id.iv_left_icon) as ImageView).setImageResource( R.mipmap.ic_arrow_back_white)
        (findCachedView(R.id.iv_left_icon) as ImageView).setOnClickListener(this)
    }
    /**
     * Hides the animation container, shows the result container, then fills the titles and
     * schedules the item animation; onBackPressed relies on this container swap.
     */
    private fun showResult() {

        (findCachedView(R.id.containerAnim) as RelativeLayout).visibility = View.GONE
        (findCachedView(R.id.container) as FrameLayout).visibility = View.VISIBLE

        updateTitleViews()
        scheduleResultAnimation()
    }

    override fun hasTitleBar(): Boolean = true

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> finish()
        }
    }

    override fun onBackPressed() {
        // Back is ignored while the scan animation is showing; once showResult hides that
        // container, back finishes the activity.
        if ((findCachedView(R.id.containerAnim) as RelativeLayout).visibility == View.VISIBLE) {
            return
        }
        finish()
    }

    override fun onStop() {
        super.onStop()
        stopAnimation()
    }

    /**
     * Each of the three closed flags ends up true, whichever flow this screen ran.
     */
    override fun onDestroy() {
        if (!AppStats.junkResultClosed) {
            AppStats.junkResultClosed = true
        }
        if (!AppStats.wechatResultClosed) {
            AppStats.wechatResultClosed = true
        }
        if (!AppStats.safeResultClosed) {
            AppStats.safeResultClosed = true
        }
        // Cancelling here stops any pending tick from calling runOnUiThread on a destroyed
        // activity.
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        adContainer?.apply {
            removeAllViews()
            adContainer = null
        }
        // Clears the Glide request on the GIF view so the loading and playback tied to this view
        // stop.
        if (findCachedView(R.id.iv_gif) != null) {
            Glide.with(applicationContext)
                .clear(findCachedView(R.id.iv_gif) as ImageView)
        }
        super.onDestroy()
    }

    /**
     * Handler() binds to the looper of the thread that constructs it, so handleMessage, and with
     * it showResult, run on that thread.
     */
    inner class CleanHandler(activityJunkResult: NewResultActivity) : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Drops the message if the weak reference to the activity has been cleared.
            activityReference.get() ?: return
            // Only the finish code acts; progress and start messages pass through without effect.
            if (msg.what == 4101) {
                showResult()
            }
        }

        private val activityReference: WeakReference<NewResultActivity>

        init {
            activityReference = WeakReference(activityJunkResult)
        }
    }

    /**
     * Looks a view up once and caches it by id; null results are not cached, so a missing view is
     * searched for again on every call, and callers that cast it with as will throw.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    companion object
}
