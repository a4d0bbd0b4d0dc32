/**
 * Stand-in for AndroidAutoSize's AutoSize (not served): sets the activity's and the application's
 * display density so that the screen is the given number of dp wide (or high).
 */
package me.jessyan.autosize

import android.app.Activity
import android.content.res.Resources
import android.util.DisplayMetrics

object AutoSize {

    @JvmStatic
    fun autoConvertDensity(activity: Activity?, sizeInDp: Float, isBaseOnWidth: Boolean) {
        activity ?: return
        val metrics = activity.resources.displayMetrics
        val system = Resources.getSystem().displayMetrics
        val pixels = if (isBaseOnWidth) metrics.widthPixels else metrics.heightPixels
        val density = pixels / sizeInDp
        // The system ratio carries the user's font scale, unless the config leaves it out.
        val fontScale = if (AutoSizeConfig.getInstance().isExcludeFontScale || system.density == 0f) {
            1f
        } else {
            system.scaledDensity / system.density
        }
        apply(metrics, density, density * fontScale)
        apply(activity.application.resources.displayMetrics, density, density * fontScale)
    }

    private fun apply(metrics: DisplayMetrics, density: Float, scaledDensity: Float) {
        metrics.density = density
        metrics.scaledDensity = scaledDensity
        // xdpi stays unchanged here, unlike the library, so pt, in and mm units don't adapt.
        metrics.densityDpi = (density * DisplayMetrics.DENSITY_DEFAULT).toInt()
    }
}
