/*
 * Draws a round background-colour swatch with three layers: a grey disc, a colour disc inset by 12
 * px, and a tick when the swatch is checked. onMeasure stores the measured size in mWidth and
 * mHeight, and onDraw derives the centre and radii from them, so nothing shows before the first
 * measure. setColor and setChecked change state and invalidate to trigger a redraw. The colour is
 * kept as a string: BLUE_GRADUAL selects a blue-to-white vertical gradient, and any other value
 * goes through Color.parseColor, which throws IllegalArgumentException on text it cannot parse.
 */
package com.syvafen.filecleaner.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.syvafen.filecleaner.R

class BgChooseView : View {
    /**
     * One paint serves every layer, so each step resets the shader, style and colour it depends
     * on.
     */
    private var mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var mWidth = 0f
    private var mHeight = 0f
    private var mColor = BG_COLOR_BLUE
    private var mIsChecked = false
    /**
     * Gray for the outer ring, and for the tick on a white swatch.
     */
    private val mGary = context.resources.getColor(R.color.id_photo_gray)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Stroke width for the tick; the filled discs ignore it.
        mPaint.strokeWidth = 6.0f
    }

    /**
     * E.g. AT_MOST 300 gives 300; UNSPECIFIED with size 0 and default 40 gives 40.
     */
    private fun measureHeight(defaultHeight: Int, measureSpecHeight: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpecHeight)
        val specSize = MeasureSpec.getSize(measureSpecHeight)
        var result = defaultHeight
        when (specMode) {
            // AT_MOST takes the whole spec size, which already holds the padding.
            MeasureSpec.AT_MOST -> result = specSize
            MeasureSpec.EXACTLY -> result = specSize
            MeasureSpec.UNSPECIFIED -> result = defaultHeight.coerceAtLeast(specSize)
        }
        return result
    }

    private fun measureWidth(defaultWidth: Int, measureSpecWidth: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpecWidth)
        val specSize = MeasureSpec.getSize(measureSpecWidth)
        var result = defaultWidth
        when (specMode) {
            // As in measureHeight, AT_MOST takes the whole spec size.
            MeasureSpec.AT_MOST -> result = specSize
            MeasureSpec.EXACTLY -> result = specSize
            MeasureSpec.UNSPECIFIED -> result = defaultWidth.coerceAtLeast(specSize)
        }
        return result
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 先画一个灰色的外圈
        mPaint.shader = null
        mPaint.setColor(mGary)
        mPaint.style = Paint.Style.FILL
        // Both radii come from the width alone: a 100 px wide view gets a grey disc of radius 50
        // and a colour disc of radius 38.
        canvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 2, mPaint)

        // 设定背景颜色
        if (mColor == BG_COLOR_BLUE_GRADUAL) {
            // The gradient runs from blue at the top to white at mHeight; the shader overrides the
            // paint colour, and the style stays FILL from the grey layer.
            val positions = floatArrayOf(0.0f, 1.0f)
            val colors = IntArray(2)
            colors[0] = Color.parseColor(BG_COLOR_BLUE)
            colors[1] = Color.WHITE
            val shader =
                LinearGradient(0f, 0f, 0f, mHeight, colors, positions, Shader.TileMode.MIRROR)
            mPaint.setShader(shader)
        } else {
            mPaint.shader = null
            mPaint.setColor(Color.parseColor(mColor))
            mPaint.style = Paint.Style.FILL
        }
        // The 12 px inset leaves a 12 px grey ring around the colour.
        canvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 2 - 12, mPaint)

        // 是否选中
        if (mIsChecked) {
            mPaint.style = Paint.Style.STROKE
            mPaint.color = Color.WHITE
            if (mColor == BG_COLOR_WHITE) {
                // A white tick would not show on a white disc, so the tick is drawn in gray there.
                mPaint.color = mGary
            }
            // Moves the origin to the tick's left end; the path goes down to (25, 20) and up to
            // (50, -20), so on a 100 px view the tick spans x 25 to 75. The translation is not
            // undone, because nothing is drawn after it.
            canvas.translate(mWidth / 2 - 25, mHeight / 2)
            val path = Path()
            path.lineTo(25f, 20f)
            path.lineTo(50f, -20f)
            canvas.drawPath(path, mPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super is called first, and then its size is replaced by the spec-derived one below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val defaultWidth = suggestedMinimumWidth
        val defaultHeight = suggestedMinimumHeight
        val measuredWidth = measureWidth(defaultWidth, widthMeasureSpec)
        val measuredHeight = measureHeight(defaultHeight, heightMeasureSpec)
        mWidth = measuredWidth.toFloat()
        mHeight = measuredHeight.toFloat()
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    fun setChecked(checked: Boolean) {
        mIsChecked = checked
        invalidate()
    }

    fun setColor(color: String) {
        mColor = color
        invalidate()
    }

    companion object {
        const val BG_COLOR_RED: String = "#FF0000"
        const val BG_COLOR_BLUE: String = "#00BFF3"
        /**
         * Not a colour string; onDraw checks for it before any parseColor call.
         */
        const val BG_COLOR_BLUE_GRADUAL: String = "BLUE_GRADUAL"
        const val BG_COLOR_WHITE: String = "#FFFFFF"
    }
}
