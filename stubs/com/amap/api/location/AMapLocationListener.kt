/** Stand-in for AMap's location listener (GPS + vendor server). */
package com.amap.api.location

interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}
