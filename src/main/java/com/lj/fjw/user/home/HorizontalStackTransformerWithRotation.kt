/*
 * Lays ViewPager2 pages out as a card stack. transformPage sets each page's z-order, offset,
 * scale, rotation and alpha from its position relative to the current page: 0 is current, negative
 * is leaving, positive is behind.
 */
package com.lj.fjw.user.home

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/**
 * 横向层叠卡片: 当前页在最上面, 后面的页叠在它身后, 每张向右错开一点、缩小一点、略微旋转;
 * 翻走的页向左滑出时旋转并淡出。能看到的层数是 ViewPager2 的 offscreenPageLimit。
 */
class HorizontalStackTransformerWithRotation(private val viewPager2: ViewPager2) :
    ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        // ViewPager2's offscreenPageLimit is -1 by default, so at least 1 is used as the card
        // count.
        val cards = viewPager2.offscreenPageLimit.coerceAtLeast(1)
        // 当前页离得越近, 层级越高
        page.translationZ = -abs(position)
        if (position <= 0f) {
            // 翻走的页: 跟随滑动向左移出, 边走边转、变淡
            page.translationX = 0f
            page.scaleX = 1f
            page.scaleY = 1f
            page.rotation = ROTATION_OUT * position
            page.alpha = (1f + position).coerceIn(0f, 1f)
        } else {
            // 后面的页: 抵消默认的滑动, 叠在当前页身后, 再向右错开
            val offset = viewPager2.width * OFFSET_RATIO
            // -page.width × position cancels ViewPager2's own sliding, leaving only 4% of the
            // pager width per step. For example, with pager and page both 1000 px wide at position
            // 1: -1000 + 40 = -960, so the card sits 40 px right of the current one.
            page.translationX = -page.width * position + offset * position
            val scale = 1f - SCALE_STEP * position
            page.scaleX = scale
            page.scaleY = scale
            page.rotation = ROTATION_STACK * position
            // Cards fade with depth. For example, with a limit of 2, position 1 gets 1 - 1/3 ≈
            // 0.67, and pages at position 2 or beyond are hidden.
            page.alpha = if (position < cards) 1f - position / (cards + 1) else 0f
        }
    }

    companion object {
        private const val OFFSET_RATIO = 0.04f
        private const val SCALE_STEP = 0.06f
        private const val ROTATION_STACK = 2f
        private const val ROTATION_OUT = 12f
    }
}
