/** Stand-in for AMap's BitmapDescriptorFactory (map renderer). */
package com.amap.api.maps.model

import android.graphics.Bitmap

object BitmapDescriptorFactory {

    @JvmStatic
    fun fromBitmap(bitmap: Bitmap?): BitmapDescriptor = BitmapDescriptor(bitmap)
}
