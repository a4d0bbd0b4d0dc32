/** Stand-in for AMap's LatLng (map renderer): a latitude/longitude pair. */
package com.amap.api.maps.model

class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)
