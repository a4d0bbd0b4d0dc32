/** Stand-in for AMap's CameraUpdate (map renderer): the camera position to move to. */
package com.amap.api.maps

import com.amap.api.maps.model.CameraPosition

class CameraUpdate internal constructor(internal val cameraPosition: CameraPosition)
