/*
 * Draws a divider under every RecyclerView row except the last. getItemOffsets reserves the
 * divider's height below each such row, and onDraw paints a rect into that gap, spanning the
 * list's width minus its padding and the insets.
 */
package com.lj.fjw.ui.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView

/**
 * A line of the given colour and height (px) below each row but the last, inset from the left and
 * right by the given px.
 */
class DividerDecoration(
    @ColorInt color: Int,
    private val height: Int,
    private val leftInset: Int = 0,
    private val rightInset: Int = 0
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // Position -1 (a row being removed) and the last index get no gap. For example, with 5
        // items, rows 0 to 3 get height px below them and row 4 gets none.
        outRect.set(0, 0, 0, if (position in 0 until last) height else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft + leftInset
        val right = parent.width - parent.paddingRight - rightInset
        val last = (parent.adapter?.itemCount ?: 0) - 1
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The same rule as getItemOffsets, so a line is drawn only where a gap was reserved.
            if (parent.getChildAdapterPosition(child) !in 0 until last) continue
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), (top + height).toFloat(), paint)
        }
    }
}
