/* Stand-in for BannerViewPager (com.zhpan.bannerview): its small helpers. */
package com.zhpan.bannerview.utils;

import android.content.res.Resources;
import android.util.Log;

public final class BannerUtils {

    private BannerUtils() {
    }

    public static void log(String msg) {
        Log.d("BannerView", msg);
    }

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
