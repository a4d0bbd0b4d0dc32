/*
 * Passes tag and text to android.util.Log at five levels (info, verbose, debug, warning, error),
 * all gated by one constant.
 */
package com.lj.fjw.jpush;

import android.util.Log;

public class Logger {
    /**
     * With this set to false, every Logger call does nothing.
     */
    private static final boolean LOG_ENABLE = true;

    public static void i(String tag, String info) {
        if (LOG_ENABLE)
            Log.i(tag, info);
    }

    public static void v(String tag, String info) {
        if (LOG_ENABLE)
            Log.v(tag, info);
    }

    public static void d(String tag, String info) {
        if (LOG_ENABLE)
            Log.d(tag, info);
    }

    public static void w(String tag, String info) {
        if (LOG_ENABLE)
            Log.w(tag, info);
    }

    public static void e(String tag, String info) {
        if (LOG_ENABLE)
            Log.e(tag, info);
    }
}
