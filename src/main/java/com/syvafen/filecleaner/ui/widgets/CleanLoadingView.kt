/*
 * A loading panel with a spinning icon and a percentage text that counts from 0 to 101 over a
 * given time, then hides itself. showLoading builds the animations if they are missing and starts
 * them. hideLoading cancels them, drops them so the next showLoading builds new ones, and sets the
 * panel GONE. delayLoading moves a running count forward (on Android O and later) or restarts it
 * with a one-second duration.
 */
package com.syvafen.filecleaner.ui.widgets

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.utils.VersionChecker

class CleanLoadingView : LinearLayout {
    private var tvLoadingProgress: TextView? = null

    /**
     * Converts seconds to milliseconds: showLoading(3) runs for 3000 ms.
     */
    private val TIME_INTERVAL = 1000L
    /**
     * Duration used by showLoading() with no argument.
     */
    private val DEFAULT_LOAD_TIME = 1500L

    private var ivLoading: ImageView? = null
    private var animator: ValueAnimator? = null
    private var set: AnimatorSet? = null
    private var circleAnimator: Animation? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        val view = LayoutInflater.from(context).inflate(R.layout.view_clean_loading, this)
        tvLoadingProgress = view.findViewById<TextView?>(R.id.tv_loading_progress)
        ivLoading = view.findViewById<ImageView?>(R.id.iv_loading)
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun start(time: Long) {
        if (circleAnimator == null) {
            // Turns the icon about its own centre, from 0 to 359 degrees.
            circleAnimator = RotateAnimation(
                0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
        }
        if (circleAnimator != null) {
            circleAnimator!!.interpolator = LinearInterpolator()
            circleAnimator!!.duration = 500
            // -1 repeats without end; only hideLoading stops the spin.
            circleAnimator!!.repeatCount = -1
            circleAnimator!!.fillAfter = false
            ivLoading?.startAnimation(circleAnimator)
        }
        if (animator == null) {
            // Counts to 101, not 100, so that the value 101 can serve as the signal to hide.
            animator = ValueAnimator.ofInt(0, 101)
        }
        if (animator != null) {
            animator!!.addUpdateListener { animation ->
                tvLoadingProgress?.text = animation.animatedValue.toString() + "%"
                // animatedValue is boxed, so this compares it by equality with the Int 101; the
                // text shows "101%" just before the panel hides.
                if (animation.animatedValue == 101) {
                    hideLoading()
                }
            }
        }
        if (set == null) {
            set = AnimatorSet()
        }
        if (set != null) {
            set!!.playTogether(animator)
            // The set's duration overrides the child animator's own duration, so the whole count
            // from 0 to 101 takes exactly time ms.
            set!!.duration = time
            set!!.start() //开始动画
        }
    }

    fun delayLoading() {
        if (set != null) {
            if (VersionChecker.INSTANCE.isAtLeastO()) {
                // AnimatorSet.setCurrentPlayTime needs API 26, hence the version check; it seeks
                // the count 4000 ms into the set.
                set!!.currentPlayTime = 4000
            } else {
                // Older versions restart the count from 0 with a one-second duration.
                set!!.cancel()
                set!!.setDuration(1000)
                set!!.start()
            }
        }
    }

    /**
     * Also called from the count's update listener when it reaches 101.
     */
    fun hideLoading() {
        if (animator != null) {
            animator!!.cancel()
            animator!!.removeAllListeners()
            // Fields are nulled so the next start builds fresh animations.
            animator = null
        }
        if (set != null) {
            set!!.cancel()
            set = null
        }
        if (circleAnimator != null) {
            circleAnimator!!.cancel()
            circleAnimator = null
        }
        visibility = GONE
    }

    fun showLoading() {
        start(DEFAULT_LOAD_TIME)
    }

    fun showLoading(seconds: Long) {
        start(seconds * TIME_INTERVAL)
    }
}
