/*
 * A banner page indicator of fixed size, a circle 2 × radius px across, showing the 1-based
 * current page over pageSize, both of which are kept by BaseIndicatorView. A radius change
 * re-measures the view, while text size and background colour changes only redraw it.
 */
package com.lj.fjw.ui.detail

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import com.zhpan.indicator.base.BaseIndicatorView

/**
 * Banner indicator that draws the page number as "current/total" on a round background.
 */
class FigureIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseIndicatorView(context, attrs, defStyleAttr) {

    private var radius = 40
    private var backgroundColor = Color.parseColor("#66000000")
    private var textColor = Color.WHITE
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = 36f
    }

    fun setRadius(radius: Int) {
        this.radius = radius
        requestLayout()
    }

    fun setTextSize(textSize: Int) {
        paint.textSize = textSize.toFloat()
        invalidate()
    }

    override fun setBackgroundColor(color: Int) {
        backgroundColor = color
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The measure specs are ignored, so the default radius of 40 gives an 80 × 80 px view.
        setMeasuredDimension(radius * 2, radius * 2)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With no pages, nothing is drawn, not even the circle.
        if (pageSize <= 0) return
        paint.color = backgroundColor
        canvas.drawCircle(width / 2f, height / 2f, radius.toFloat(), paint)
        paint.color = textColor
        val text = "${currentPosition + 1}/$pageSize"
        val fontMetrics = paint.fontMetrics
        // Centres the text vertically: ascent is negative and descent positive, so subtracting
        // their mean from the centre puts the middle of the glyphs on it.
        val baseline = height / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2
        canvas.drawText(text, width / 2f, baseline, paint)
    }
}
