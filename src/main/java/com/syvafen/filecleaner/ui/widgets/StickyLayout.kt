package com.syvafen.filecleaner.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

/**
 * A vertical layout whose first child (the header) collapses as the user drags up and opens again
 * as the user drags down, while the listener says the list below is at its top.
 */
class StickyLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    fun interface OnGiveUpTouchEventListener {
        /** Whether the list is at its top, so that a drag moves the header instead. */
        fun giveUpTouchEvent(event: MotionEvent): Boolean
    }

    private var listener: OnGiveUpTouchEventListener? = null
    private var lastY = 0f
    /**
     * -1 means not read yet; the first intercepted touch takes the header's laid-out height as its
     * full height.
     */
    private var headerHeight = -1

    init {
        orientation = VERTICAL
    }

    fun setOnGiveUpTouchEventListener(listener: OnGiveUpTouchEventListener) {
        this.listener = listener
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val header = getChildAt(0) ?: return false
        // Read once, while the header still has its layout height; later its layoutParams hold the
        // collapsed height, not the full one.
        if (headerHeight < 0) headerHeight = header.height
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> lastY = event.y
            MotionEvent.ACTION_MOVE -> {
                val dy = event.y - lastY
                // A negative layoutParams height (MATCH_PARENT or WRAP_CONTENT) means no drag has
                // sized the header yet, so it counts as fully shown.
                val shown = header.layoutParams.height.let { if (it < 0) headerHeight else it }
                // A drag up takes the gesture while any of the header shows.
                if (dy < 0 && shown > 0) return true
                // A drag down takes it only if the header is partly hidden and the list is at its
                // top.
                if (dy > 0 && shown < headerHeight && listener?.giveUpTouchEvent(event) == true) return true
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val header = getChildAt(0) ?: return false
        if (event.actionMasked == MotionEvent.ACTION_MOVE) {
            val shown = header.layoutParams.height.let { if (it < 0) headerHeight else it }
            // Clamped to the full height. With a 300 px header at 100, +50 gives 150 and -200
            // gives 0.
            header.layoutParams.height = (shown + (event.y - lastY).toInt()).coerceIn(0, headerHeight)
            header.requestLayout()
            lastY = event.y
        }
        // Returning true keeps the rest of the gesture coming here.
        return true
    }
}
