/** Stand-in for AMap's Marker (map renderer): a marker added to the map; shows nothing. */
package com.amap.api.maps.model

class Marker internal constructor(internal val options: MarkerOptions) {

    fun showInfoWindow() {
    }
}
