/** Stand-in for AMap's map controller (map renderer): keeps the camera and markers it is given. */
package com.amap.api.maps

import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions

class AMap {

    interface CancelableCallback {
        fun onFinish()

        fun onCancel()
    }

    val uiSettings: UiSettings = UiSettings()

    /** Where the last camera move went; null before any. */
    var cameraPosition: CameraPosition? = null
        private set

    private val markers = mutableListOf<Marker>()

    /** Moves at once (no animation) and then reports onFinish. */
    fun animateCamera(update: CameraUpdate, durationMs: Long, callback: CancelableCallback?) {
        cameraPosition = update.cameraPosition
        callback?.onFinish()
    }

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(options)
        markers.add(marker)
        return marker
    }
}
