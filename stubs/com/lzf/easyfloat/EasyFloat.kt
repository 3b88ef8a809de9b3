/*
 * Keeps the builder's settings until show(), which inflates the layout into the activity's decor
 * view, reports creation and showing to the registered EventConfig, and moves the view by touch. A
 * touch with no movement is passed on as a click instead of a drag.
 */
package com.lzf.easyfloat

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.events.EventConfig
import com.lzf.easyfloat.enums.SidePattern
import f6.c_2
import f6.e_2

/**
 * Replacement for EasyFloat (not served): a floating view added to the activity's own window,
 * draggable, settling at a side when a drag ends, with its events told to an EventConfig.
 */
class EasyFloat private constructor(private val activity: Activity) {
    private var layoutId = 0
    private var invokeView: ((View) -> Unit)? = null
    private var sidePattern = SidePattern.DEFAULT
    private var dragEnable = true
    private var gravity = Gravity.START or Gravity.TOP
    private var offsetX = 0
    private var offsetY = 0
    private var widthMatch = false
    private var heightMatch = false
    private var animator: e_2? = null
    private var displayHeight: c_2? = null
    private val callbacks = EventConfig()

    companion object {
        @JvmStatic
        fun with(activity: Activity) = EasyFloat(activity)
    }

    fun setLayout(layoutId: Int, invokeView: ((View) -> Unit)? = null) = apply {
        this.layoutId = layoutId
        this.invokeView = invokeView
    }

    fun setSidePattern(pattern: SidePattern) = apply { sidePattern = pattern }

    fun setDragEnable(enable: Boolean) = apply { dragEnable = enable }

    /** A float without an edit text never takes the keyboard's focus. */
    fun hasEditText(hasEditText: Boolean) = this

    fun setGravity(gravity: Int, offsetX: Int = 0, offsetY: Int = 0) = apply {
        this.gravity = gravity
        this.offsetX = offsetX
        this.offsetY = offsetY
    }

    fun setMatchParent(widthMatch: Boolean = false, heightMatch: Boolean = false) = apply {
        this.widthMatch = widthMatch
        this.heightMatch = heightMatch
    }

    fun setAnimator(animator: e_2?) = apply { this.animator = animator }

    fun setDisplayHeight(displayHeight: c_2) = apply { this.displayHeight = displayHeight }

    fun registerCallback(builder: EventConfig.EventBuilder.() -> Unit) = apply { callbacks.configure(builder) }

    @SuppressLint("ClickableViewAccessibility")
    fun show() {
        val root = activity.window.decorView as ViewGroup
        val view = LayoutInflater.from(activity).inflate(layoutId, root, false)
        invokeView?.invoke(view)
        val params = FrameLayout.LayoutParams(
            if (widthMatch) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT,
            if (heightMatch) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT,
            gravity
        )
        params.topMargin = offsetY
        params.marginStart = offsetX
        root.addView(view, params)
        val events = if (callbacks.isConfigured()) callbacks.builder else null
        events?.getResult()?.invoke(true, "", view)
        animator?.enterAnim(view)
        events?.getShowListener()?.invoke(view)
        var lastX = 0f
        var lastY = 0f
        var dragged = false
        view.setOnTouchListener { v, event ->
            events?.getTouchListener()?.invoke(v, event)
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = event.rawX
                    lastY = event.rawY
                    dragged = false
                }
                MotionEvent.ACTION_MOVE -> if (dragEnable) {
                    val maxY = (displayHeight?.getDisplayRealHeight(activity) ?: root.height) - v.height
                    v.translationX += event.rawX - lastX
                    v.translationY = (v.translationY + event.rawY - lastY).coerceIn(-v.top.toFloat(), (maxY - v.top).toFloat())
                    dragged = dragged || Math.abs(event.rawX - lastX) + Math.abs(event.rawY - lastY) > 0
                    lastX = event.rawX
                    lastY = event.rawY
                }
                MotionEvent.ACTION_UP -> {
                    if (dragged) {
                        if (sidePattern == SidePattern.RESULT_HORIZONTAL) {
                            val centre = v.left + v.translationX + v.width / 2
                            // The float jumps straight to the nearer edge with no animation, while
                            // EasyFloat animates this move.
                            v.translationX = if (centre < root.width / 2) -v.left.toFloat() else (root.width - v.width - v.left).toFloat()
                        }
                        events?.getDragEndListener()?.invoke(v)
                    } else {
                        v.performClick()
                    }
                }
            }
            dragged
        }
    }
}
