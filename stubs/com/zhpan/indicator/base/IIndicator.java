/* Stand-in for zhpan's indicator library (page indicator of BannerViewPager): what the banner
   tells an indicator view. */
package com.zhpan.indicator.base;

public interface IIndicator {

    /** The number of pages changed (the banner got new data). */
    void setPageSize(int pageSize);

    /** The banner moved to this page. */
    void onPageSelected(int position);

    /** Re-measure and redraw after a change. */
    void notifyDataChanged();
}
