/** Stand-in for AMap's CameraUpdateFactory (map renderer). */
package com.amap.api.maps

import com.amap.api.maps.model.CameraPosition

object CameraUpdateFactory {

    @JvmStatic
    fun newCameraPosition(position: CameraPosition): CameraUpdate = CameraUpdate(position)
}
