/**
 * Stand-in for AMap's MapView (map renderer): a plain view that draws no map; its AMap keeps the
 * camera, markers and settings the app gives it.
 */
package com.amap.api.maps

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout

class MapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val map: AMap = AMap()

    /**
     * Empty here; the SDK's map view handles its renderer in these.
     */
    fun onCreate(savedInstanceState: Bundle?) {
    }

    fun onResume() {
    }

    fun onPause() {
    }

    fun onSaveInstanceState(outState: Bundle) {
    }

    fun onDestroy() {
    }
}
