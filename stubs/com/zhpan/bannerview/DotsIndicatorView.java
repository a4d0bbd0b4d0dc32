/* Stand-in for BannerViewPager (com.zhpan.bannerview): the default indicator, one dot per page
   with the current page's dot in the checked colour. */
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zhpan.bannerview.utils.BannerUtils;
import com.zhpan.indicator.base.BaseIndicatorView;

class DotsIndicatorView extends BaseIndicatorView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int normalColor = Color.parseColor("#8C18171C");
    int checkedColor = Color.parseColor("#8C6C6D72");
    int normalRadius = BannerUtils.dp2px(4f);
    int checkedRadius = BannerUtils.dp2px(4f);
    int gap = BannerUtils.dp2px(8f);

    DotsIndicatorView(Context context) {
        super(context);
    }

    private int maxRadius() {
        return Math.max(normalRadius, checkedRadius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int n = getPageSize();
        int width = n <= 0 ? 0 : n * 2 * maxRadius() + (n - 1) * gap;
        setMeasuredDimension(width, 2 * maxRadius());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int r = maxRadius();
        for (int i = 0; i < getPageSize(); i++) {
            boolean checked = i == getCurrentPosition();
            paint.setColor(checked ? checkedColor : normalColor);
            float cx = r + i * (2 * r + gap);
            canvas.drawCircle(cx, r, checked ? checkedRadius : normalRadius, paint);
        }
    }
}
