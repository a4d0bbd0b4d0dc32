/** Stand-in for AMap search's Tip (vendor server): one input suggestion. */
package com.amap.api.services.help

import com.amap.api.services.core.LatLonPoint

class Tip internal constructor(
    val name: String,
    val address: String,
    val adcode: String,
    val point: LatLonPoint
)
