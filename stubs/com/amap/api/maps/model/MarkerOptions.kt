/** Stand-in for AMap's MarkerOptions (map renderer): keeps the values given. */
package com.amap.api.maps.model

class MarkerOptions {
    /**
     * Unlike AMap's MarkerOptions, these values have no public getters such as getPosition.
     */
    internal var position: LatLng? = null
    internal var title: String? = null
    internal var draggable = false
    internal var icon: BitmapDescriptor? = null

    var isFlat: Boolean = false

    fun position(position: LatLng): MarkerOptions {
        this.position = position
        return this
    }

    fun title(title: String?): MarkerOptions {
        this.title = title
        return this
    }

    fun draggable(draggable: Boolean): MarkerOptions {
        this.draggable = draggable
        return this
    }

    fun icon(icon: BitmapDescriptor?): MarkerOptions {
        this.icon = icon
        return this
    }
}
