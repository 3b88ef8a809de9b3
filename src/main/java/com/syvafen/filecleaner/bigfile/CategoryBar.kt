/*
 * Draws a grey track, then one coloured part per category laid left to right. Each part's width is
 * its share of the full value. Set up the categories with addCategory, set their values with
 * setFullValue and setCategoryValue, then call refresh to redraw.
 */
package com.syvafen.filecleaner.bigfile

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A bar split into coloured parts, each category's value against the full value. Each
 * addCategory call appends one part in the given colour resource.
 */
class CategoryBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val colors = ArrayList<Int>()
    private val values = ArrayList<Long>()
    private var fullValue = 0L
    private val paint = Paint()

    fun addCategory(colorRes: Int) {
        colors.add(context.getColor(colorRes))
        values.add(0)
    }

    fun setFullValue(value: Long) {
        fullValue = value
    }

    fun setCategoryValue(index: Int, value: Long) {
        // index counts addCategory calls from 0; an index at or past that count throws.
        values[index] = value
    }

    fun refresh() {
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = Color.parseColor("#E0E0E0")
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        // A full value of zero or less draws only the grey track, which also avoids dividing by
        // zero.
        if (fullValue <= 0) return
        var left = 0f
        // With a width of 300, a full value of 1000 and values 200 and 500, the parts are 60 and
        // 150 pixels wide, covering 0–60 and 60–210. Negative values are clamped to 0.
        values.forEachIndexed { i, value ->
            val part = width * value.coerceAtLeast(0).toFloat() / fullValue
            paint.color = colors[i]
            canvas.drawRect(left, 0f, left + part, height.toFloat(), paint)
            left += part
        }
    }
}
