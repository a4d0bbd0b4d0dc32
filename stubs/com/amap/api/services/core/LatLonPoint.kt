/** Stand-in for AMap search's LatLonPoint (vendor server): a latitude/longitude pair. */
package com.amap.api.services.core

class LatLonPoint(val latitude: Double, val longitude: Double)
