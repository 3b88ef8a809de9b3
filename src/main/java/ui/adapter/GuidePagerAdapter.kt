/*
 * Feeds a ViewPager a long run of guide pages that cycle through a small set of layouts, so the
 * user can keep swiping forward. Each pager position is folded onto a layout index, and that
 * layout is inflated fresh. bindGuidePage then gives the first three layout indexes a click
 * handler and looping animations, which start shortly after inflation. A tap on a page's next
 * button goes to the registered OnGuideActionListener with that layout index. Build the adapter
 * with the two-argument constructor, since the bare one leaves context and layoutList unset and
 * the first page would fail on them.
 */
package ui.adapter

import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.syvafen.filecleaner.R
import config.AppStats

/**
 * 引导页ViewPager的Adapter
 */
class GuidePagerAdapter() : PagerAdapter() {
    /**
     * Set only by the secondary constructor; reading it after the bare primary constructor throws
     * UninitializedPropertyAccessException.
     */
    private  lateinit var context: Context
    private lateinit var layoutList : IntArray

    /**
     * Reported as the page count so the pager has far more positions than there are layouts;
     * instantiateItem maps each position back onto a layout by modulo.
     */
    private val pageCount = 10000
    /**
     * Stays null until setGuideListener is called, and the safe calls drop any click made before
     * then.
     */
    private var listener : OnGuideActionListener?=null
    private var guide1Layout: RelativeLayout?=null
    private var guide2Layout: RelativeLayout?=null
    private var guide3Layout: RelativeLayout?=null

    constructor(context: Context, layoutList: IntArray ) : this() {
        this.context=context
        this.layoutList = layoutList
    }

    /**
     * Receives the layout index of the page whose next button was tapped, not the raw pager
     * position.
     */
    interface OnGuideActionListener {
        fun onGuideAction(position: Int)
    }

    override fun getCount(): Int {
        return pageCount
    }

    /**
     * instantiateItem returns the inflated view itself as the page key, so the key matches its own
     * view by equality.
     */
    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view == any
    }

    /**
     * Pages are not kept once the pager discards them; coming back to a position inflates and
     * binds a new view with new animations.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    fun setGuideListener(listener: OnGuideActionListener) {
        this.listener = listener
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Folds the pager position onto a layout: with three layouts, position 4 gives 4 % 3 = 1,
        // the second guide page. An empty layoutList makes this throw ArithmeticException.
        val realPos = position % layoutList.size
        val view: View = View.inflate(context, layoutList[realPos], null)
        bindGuidePage(view, realPos)
        // addView rejects a view that already has a parent, so the view is first taken out of the
        // container if it is already there.
        if (view.parent != null) {
            container.removeView(view)
        }
        container.addView(view)
        return view
    }

    /**
     * Only layout indexes 0, 1 and 2 get views looked up and handlers set; any further index is
     * shown with no bindings. Each branch stores its root into the matching guideNLayout field,
     * replacing the one from an earlier page with the same index.
     */
    private fun bindGuidePage(view: View, position: Int) {
        if (position == 0) { // 设置第一个引导页
            guide1Layout = view.findViewById<RelativeLayout>(R.id.rl_guide1)
            val topView = view.findViewById<TextView>(R.id.tv_guide1_top)
            val bottomView = view.findViewById<TextView>(R.id.tv_guide1_bottom)
            val fixView = view.findViewById<LinearLayout>(R.id.ll_guide1_next)
            // 圈
            val fixed = view.findViewById<ImageView>(R.id.iv_guide1_bg)
            val arrow= view.findViewById<ImageView>(R.id.iv_guide2_bg)

            // The junk size is read when the page is bound, so a page instantiated again later
            // shows the value current at that time.
            topView.text = AppStats.junkSize.toString() + "MB"  // 顶部通知显示垃圾大小 单位是MB
            fixView.setOnClickListener { v -> onFirstPageNext(position, v) }
            // The animations start 200 ms later, posted on the view's own queue, by which time the
            // view has been added to the container.
            fixView.postDelayed({ startRotation(fixView, fixed, arrow) }, 200)
        } else if (position == 1) { // 设置第二个引导页
            guide2Layout = view.findViewById<RelativeLayout>(R.id.rl_guide2)
            val boostView = view.findViewById<LinearLayout>(R.id.ll_guide2_next)
            boostView.setOnClickListener { v -> onSecondPageNext(position, v) }
            boostView.postDelayed({ pulseSecondNext(boostView) }, 200)
        } else if (position == 2) {
            guide3Layout = view.findViewById<RelativeLayout>(R.id.rl_guide3)
            val fixView = view.findViewById<LinearLayout>(R.id.ll_guide3_next)
            fixView.setOnClickListener { v -> onThirdPageNext(position, v) }
            fixView.postDelayed({ pulseThirdNext(fixView) }, 200)
        }
    }

    private fun onFirstPageNext(position: Int, v: View?) {
        listener?.onGuideAction(position)
    }

    /**
     * Pulses the next button without end and spins two image views on endless linear rotations.
     * The zoom view turns once per 1000 ms and the arrow view once per 900 ms, so after 9 seconds
     * the arrow has done 10 turns to the zoom view's 9, and the two keep drifting out of step.
     */
    private fun startRotation(view: LinearLayout, zoom: ImageView, arrow: ImageView) {
        YoYo.with(Techniques.Pulse)
            .duration(1000)
            .repeat(-1)
            .playOn(view)
        //内框旋转
        val zoomAnim = ObjectAnimator.ofFloat(zoom, "rotation", 0f, 360f)
        zoomAnim.duration = 1000
        zoomAnim.repeatCount = -1
        // A linear interpolator keeps the speed constant, so each 0-to-360 loop joins the next
        // with no visible slowdown.
        zoomAnim.interpolator = LinearInterpolator()
        zoomAnim.start()
        //外框旋转
        val arrowAnim = ObjectAnimator.ofFloat(arrow, "rotation", 0f, 360f)
        arrowAnim.duration = 900
        arrowAnim.repeatCount = -1
        arrowAnim.interpolator = LinearInterpolator()
        arrowAnim.start()
    }

    private fun onSecondPageNext(position: Int, v: View?) {
        listener?.onGuideAction(position)
    }

    /**
     * Runs the same endless 1000 ms pulse as the first page's button, here on the second page's
     * next button.
     */
    private fun pulseSecondNext(boostView: LinearLayout) {
        YoYo.with(Techniques.Pulse)
            .duration(1000)
            .repeat(-1)
            .playOn(boostView)
    }

    private fun onThirdPageNext(position: Int, v: View?) {
        listener?.onGuideAction(position)
    }

    private fun pulseThirdNext(fixView: LinearLayout) {
        YoYo.with(Techniques.Pulse)
            .duration(1000)
            .repeat(-1)
            .playOn(fixView)
    }

}
