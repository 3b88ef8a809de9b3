package com.syvafen.filecleaner.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * A frame that can keep touches from reaching its children, for a list that must not be used
 * while it is being filled.
 */
class InterceptLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var intercept = false

    /**
     * Must be set back to false once the list is filled, or the list stays locked.
     */
    fun isIntercept(intercept: Boolean) {
        this.intercept = intercept
    }

    /**
     * While true, children get no touches, and onTouchEvent consumes them so the parent doesn't
     * get them either.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = intercept || super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean = intercept || super.onTouchEvent(event)
}
