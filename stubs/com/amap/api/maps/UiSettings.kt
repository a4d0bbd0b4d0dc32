/** Stand-in for AMap's UiSettings (map renderer): keeps the values set. */
package com.amap.api.maps

class UiSettings {
    var isZoomControlsEnabled: Boolean = true
    var isAllGesturesEnabled: Boolean = true
    private var logoBottomMargin = 0

    fun setLogoBottomMargin(margin: Int) {
        logoBottomMargin = margin
    }
}
