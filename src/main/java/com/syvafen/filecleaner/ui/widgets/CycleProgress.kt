package com.syvafen.filecleaner.ui.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring that fills clockwise, for the splash countdown.
 */
class CycleProgress(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // 4 dp, e.g. 12 px at density 3.
        strokeWidth = 4 * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
    }
    private val bounds = RectF()
    private var animator: ValueAnimator? = null

    /** How much of the ring is filled, 0 to 1. */
    var progress = 0f
        private set

    /** Fills the ring once over the splash's three seconds. */
    fun startOneAnim() {
        // Cancelled first, so two animators don't both write progress.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 3000
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    /** Shows the ring full at once. */
    fun setCompleteNoAnim() {
        // Cancelled first, or a running animation would overwrite the 1 on its next frame.
        animator?.cancel()
        progress = 1f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Inset by half the stroke so the ring isn't clipped at the edges, e.g. a 12 px stroke
        // gives a 6 px inset.
        val inset = paint.strokeWidth / 2
        bounds.set(inset, inset, width - inset, height - inset)
        // The faint full ring is drawn first as the track, at 0x33 alpha, about 20%.
        paint.color = Color.parseColor("#33FFFFFF")
        canvas.drawArc(bounds, 0f, 360f, false, paint)
        paint.color = Color.WHITE
        // -90 starts at twelve o'clock. For example, progress 0.25 sweeps 90 degrees to three
        // o'clock.
        canvas.drawArc(bounds, -90f, 360f * progress, false, paint)
    }
}
