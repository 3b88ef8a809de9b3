/*
 * Paints a translucent white bar from the left edge to progress times the width, under the
 * button's own drawing; startCycle animates progress from 0 to 1 every 1.5 seconds without end.
 */
package com.syvafen.filecleaner.ui.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * A button whose background fills from left to right over and over while work runs.
 */
class ProgressButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {
    private val paint = Paint().apply { color = Color.parseColor("#33FFFFFF") }
    private var progress = 0f
    private var cycle: ValueAnimator? = null

    fun startCycle() {
        // Cancelling first keeps repeated starts from leaving two animators writing progress.
        cycle?.cancel()
        cycle = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1500
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun pauseCycle() {
        cycle?.cancel()
        progress = 0f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Drawn before super.onDraw so the text sits on top; at progress 0.5 on a 300-pixel button
        // the bar covers 150 pixels.
        canvas.drawRect(0f, 0f, width * progress, height.toFloat(), paint)
        super.onDraw(canvas)
    }
}
