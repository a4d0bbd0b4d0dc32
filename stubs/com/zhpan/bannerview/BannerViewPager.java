/* Stand-in for BannerViewPager (com.zhpan.bannerview): a ViewPager2 showing the adapter's pages,
   with an indicator (the default dots or a given IIndicator view), page clicks and auto play. */
package com.zhpan.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.zhpan.bannerview.utils.BannerUtils;
import com.zhpan.indicator.base.IIndicator;

import java.util.List;

public class BannerViewPager<T, VH extends BaseViewHolder<T>> extends RelativeLayout {

    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    private final ViewPager2 viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DotsIndicatorView dots;
    private BaseBannerAdapter<T, VH> adapter;
    private IIndicator indicator;
    private OnPageClickListener pageClickListener;
    private boolean autoPlay;
    private int interval = 3000;
    private int indicatorGravity;
    private int[] indicatorMargin = {0, 0, 0, BannerUtils.dp2px(10f)};
    private boolean attached;

    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getItemCount();
            if (!autoPlay || count <= 1) return;
            int next = viewPager.getCurrentItem() + 1;
            // Wraps by jumping straight back to the first page without animation, whereas the
            // library loops endlessly by default, so its pages keep sliding forward.
            if (next >= count) {
                viewPager.setCurrentItem(0, false);
            } else {
                viewPager.setCurrentItem(next, true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A finger on the banner holds the auto play until the page settles.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    stopLoop();
                } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    startLoop();
                }
            }
        });
        dots = new DotsIndicatorView(context);
        indicator = dots;
    }

    public BannerViewPager<T, VH> setAdapter(BaseBannerAdapter<T, VH> adapter) {
        this.adapter = adapter;
        adapter.setPageClickListener(pageClickListener);
        return this;
    }

    public BannerViewPager<T, VH> setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        startLoop();
        return this;
    }

    public BannerViewPager<T, VH> setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    /** Only round dots are drawn, whatever the style. */
    public BannerViewPager<T, VH> setIndicatorStyle(int style) {
        return this;
    }

    /** The dots move from page to page without a sliding animation, whatever the mode. */
    public BannerViewPager<T, VH> setIndicatorSlideMode(int slideMode) {
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorSliderGap(int gap) {
        dots.gap = gap;
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorSliderRadius(int normalRadius, int checkedRadius) {
        dots.normalRadius = normalRadius;
        dots.checkedRadius = checkedRadius;
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorSliderColor(int normalColor, int checkedColor) {
        dots.normalColor = normalColor;
        dots.checkedColor = checkedColor;
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorMargin(int left, int top, int right, int bottom) {
        indicatorMargin = new int[]{left, top, right, bottom};
        return this;
    }

    /** 0 centre, 2 start, 4 end; always at the bottom. */
    public BannerViewPager<T, VH> setIndicatorGravity(int gravity) {
        indicatorGravity = gravity;
        return this;
    }

    public BannerViewPager<T, VH> setPageMargin(int pageMargin) {
        viewPager.setPageTransformer(new MarginPageTransformer(pageMargin));
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorView(IIndicator indicator) {
        this.indicator = indicator;
        return this;
    }

    public BannerViewPager<T, VH> setOnPageClickListener(OnPageClickListener listener) {
        pageClickListener = listener;
        if (adapter != null) adapter.setPageClickListener(listener);
        return this;
    }

    public BannerViewPager<T, VH> registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        viewPager.registerOnPageChangeCallback(callback);
        return this;
    }

    /** Shows these pages (replacing any shown before) from the first one. */
    public void create(List<? extends T> data) {
        stopLoop();
        adapter.setData(data);
        if (viewPager.getAdapter() != adapter) {
            viewPager.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        viewPager.setCurrentItem(0, false);
        placeIndicator();
        indicator.setPageSize(adapter.getItemCount());
        indicator.onPageSelected(0);
        indicator.notifyDataChanged();
        startLoop();
    }

    private void placeIndicator() {
        if (!(indicator instanceof View)) return;
        View view = (View) indicator;
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        if (indicatorGravity == 2) {
            lp.addRule(ALIGN_PARENT_START);
        } else if (indicatorGravity == 4) {
            lp.addRule(ALIGN_PARENT_END);
        } else {
            lp.addRule(CENTER_HORIZONTAL);
        }
        lp.setMargins(indicatorMargin[0], indicatorMargin[1], indicatorMargin[2], indicatorMargin[3]);
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != viewPager && getChildAt(i) != view) removeViewAt(i);
        }
        if (view.getParent() == this) {
            view.setLayoutParams(lp);
        } else {
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            addView(view, lp);
        }
    }

    private void startLoop() {
        handler.removeCallbacks(loop);
        if (attached && autoPlay && adapter != null && adapter.getItemCount() > 1) {
            handler.postDelayed(loop, interval);
        }
    }

    private void stopLoop() {
        handler.removeCallbacks(loop);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        stopLoop();
        super.onDetachedFromWindow();
    }
}
