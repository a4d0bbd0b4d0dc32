/** Stand-in for AMap's CameraPosition (map renderer): target, zoom, tilt and bearing. */
package com.amap.api.maps.model

class CameraPosition(
    @JvmField val target: LatLng,
    @JvmField val zoom: Float,
    @JvmField val tilt: Float,
    @JvmField val bearing: Float
)
